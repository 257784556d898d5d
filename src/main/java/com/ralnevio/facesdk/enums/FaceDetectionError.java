package com.ralnevio.facesdk.enums;

/**
 * Reasons face detection or matching can fail; FaceDetectionException gives each value a message,
 * and PROCESSING_FAILED reads as a failed MatchFaces check.
 */
public enum FaceDetectionError {
    /**
     * Indicates that provided image was empty
     */
    IMAGE_EMPTY,

    /**
     * Indicates that face was not detected on image
     */
    FACE_NOT_DETECTED,

    /**
     * Indicates that landmarks were not detected on extracted face
     */
    LANDMARKS_NOT_DETECTED,

    /**
     * Indicates that algorithm can not align face
     */
    FACE_ALIGNER_FAILED,

    /**
     * Indicates that algorithm was unable to create descriptor
     */
    DESCRIPTOR_EXTRACTOR_ERROR,

    /**
     * Indicates that client does not have a valid license
     */
    NO_LICENSE,

    /**
     * Indicates that provided images count exceeded the limit
     */
    IMAGES_COUNT_LIMIT_EXCEEDED,

    /**
     * Indicates that service API call is failed
     */
    API_CALL_FAILED,

    /**
     * Indicates that images did not match
     */
    PROCESSING_FAILED,
}
