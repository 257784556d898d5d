/*
 * Helpers for 1-based positions over the fixed SEQUENCE of 1 to 11: toIndex(5) returns 4, and
 * copyPrefix(3) returns {1, 2, 3}.
 */
package api;

public final class ArrayUtils {

    public static final int[] SEQUENCE =
            new int[]{1,       2,       3,       4,       5,
                    6,       7,       8,       9,       10,
                    11};

    public static int toIndex(int val) {
        // values start at 1; 0 is rejected
        if (val == 0) {
            throw new NullPointerException();
        }

        return val - 1;
    }


    /**
     * A negative length throws when the array is allocated, and a length above 11 makes arraycopy
     * throw.
     */
    public static int[] copyPrefix(int index) {
        int[] temp = new int[index];
        System.arraycopy(SEQUENCE, 0, temp, 0, index);
        return temp;
    }
}
