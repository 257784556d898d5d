package androidx.arch.core.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Default f_2: a small thread pool for disk IO, the main looper for the main thread.
 */
public class d_2 extends f_2 {
    private final ExecutorService a = Executors.newFixedThreadPool(4);
    private final Handler b = new Handler(Looper.getMainLooper());

    @Override
    public void a(Runnable runnable) {
        this.a.execute(runnable);
    }

    @Override
    public boolean b() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    @Override
    public void c(Runnable runnable) {
        this.b.post(runnable);
    }
}
