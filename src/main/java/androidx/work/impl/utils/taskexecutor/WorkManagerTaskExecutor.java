/*
 * Supplies WorkManager's executors: a main-thread executor that posts runnables to a Handler on
 * the main Looper, and a serial executor wrapping the executor passed to the constructor. The
 * coroutine dispatcher is derived from that same serial executor, so coroutine work and
 * executeOnTaskThread share one serial queue.
 */
package androidx.work.impl.utils.taskexecutor;

import android.os.Handler;
import android.os.Looper;

import androidx.work.impl.utils.SerialExecutorImpl;

import java.util.concurrent.Executor;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

public class WorkManagerTaskExecutor implements TaskExecutor {
    final Handler mainThreadHandler;
    private final Executor mainThreadExecutor;
    private final SerialExecutorImpl serialExecutor;
    private final CoroutineDispatcher serialDispatcher;

    public WorkManagerTaskExecutor(Executor executor) {
        super();
        this.mainThreadHandler = new Handler(Looper.getMainLooper());
        // Each execute call posts to the main Looper's queue, so runnables run later on the main
        // thread in the order they were posted.
        this.mainThreadExecutor = new Executor() {
            public void execute(Runnable r) {
                mainThreadHandler.post(r);
            }
        };
        this.serialExecutor = new SerialExecutorImpl(executor);
        // Built once here so getTaskCoroutineDispatcher() returns the same instance on every call.
        this.serialDispatcher = ExecutorsKt.from(this.serialExecutor);
    }

    public Executor getMainThreadExecutor() {
        return this.mainThreadExecutor;
    }

    public CoroutineDispatcher getTaskCoroutineDispatcher() {
        return this.serialDispatcher;
    }

    public SerialExecutorImpl getSerialTaskExecutor() {
        return this.serialExecutor;
    }
}
