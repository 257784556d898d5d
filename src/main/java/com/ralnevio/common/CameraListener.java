package com.ralnevio.common;

/**
 * Callbacks of {@link CameraFragment} to its activity.
 */
public interface CameraListener {
    /** Called once the camera permission is known, after the camera has been opened when granted. */
    void onCameraPermission(boolean isGranted);

    /** Called with every preview frame (NV21, preview size of the fragment). */
    void onPreviewFrame(byte[] data);

    /** Called with true when the preview starts and with false when it stops. */
    void onDetectionStateChanged(boolean inProgress);
}
