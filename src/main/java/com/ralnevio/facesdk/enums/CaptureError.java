package com.ralnevio.facesdk.enums;

/**
 * Reasons a capture can fail; CaptureException maps each value to a fixed message.
 */
public enum CaptureError {
    /**
     * Indicates that user has cancelled process
     */
    CANCEL,

    /**
     * Indicates that device has no available camera
     */
    CAMERA_NOT_AVAILABLE,

    /**
     * Indicates that application does not have access to the camera permissions
     */
    CAMERA_NO_PERMISSION,

    /**
     * Indicates that process has already been started
     */
    IN_PROGRESS_ALREADY,

    /**
     * Indicates that passed context value was null
     */
    CONTEXT_IS_NULL
}
