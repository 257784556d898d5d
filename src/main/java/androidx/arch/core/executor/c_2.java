package androidx.arch.core.executor;

import java.util.concurrent.Executor;

public class c_2 extends TaskExecutor {
    private static volatile c_2 instance;
    /**
     * Static executors that route each runnable through getInstance() to its postToMainThread or
     * executeOnDiskIO method.
     */
    private static final Executor mainThreadExecutor = runnable -> postOnMainThread(runnable);
    private static final Executor ioThreadExecutor = runnable -> executeOnIOThread(runnable);
    private final TaskExecutor defaultTaskExecutor = new DefaultTaskExecutor();
    /**
     * delegate starts as defaultTaskExecutor, and the three TaskExecutor methods delegate to it.
     */
    private TaskExecutor delegate = this.defaultTaskExecutor;

    private c_2() {
    }

    /**
     * Double-checked lazy singleton; volatile instance lets threads that skip the lock see a fully
     * built instance.
     */
    public static c_2 getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (c_2.class) {
            if (instance == null) {
                instance = new c_2();
            }
        }
        return instance;
    }

    public static Executor getIOThreadExecutor() {
        return ioThreadExecutor;
    }

    private static void postOnMainThread(Runnable runnable) {
        getInstance().postToMainThread(runnable);
    }

    private static void executeOnIOThread(Runnable runnable) {
        getInstance().executeOnDiskIO(runnable);
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        this.delegate.executeOnDiskIO(runnable);
    }

    @Override
    public boolean isMainThread() {
        return this.delegate.isMainThread();
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        this.delegate.postToMainThread(runnable);
    }
}
