/*
 * Sends SDK log messages to android.util.Log under one shared tag, with one static method per
 * level. The throwable variants pass an empty message, so only the stack trace carries the
 * details.
 */
package com.ralnevio.common.utils;

import android.util.Log;

/**
 * SDK log over android.util.Log.
 */
public final class Logger {
    private static final String TAG = "FaceSdk";

    private Logger() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void log(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    public static void logError(Throwable throwable) {
        Log.e(TAG, "", throwable);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(Throwable throwable) {
        Log.e(TAG, "", throwable);
    }
}
