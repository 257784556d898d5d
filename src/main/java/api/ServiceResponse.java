/*
 * Pairs a raw JSON response body with the error met while obtaining it.
 */
package api;

public final class ServiceResponse {
    public String json;
    public ResponseException error;

    public ServiceResponse(String json, ResponseException error) {
        this.json = json;
        this.error = error;
    }
}
