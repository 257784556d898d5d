package com.ralnevio.facesdk.enums;

/**
 * Session failure reasons; FaceSessionException gives every value its own message, and
 * PROCESSING_FAILED reads as a failed liveness check.
 */
public enum FaceSessionError {
    /**
     * Indicates that passed context value was null
     */
    CONTEXT_IS_NULL,

    /**
     * Indicates that process has already been started
     */
    IN_PROGRESS_ALREADY,

    /**
     * Indicates that camera does not support zoom functions
     */
    ZOOM_NOT_SUPPORTED,

    /**
     * Indicates that client does not have a valid license
     */
    NO_LICENSE,

    /**
     * Indicates that user has cancelled process
     */
    CANCELLED,

    /**
     * Indicates that face capture processing timed out
     */
    PROCESSING_TIMEOUT,

    /**
     * Indicates that service API call is failed
     */
    API_CALL_FAILED,

    /**
     * Face did not pass check
     */
    PROCESSING_FAILED,
}
