/*
 * Checked exception with a fixed message, thrown before any window access.
 */
package dev.sytetia.plus.wakelock;

/**
 * Thrown by Wakelock when no activity is set.
 */
public class NoActivityException extends Exception {
    public NoActivityException() {
        super("No activity is set");
    }
}
