/*
 * Wraps one HttpURLConnection for a single POST. open creates it, setHeaders and writeBody send
 * the request, readBody or getResponseCode read the answer, and disconnect releases the
 * connection. Checked I/O failures leave as HttpException carrying the cause's message. Calls must
 * keep that order, since request headers cannot change once the connection has connected.
 */
package com.ralnevio.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One POST over HttpURLConnection; every I/O failure is thrown as {@link HttpException}.
 */
public final class HttpConnection {

    public static final class HttpException extends Exception {
        public HttpException(Throwable cause) {
            super(cause.getMessage(), cause);
        }
    }

    private final HttpURLConnection connection;

    private HttpConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    public static HttpConnection open(String url) throws HttpException {
        try {
            // openConnection does not connect yet; a URL whose connection is not HTTP fails the
            // cast and is reported the same way as an I/O error.
            return new HttpConnection((HttpURLConnection) new URL(url).openConnection());
        } catch (IOException | ClassCastException e) {
            throw new HttpException(e);
        }
    }

    /** The underlying connection, for a ConnectionConfigurer. */
    public HttpURLConnection getConnection() {
        return connection;
    }

    public void setHeaders(Map<String, String> headers) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
    }

    public HttpConnection writeBody(byte[] body) throws HttpException {
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // getOutputStream connects; closing the stream completes the body.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            return this;
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }

    /** The response body text, the error body for an error status; null when there is none. */
    public String readBody(HttpConnection http) throws HttpException {
        try {
            HttpURLConnection c = http.connection;
            // getResponseCode sends the request if that has not happened yet; the error stream is
            // null when the server sent no error body.
            InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
            if (in == null) {
                return null;
            }
            try (InputStream stream = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // The whole body is gathered in memory and decoded as UTF-8, whatever charset the
                // server names.
                for (int n; (n = stream.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }

    public int getResponseCode() throws HttpException {
        try {
            return connection.getResponseCode();
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }

    public void disconnect() {
        connection.disconnect();
    }
}
