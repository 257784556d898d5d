package androidx.work.impl.utils.taskexecutor;

import java.util.concurrent.Executor;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

public interface TaskExecutor {
    Executor getMainThreadExecutor();

    /**
     * This default builds a new value from getSerialTaskExecutor() on every call. WorkManagerTaskExecutor overrides it
     * with one cached instance.
     */
    default CoroutineDispatcher getTaskCoroutineDispatcher() {
        return ExecutorsKt.from(getSerialTaskExecutor());
    }

    SerialExecutor getSerialTaskExecutor();

    default void executeOnTaskThread(Runnable r) {
        getSerialTaskExecutor().execute(r);
    }
}
