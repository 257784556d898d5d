/*
 * Runs a face-matching request against the server: the request is serialized to JSON, posted to
 * the match endpoint with a JSON content type, and the response is handed to MatchResponseParser
 * together with the original request. If serializing fails, a MatchFacesResult carrying only that
 * error is returned and nothing is sent. parseResult and parseError are the ApiRequest hooks for
 * reading success and error bodies.
 */
package com.ralnevio.facesdk.service;

import com.ralnevio.facesdk.exception.FaceDetectionException;
import com.ralnevio.facesdk.listener.ConnectionConfigurer;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResult;
import com.ralnevio.facesdk.request.MatchFacesRequest;

import api.ApiRequest;
import api.MatchResponseParser;
import api.RequestJsonBuilder;
import api.ResponseException;
import api.ServiceResponse;

import java.util.Collections;

import org.json.JSONObject;

public class MatchFacesTask extends ApiRequest implements BaseFaceService.MatchExecutor {

    public static class MatchFacesOptions {
        public String url;
        public boolean verbose;
        public ConnectionConfigurer listener;

        public MatchFacesOptions(String url, boolean verbose) {
            this.url = url;
            this.verbose = verbose;
        }
    }

    public MatchFacesTask(MatchFacesOptions options) {
        super(options.url, options.verbose, options.listener);
    }

    @Override
    public MatchFacesResult executeMatch(MatchFacesRequest request) {
        String requestBody;
        try {
            // RequestJsonBuilder can throw FaceDetectionException; it is caught here, so the
            // caller always gets a result object rather than an exception.
            requestBody = RequestJsonBuilder.toJson(request);
        } catch (FaceDetectionException e) {
            MatchFacesResult result = new MatchFacesResult();
            result.error = e;
            return result;
        }
        ServiceResponse response = this.send(url + "/api/match", Collections.singletonMap("Content-Type", "application/json"), requestBody.getBytes());
        return MatchResponseParser.parseMatchFaces(request, response);
    }

    @Override
    public ResponseException parseResult(JSONObject object) {
        if (!object.has("code")) {
            // Follows the same rule as LivenessTask: a reply without a code key becomes
            // ResponseException 7.
            return new ResponseException(7, object.toString());
        }
        return null;
    }

    @Override
    public Exception parseError(JSONObject jsonObject) {
        return MatchResponseParser.parseErrorResult(jsonObject);
    }
}
