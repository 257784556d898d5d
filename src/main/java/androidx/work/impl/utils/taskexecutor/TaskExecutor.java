package androidx.work.impl.utils.taskexecutor;

import java.util.concurrent.Executor;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

public interface TaskExecutor {
    Executor getMainThreadExecutor();

    /**
     * This default builds a new value from c() on every call. WorkManagerTaskExecutor overrides it
     * with one cached instance.
     */
    default CoroutineDispatcher b() {
        a_2 e = c();
        return ExecutorsKt.from(e);
    }

    a_2 c();

    default void d(Runnable r) {
        a_2 e = c();
        e.execute(r);
    }
}
