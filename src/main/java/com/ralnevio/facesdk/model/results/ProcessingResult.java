/*
 * Holds either a captured FaceImage or a CaptureException in public fields that callers fill
 * directly; nothing here enforces that only one of them is set.
 */
package com.ralnevio.facesdk.model.results;

import com.ralnevio.facesdk.exception.CaptureException;
import com.ralnevio.facesdk.model.FaceImage;

/**
 * Result holding either a face image or an error.
 */
public final class ProcessingResult {

    /** Error, or {@code null}. */
    public CaptureException error;
    /** Face image, or {@code null}. */
    public FaceImage sample;

    public CaptureException getError() {
        return error;
    }

    /** @return face image or {@code null} */
    public FaceImage getSample() {
        return sample;
    }

}
