package androidx.arch.core.executor;

import java.util.concurrent.Executor;

public class c_2 extends f_2 {
    private static volatile c_2 c;
    /**
     * Static executors that route each runnable through g() to its c or a method.
     */
    private static final Executor d = runnable -> h(runnable);
    private static final Executor e = runnable -> i(runnable);
    private final f_2 b = new d_2();
    /**
     * a starts as b, and a, b and c all delegate to it.
     */
    private f_2 a = this.b;

    private c_2() {
    }

    /**
     * Double-checked lazy singleton; volatile c lets threads that skip the lock see a fully built
     * instance.
     */
    public static c_2 g() {
        if (c != null) {
            return c;
        }
        synchronized (c_2.class) {
            if (c == null) {
                c = new c_2();
            }
        }
        return c;
    }

    public static Executor f() {
        return e;
    }

    private static void h(Runnable runnable) {
        g().c(runnable);
    }

    private static void i(Runnable runnable) {
        g().a(runnable);
    }

    @Override
    public void a(Runnable runnable) {
        this.a.a(runnable);
    }

    @Override
    public boolean b() {
        return this.a.b();
    }

    @Override
    public void c(Runnable runnable) {
        this.a.c(runnable);
    }
}
