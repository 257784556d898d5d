/*
 * Single-method callback through which a ProcessingResult is delivered to its implementer.
 */
package com.ralnevio.facesdk.callback;

import com.ralnevio.facesdk.model.results.ProcessingResult;

public interface ModelResultCallback {
    void onResult(ProcessingResult result);
}
