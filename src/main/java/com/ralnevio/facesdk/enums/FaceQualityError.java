package com.ralnevio.facesdk.enums;

/**
 * Quality failure reasons with fixed numeric codes. Codes are not in declaration order:
 * CLOSED_EYES_DETECTED is 230 but follows TRACK_BREAK at 246, so match on value, not ordinal.
 */
public enum FaceQualityError {
    /**
     * Undefined error
     */
    UNDEFINED(-1),

    /**
     * License is missing or invalid
     */
    NO_LICENSE(200),

    /**
     * Environment error: Image quality is low
     */
    LOW_QUALITY(231),

    /**
     * Environment error: High asymmetry is detected
     */
    HIGH_ASYMMETRY(232),

    /**
     * Environment error: Tracking is lost
     */
    TRACK_BREAK(246),

    /**
     * Subject error: Closed eyes were detected
     */
    CLOSED_EYES_DETECTED(230),

    /**
     * Subject error: Too emotional face is detected
     */
    FACE_OVER_EMOTIONAL(233),

    /**
     * Subject error: Sunglasses were detected
     */
    SUNGLASSES_DETECTED(234),

    /**
     * Subject error: Age is too small
     */
    SMALL_AGE(235),

    /**
     * Subject error: Headdress is detected
     */
    HEADDRESS_DETECTED(236),

    /**
     * Subject error: Medicine mask is detected
     */
    MEDICINE_MASK_DETECTED(239),

    /**
     * Subject error: Face occlusion is detected
     */
    OCCLUSION_DETECTED(240),

    /**
     * Subject error: Glasses on forehead are detected
     */
    FOREHEAD_GLASSES_DETECTED(242),

    /**
     * Subject error: Open mouth was detected
     */
    MOUTH_OPENED(243),

    /**
     * Subject error: Art mask is detected
     */
    ART_MASK_DETECTED(244),

    /**
     * Person does not match
     */
    NOT_MATCHED(237),

    /**
     * Provided images count exceeded set limit
     */
    IMAGES_COUNT_LIMIT_EXCEEDED(238),

    /**
     * Electronic device is detected
     */
    ELECTRONIC_DEVICE_DETECTED(245),

    WRONG_GEO(247),

    WRONG_OF(248),

    WRONG_VIEW(249);

    /**
     * Numeric code; UNDEFINED uses -1 and all others lie between 200 and 249.
     */
    public final int value;

    FaceQualityError(int value) {
        this.value = value;
    }
}
