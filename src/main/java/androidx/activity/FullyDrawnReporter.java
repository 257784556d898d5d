/*
 * Reports through the callback given at construction, at most once, that drawing is complete, once
 * no reporter is pending. reportWhenDone does the work under lock: it clears reportPosted and,
 * when reporterCount is 0 and nothing was reported yet, invokes the callback and then
 * fullyDrawnReported. fullyDrawnReported sets the flag, then runs and empties onReportCallbacks.
 * Every field that changes is read and written only under lock. Because fullyDrawnReported is
 * public, a caller can mark the work done directly, and then the callback is never invoked.
 */
package androidx.activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class FullyDrawnReporter {
    private final kotlin.jvm.functions.Function0<kotlin.Unit> reportFullyDrawn;
    private final Executor executor;
    /**
     * Once set, reportWhenDone never invokes the callback again, so it runs at most once.
     */
    private boolean reportedFullyDrawn;
    /**
     * Count of outstanding reporters; reportWhenDone reports only while it is 0.
     */
    private int reporterCount;
    private final Object lock;
    private final List<kotlin.jvm.functions.Function0<kotlin.Unit>> onReportCallbacks;
    private final Runnable reportRunnable;
    private boolean reportPosted;

    public FullyDrawnReporter(Executor executor, kotlin.jvm.functions.Function0<kotlin.Unit> callback) {
        this.executor = executor;
        this.reportFullyDrawn = callback;
        this.lock = new Object();
        this.onReportCallbacks = new ArrayList<>();
        // reportRunnable wraps reportWhenDone so it can be handed to an executor as a Runnable.
        this.reportRunnable = () -> reportWhenDone(this);
    }

    // runs the callback once nothing is pending, then marks the work as done
    private static final void reportWhenDone(FullyDrawnReporter self) {
        synchronized (self.lock) {
            self.reportPosted = false;
            if (self.reporterCount == 0) {
                if (!self.reportedFullyDrawn) {
                    // The callback also runs while lock is held, so it must not wait on another
                    // thread that needs lock.
                    self.reportFullyDrawn.invoke();
                    // Marks the work done right after the callback, which also runs and clears the
                    // listeners.
                    self.fullyDrawnReported();
                }
            }
        }
    }

    public final void fullyDrawnReported() {
        synchronized (this.lock) {
            this.reportedFullyDrawn = true;
            // Listeners run while lock is held; any other thread taking lock waits until they return.
            for (kotlin.jvm.functions.Function0<kotlin.Unit> listener : this.onReportCallbacks) {
                listener.invoke();
            }
            this.onReportCallbacks.clear();
        }
    }

    public final boolean isFullyDrawnReported() {
        synchronized (this.lock) {
            return this.reportedFullyDrawn;
        }
    }
}
