package androidx.work.impl.utils.taskexecutor;

import android.os.Handler;
import android.os.Looper;

import androidx.work.impl.utils.s;

import java.util.concurrent.Executor;

import kotlinx.coroutines.h0;
import kotlinx.coroutines.o1;

public class WorkManagerTaskExecutor implements TaskExecutor {
    final Handler mainThreadHandler;
    private final Executor mainThreadExecutor;
    private final s serialExecutor;
    private final h0 serialDispatcher;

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
        this.serialDispatcher = o1.a(this.serialExecutor);
    }

    public Executor getMainThreadExecutor() {
        return this.mainThreadExecutor;
    }

    public h0 b() {
        return this.serialDispatcher;
    }

    public s c() {
        return this.serialExecutor;
    }
}
