/*
 * Carries a FaceQualityError as a checked exception. getMessage folds the many codes into a few
 * category texts, so a caller that needs the exact reason must read errorCode or its numeric
 * value, not the message.
 */
package com.ralnevio.facesdk.exception;

import com.ralnevio.facesdk.enums.FaceQualityError;

public final class FaceQualityException extends Exception {
    public final FaceQualityError errorCode;

    public FaceQualityException(FaceQualityError errorCode) {
        super();
        this.errorCode = errorCode;
    }

    public FaceQualityError getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        // Every constant is listed, so the default branch is not reached for a non-null code.
        // Several codes share one text: for example, 237 (NOT_MATCHED) and 247 (WRONG_GEO) both
        // give "Unknown error".
        switch (getErrorCode()) {
            case LOW_QUALITY:
            case HIGH_ASYMMETRY:
            case TRACK_BREAK:
                return "Environment error";

            case CLOSED_EYES_DETECTED:
            case FACE_OVER_EMOTIONAL:
            case SUNGLASSES_DETECTED:
            case SMALL_AGE:
            case HEADDRESS_DETECTED:
            case MEDICINE_MASK_DETECTED:
            case OCCLUSION_DETECTED:
            case FOREHEAD_GLASSES_DETECTED:
            case MOUTH_OPENED:
            case ART_MASK_DETECTED:
                return "Subject error";

            case NOT_MATCHED:
            case IMAGES_COUNT_LIMIT_EXCEEDED:
            case ELECTRONIC_DEVICE_DETECTED:
            case WRONG_GEO:
            case WRONG_OF:
            case WRONG_VIEW:
                return "Unknown error";

            case NO_LICENSE:
                return "No license";

            case UNDEFINED:
                return "Undefined";

            default:
                return super.getMessage();
        }
    }
}
