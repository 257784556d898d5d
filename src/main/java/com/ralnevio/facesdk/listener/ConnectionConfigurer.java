package com.ralnevio.facesdk.listener;

import java.net.HttpURLConnection;

/**
 * Callback for configuring an HTTP connection to the server.
 */
public interface ConnectionConfigurer {

    /**
     * Applies custom configuration to the connection.
     *
     * @param connection connection to configure
     */
    void configure(HttpURLConnection connection);
}
