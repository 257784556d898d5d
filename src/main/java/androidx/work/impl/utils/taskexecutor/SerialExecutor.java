package androidx.work.impl.utils.taskexecutor;

import java.util.concurrent.Executor;

/**
 * Executor that runs its tasks one at a time, in the order given.
 */
public interface SerialExecutor extends Executor {
}
