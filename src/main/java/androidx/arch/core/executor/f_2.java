package androidx.arch.core.executor;

/**
 * Runs tasks on a disk-IO thread (a) or the main thread (c); b tells whether this is the main thread.
 */
public abstract class f_2 {
    public abstract void a(Runnable runnable);

    public abstract boolean b();

    public abstract void c(Runnable runnable);
}
