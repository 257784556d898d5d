package androidx.work.impl.utils.taskexecutor;

import android.os.Handler;
import android.os.Looper;

import androidx.work.impl.utils.s;

import java.util.concurrent.Executor;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

public class WorkManagerTaskExecutor implements TaskExecutor {
    final Handler mainThreadHandler;
    private final Executor mainThreadExecutor;
    private final s serialExecutor;
    private final CoroutineDispatcher serialDispatcher;

    public WorkManagerTaskExecutor(Executor executor) {
        super();
        // Bound to the main looper, so runnables run on the UI thread whichever thread built this.
        this.mainThreadHandler = new Handler(Looper.getMainLooper());
        this.mainThreadExecutor = new Executor() {
            public void execute(Runnable r) {
                mainThreadHandler.post(r);
            }
        };
        this.serialExecutor = new s(executor);
        // Built once here so b() returns the same instance on every call.
        this.serialDispatcher = ExecutorsKt.from(this.serialExecutor);
    }

    public Executor getMainThreadExecutor() {
        return this.mainThreadExecutor;
    }

    public CoroutineDispatcher b() {
        return this.serialDispatcher;
    }

    public s c() {
        return this.serialExecutor;
    }
}
