/*
 * Checked exception that carries only an integer code, set at construction.
 */
package api;

public final class ApiException extends Exception {

    public ApiException(int code) {
        this.code = code;
    }

    public final int code;
}
