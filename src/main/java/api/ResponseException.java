package api;

public final class ResponseException extends Exception {
    public int code;
    /**
     * This is separate from Throwable's own cause. getCause() does not return it, and it is set
     * only by direct assignment.
     */
    public Exception cause;

    /**
     * Instantiates a new Response exception.
     */
    public ResponseException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    /**
     * Instantiates a new Response exception.
     */
    public ResponseException(int code) {
        // The message stays null.
        this.code = code;
    }
}
