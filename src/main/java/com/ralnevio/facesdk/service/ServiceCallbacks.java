/*
 * Declares the callbacks BaseFaceService calls into. MatchCallback receives match results, and
 * ServiceRequest supplies the session id, try number and retry flag for a liveness call and
 * receives its wrapped result.
 */
package com.ralnevio.facesdk.service;

import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResult;

import result.ResultWrapper;

public interface ServiceCallbacks {

    interface MatchCallback {
        void onResult(MatchFacesResult result);
    }

    interface ServiceRequest {
        void deliverResult(ResultWrapper result);

        boolean isRetryable();

        String getSessionId();

        int getTryId();
    }
}
