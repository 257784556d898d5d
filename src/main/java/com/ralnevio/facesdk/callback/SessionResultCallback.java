/*
 * Single-method callback that hands a FaceDetectionResult to its implementer.
 */
package com.ralnevio.facesdk.callback;

import com.ralnevio.facesdk.model.results.FaceDetectionResult;

public interface SessionResultCallback {
    void onResult(FaceDetectionResult results);
}
