/*
 * Concrete request for the face service whose hooks never report errors, so parseResponse fails
 * only on a missing body, an unexpected status or unparseable JSON. RequestBuilder carries the url
 * and the optional configurer, and secure is always false.
 */
package com.ralnevio.facesdk.service;

import api.ApiRequest;
import api.ResponseException;

import com.ralnevio.facesdk.listener.ConnectionConfigurer;

import org.json.JSONObject;

public class FaceServiceRequest extends ApiRequest<Exception> {


    public FaceServiceRequest(RequestBuilder builder) {
        super(builder.url, false, builder.listener);
    }

    @Override
    public Exception parseError(JSONObject object) {
        return null;
    }

    @Override
    public ResponseException parseResult(JSONObject object) {
        return null;
    }

    public static class RequestBuilder {
        public String url;
        public ConnectionConfigurer listener;

        public RequestBuilder(String url) {
            this.url = url;
        }


    }

}
