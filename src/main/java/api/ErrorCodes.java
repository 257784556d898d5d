/*
 * Returns the given code unchanged when ArrayUtils.SEQUENCE contains it, otherwise the sequence's
 * last element, found by a linear scan.
 */
package api;

public final class ErrorCodes {
    private ErrorCodes() {
    }

    /**
     * The 1-based code of ArrayUtils.SEQUENCE that a service code stands for; a code outside the
     * sequence gives its last code (11, read as PROCESSING_FAILED).
     */
    public static int fromValue(int value) {
        for (int code : ArrayUtils.SEQUENCE) {
            if (code == value) {
                return code;
            }
        }
        return ArrayUtils.SEQUENCE[ArrayUtils.SEQUENCE.length - 1];
    }
}
