package androidx.activity;

/**
 * Owner of the fully-drawn reporter s, as stored on a view by z.
 */
public interface t {
}
