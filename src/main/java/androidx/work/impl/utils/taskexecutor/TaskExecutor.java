package androidx.work.impl.utils.taskexecutor;

import java.util.concurrent.Executor;

import kotlinx.coroutines.h0;
import kotlinx.coroutines.o1;

public interface TaskExecutor {
    Executor getMainThreadExecutor();

    /**
     * This default builds a new value from c() on every call. WorkManagerTaskExecutor overrides it
     * with one cached instance.
     */
    default h0 b() {
        a_2 e = c();
        return o1.a(e);
    }

    a_2 c();

    default void d(Runnable r) {
        a_2 e = c();
        e.execute(r);
    }
}
