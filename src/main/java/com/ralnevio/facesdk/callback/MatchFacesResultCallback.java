/*
 * Single-method callback through which a MatchFacesResult is handed to its implementer.
 */
package com.ralnevio.facesdk.callback;

import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResult;

public interface MatchFacesResultCallback {

    void onResult(MatchFacesResult result);
}
