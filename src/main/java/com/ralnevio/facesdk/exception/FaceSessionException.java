/*
 * Carries a FaceSessionError for capture session failures as a checked exception, and can also
 * hold the FaceQualityException that explains why a face was rejected. The three-argument
 * constructor chains to the two-argument one for the code and message, then attaches the quality
 * cause; the other constructors leave that field null. getMessage chooses fixed text by code over
 * the stored message.
 */
package com.ralnevio.facesdk.exception;

import com.ralnevio.facesdk.enums.FaceSessionError;

public final class FaceSessionException extends Exception {
    public final FaceSessionError errorCode;

    /**
     * Null unless the three-argument constructor set it or it was assigned directly, so callers
     * must check it before use.
     */
    public FaceQualityException qualityException;

    public FaceSessionException(FaceSessionError errorCode) {
        super();
        this.errorCode = errorCode;
    }

    public FaceSessionException(FaceSessionError errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public FaceSessionException(FaceSessionError errorCode, String message, FaceQualityException qualityException) {
        this(errorCode, message);
        this.qualityException = qualityException;
    }

    public FaceSessionError getErrorCode() {
        return errorCode;
    }

    public FaceQualityException getQualityException() {
        return qualityException;
    }

    @Override
    public String getMessage() {
        // All eight codes are listed, so for a non-null code the message given to a constructor is
        // never what this returns.
        switch (getErrorCode()) {
            case CONTEXT_IS_NULL:
                return "Context is null.";
            case IN_PROGRESS_ALREADY:
                return "In process already.";
            case CANCELLED:
                return "Cancelled by user.";
            case PROCESSING_TIMEOUT:
                return "Face capture processing timeout.";
            case API_CALL_FAILED:
                return "Face API Service call failed.";
            case PROCESSING_FAILED:
                return "Liveness check failed.";
            case ZOOM_NOT_SUPPORTED:
                return "Zoom is not supported by camera.";
            case NO_LICENSE:
                return "Service is missing a valid licence.";
            default:
                return super.getMessage();
        }
    }
}
