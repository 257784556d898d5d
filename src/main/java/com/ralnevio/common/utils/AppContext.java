/*
 * Looks up ActivityThread.currentApplication through reflection and returns it as a Context;
 * invoke(null) works because the call is made on the class, not on an instance.
 */
package com.ralnevio.common.utils;

import android.content.Context;

/**
 * The application context, for code that is given none (e.g. matchFaces).
 */
public final class AppContext {
    private AppContext() {
    }

    /** The running application, as the framework's ActivityThread knows it; null if unknown. */
    public static Context get() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            Logger.log(e);
            return null;
        }
    }
}
