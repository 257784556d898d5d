/*
 * Carries a FaceDetectionError for detection and matching failures as a checked exception.
 * getMessage returns fixed text for most codes, so a message passed to the two-argument
 * constructor is returned only for a code the switch does not list.
 */
package com.ralnevio.facesdk.exception;

import com.ralnevio.facesdk.enums.FaceDetectionError;

public final class FaceDetectionException extends Exception {
    public final FaceDetectionError errorCode;

    public FaceDetectionException(FaceDetectionError errorCode) {
        super();
        this.errorCode = errorCode;
    }

    public FaceDetectionException(FaceDetectionError errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public FaceDetectionError getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        switch (getErrorCode()) {
            case IMAGE_EMPTY:
                return "Image is empty.";
            case FACE_NOT_DETECTED:
                return "Face not detected on image.";
            case LANDMARKS_NOT_DETECTED:
                return "Failed to detect landmarks.";
            case FACE_ALIGNER_FAILED:
                return "Aligner failed.";
            case DESCRIPTOR_EXTRACTOR_ERROR:
                return "Failed to extract descriptor.";
            case NO_LICENSE:
                return "Invalid license.";
            case API_CALL_FAILED:
                return "Face API Service call failed.";
            case PROCESSING_FAILED:
                return "MatchFaces check failed.";
            // IMAGES_COUNT_LIMIT_EXCEEDED is the one code not listed, so it lands here and returns
            // the constructor's message, or null when the one-argument constructor was used.
            default:
                return super.getMessage();
        }
    }
}
