package androidx.activity;

/**
 * Owner of a FullyDrawnReporter, as stored on a view by ViewTreeFullyDrawnReporterOwner.
 */
public interface FullyDrawnReporterOwner {
}
