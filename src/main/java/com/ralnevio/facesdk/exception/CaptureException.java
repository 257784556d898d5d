/*
 * Carries a CaptureError as a checked exception and builds its text from that code, not from a
 * stored message.
 */
package com.ralnevio.facesdk.exception;

import com.ralnevio.facesdk.enums.CaptureError;

public final class CaptureException extends Exception {
    public CaptureError errorCode;

    public CaptureException(CaptureError errorCode) {
        super();
        this.errorCode = errorCode;
    }

    public CaptureError getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        // Each of the five CaptureError values has its own text, so the fallback to the base
        // message, which the no-argument constructor leaves null, is never reached for a non-null
        // code.
        switch (getErrorCode()) {
            case CAMERA_NOT_AVAILABLE:
                return "Device has no available camera.";
            case CAMERA_NO_PERMISSION:
                return "Application does not have camera permission.";
            case CANCEL:
                return "Cancelled by user.";
            case IN_PROGRESS_ALREADY:
                return "In process already.";
            case CONTEXT_IS_NULL:
                return "Context is null.";
            default:
                return super.getMessage();
        }
    }
}
