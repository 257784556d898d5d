/*
 * Sends a JSON body over HTTP and turns the outcome into a ServiceResponse holding the raw body
 * and a ResponseException or null. send checks the INTERNET permission and opens the connection.
 * It then lets the optional ConnectionConfigurer adjust the connection, writes headers and body,
 * reads the reply, and disconnects in a finally block. parseResponse then classifies the reply by
 * status and JSON, giving the parsed JSON first to the subclass's parseResult and then to
 * parseError from ResponseParser.
 */
package api;

import android.Manifest;

import com.ralnevio.common.http.HttpConnection;
import com.ralnevio.common.utils.AppContext;
import com.ralnevio.common.utils.Logger;
import com.ralnevio.common.utils.PermissionUtils;
import com.ralnevio.facesdk.listener.ConnectionConfigurer;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONObject;

public abstract class ApiRequest<E extends Exception> extends ResponseParser<E> {

    public final String url;
    public final boolean secure;

    public ConnectionConfigurer listener;

    public ApiRequest(String url, boolean secure, ConnectionConfigurer listener) {
        this.url = url;
        this.secure = secure;
        this.listener = listener;
    }

    /**
     * Connects to the url argument, not the url field. It returns code 6 when the permission is
     * missing and code 5 for an HttpConnection.HttpException, and otherwise whatever parseResponse
     * returns. Any body that was read is returned alongside the error.
     */
    public ServiceResponse send(String url, Map<String, String> headers, byte[] json) {

        if (!PermissionUtils.hasPermission(AppContext.get(), Manifest.permission.INTERNET))
            return new ServiceResponse(null, new ResponseException(6, "Permission denied (missing INTERNET permission?)"));

        String result = null;
        ResponseException error = null;
        HttpConnection connection = null;

        try {
            connection = HttpConnection.open(url);

            Logger.debug("networkInterceptorListener is null: " + (listener == null) );

            // The configurer gets the underlying connection before headers or body are written, so
            // it can still change request settings.
            if (listener != null)
                listener.configure(connection.getConnection());

            if (headers != null && !headers.isEmpty())
                connection.setHeaders(headers);

            result = connection
                    .writeBody(json)
                    .readBody(connection);

            Logger.debug("Response from URL: " + url + " is " + result);

            error = parseResponse(connection.getResponseCode(), result);
        } catch (HttpConnection.HttpException e) {
            Logger.debug("Http error from URL: " + url + " is " + e.getMessage());
            error = new ResponseException(5, e.getMessage());
        } finally {
            if (connection != null)
                connection.disconnect();
        }

        return new ServiceResponse(result, error);
    }

    /**
     * Returns null on success and checks in this order: a null body gives code 3, a status other
     * than 200 or 400 gives code 4 with the body as message, and unparseable JSON gives code 1.
     * After that, parseResult's error wins over parseError's, which is wrapped as code 2 with the
     * exception kept as cause. A 400 whose JSON yields no error from either hook therefore counts
     * as success.
     */
    public ResponseException parseResponse(int code, String body) {

        if (body == null)
            return new ResponseException(3);

        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_BAD_REQUEST) {
            return new ResponseException(4, body);
        }

        JSONObject json;

        try {
            json = new JSONObject(body);
        } catch (Exception ex) {
            Logger.error(ex);

            return new ResponseException(1, ex.getMessage());
        }

        ResponseException resultError = parseResult(json);

        if (resultError != null) {
            return resultError;
        }

        E exception = parseError(json);

        if (exception != null) {
            ResponseException error = new ResponseException(2, exception.getMessage());
            error.cause = exception;
            return error;
        }

        return null;
    }

    public abstract ResponseException parseResult(JSONObject json);

}
