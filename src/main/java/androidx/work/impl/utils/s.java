package androidx.work.impl.utils;

import androidx.work.impl.utils.taskexecutor.a_2;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Serial executor: hands the tasks to the backing executor one at a time, in order.
 */
public class s implements a_2 {
    private final ArrayDeque<Runnable> a = new ArrayDeque<>();
    private final Executor b;
    private Runnable c;

    public s(Executor executor) {
        this.b = executor;
    }

    @Override
    public synchronized void execute(Runnable runnable) {
        this.a.add(() -> {
            try {
                runnable.run();
            } finally {
                d();
            }
        });
        if (this.c == null) {
            d();
        }
    }

    private synchronized void d() {
        this.c = this.a.poll();
        if (this.c != null) {
            this.b.execute(this.c);
        }
    }
}
