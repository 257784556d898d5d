package androidx.activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class s {
    private final kotlin.jvm.functions.Function0<kotlin.Unit> b;
    private final Executor a;
    /**
     * Once set, d never invokes the callback again, so it runs at most once.
     */
    private boolean f;
    private int d;
    private final Object c;
    private final List<kotlin.jvm.functions.Function0<kotlin.Unit>> g;
    private final Runnable h;
    private boolean e;

    public s(Executor executor, kotlin.jvm.functions.Function0<kotlin.Unit> callback) {
        this.a = executor;
        this.b = callback;
        this.c = new Object();
        this.g = new ArrayList<>();
        // h wraps d so it can be handed to an executor as a Runnable.
        this.h = () -> d(this);
    }

    // runs the callback once nothing is pending, then marks the work as done
    private static final void d(s self) {
        synchronized (self.c) {
            self.e = false;
            if (self.d == 0) {
                if (!self.f) {
                    self.b.invoke();
                    // Marks the work done right after the callback, which also runs and clears the
                    // listeners.
                    self.b();
                }
            }
            kotlin.Unit unit = kotlin.Unit.INSTANCE;
        }
    }

    public final void b() {
        synchronized (this.c) {
            this.f = true;
            // Listeners run while c is held; any other thread locking c waits until they return.
            for (kotlin.jvm.functions.Function0<kotlin.Unit> listener : this.g) {
                listener.invoke();
            }
            this.g.clear();
            kotlin.Unit unit = kotlin.Unit.INSTANCE;
        }
    }

    public final boolean c() {
        boolean z;
        synchronized (this.c) {
            z = this.f;
        }
        return z;
    }
}
