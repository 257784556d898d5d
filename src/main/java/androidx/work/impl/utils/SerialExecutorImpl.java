/*
 * Queues tasks and passes them to the backing executor one at a time. Each queued task is wrapped
 * so that, even when it throws, it schedules the next one when it ends. Both methods synchronize
 * on this, so active and tasks always change together.
 */
package androidx.work.impl.utils;

import androidx.work.impl.utils.taskexecutor.SerialExecutor;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Serial executor: hands the tasks to the backing executor one at a time, in order.
 */
public class SerialExecutorImpl implements SerialExecutor {
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private final Executor executor;
    private Runnable active;

    public SerialExecutorImpl(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(Runnable runnable) {
        this.tasks.add(() -> {
            try {
                runnable.run();
            } finally {
                scheduleNext();
            }
        });
        // active is null only when nothing is running, so this call starts the queue; otherwise
        // the running task's finally picks the new one up.
        if (this.active == null) {
            scheduleNext();
        }
    }

    private synchronized void scheduleNext() {
        this.active = this.tasks.poll();
        if (this.active != null) {
            this.executor.execute(this.active);
        }
    }
}
