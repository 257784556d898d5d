package dev.sytetia.plus.wakelock;

/**
 * Thrown by b_2 when no activity is set.
 */
public class a_2 extends Exception {
    public a_2() {
        super("No activity is set");
    }
}
