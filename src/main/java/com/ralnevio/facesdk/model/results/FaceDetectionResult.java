/*
 * Carries the outcome of a liveness capture in public mutable fields. ResultBuilder.set creates a
 * fresh result and fills all four fields at once, and build returns whatever the last set created.
 */
package com.ralnevio.facesdk.model.results;

import android.graphics.Bitmap;

import com.ralnevio.facesdk.enums.LivenessResult;
import com.ralnevio.facesdk.exception.FaceSessionException;

/**
 * Outcome of a liveness capture: captured bitmaps, message, status and error.
 */
public final class FaceDetectionResult {

    /** Captured bitmaps; the first one is returned by {@link #getBitmap()}. */
    public Bitmap[] bitmaps;
    /** Message of the result. */
    public String message;
    /** Error, or {@code null}. */
    public FaceSessionException error;
    /** Liveness status; {@link LivenessResult#UNKNOWN} by default. */
    public LivenessResult status = LivenessResult.UNKNOWN;

    /** @return the first bitmap or {@code null} when there is none. */
    public Bitmap getBitmap() {
        // Guards both a null array and an empty one, so with no bitmaps this returns null instead
        // of throwing.
        return (bitmaps != null && bitmaps.length >= 1) ? bitmaps[0] : null;
    }

    public FaceSessionException getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public LivenessResult getStatus() {
        return status;
    }

    public static class ResultBuilder {
        public FaceDetectionResult result;

        public ResultBuilder set(String status, LivenessResult livenessStatus, FaceSessionException error, Bitmap[] bitmaps) {
            // Each set call replaces the previous result; calling build before any set returns
            // null, since result starts unassigned.
            result = new FaceDetectionResult();
            result.message = status;
            result.bitmaps = bitmaps;
            result.status = livenessStatus;
            result.error = error;
            return this;
        }

        public FaceDetectionResult build() {
            return result;
        }
    }
}
