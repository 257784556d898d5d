/*
 * Opens a Camera1 camera in onResume and releases it in onPause. It picks the supported preview
 * size nearest to the requested one and computes the rotation that turns frames upright. Frames
 * arrive in a pool of maxBuffers NV21 buffers: onPreviewFrame hands each one to the CameraListener
 * activity, then returns the buffer to the camera. The SurfaceView gets the preview once both the
 * camera and its surface exist, whichever comes first. Setters take effect at the next openCamera,
 * and getters expose the preview size, rotation, on-screen scaling, torch, zoom and optics.
 */
package com.ralnevio.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ralnevio.common.utils.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Camera preview (Camera1 API) of the camera in argument "cameraID" (-1: the default camera).
 * The camera is open while the fragment is resumed; every preview frame goes to the activity,
 * which has to be a {@link CameraListener}.
 */
public class CameraFragment extends Fragment implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /**
     * Null while closed; openCamera and closeCamera use it as the open flag, so neither acts
     * twice.
     */
    public Camera camera;
    /**
     * -1 opens with Camera.open() and reads the info of camera 0; any other value opens that id.
     */
    public int cameraId = -1;
    public final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    public CameraListener listener;
    public SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    public boolean previewEnabled;
    public int requestedWidth = 1280;
    public int requestedHeight = 720;
    /**
     * Number of buffers queued at open; while all of them are with the activity, the camera has
     * nowhere to write and skips frames.
     */
    public int maxBuffers = 1;
    public int previewWidth;
    public int previewHeight;
    /** Clockwise rotation that turns a frame upright, in degrees. */
    public int rotationDegrees;
    /** Whether the camera last opened can zoom; kept after it closes. */
    public boolean zoomSupported;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host does not implement CameraListener.
        listener = (CameraListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            cameraId = getArguments().getInt("cameraID", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        surfaceView = new SurfaceView(inflater.getContext());
        surfaceView.getHolder().addCallback(this);
        return surfaceView;
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        // Released before super.onPause so the camera is free whenever the fragment is not
        // resumed.
        closeCamera();
        super.onPause();
    }

    public void setPreviewEnabled(boolean enabled) {
        previewEnabled = enabled;
    }

    /** Preview size to ask the camera for; the nearest supported size is used. */
    public void setPreviewSize(int width, int height) {
        requestedWidth = width;
        requestedHeight = height;
    }

    public void setMaxBuffers(int maxBuffers) {
        this.maxBuffers = maxBuffers;
    }

    /** Opens the camera and starts the preview when the camera permission is granted. */
    public void openCamera() {
        boolean granted = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        // Reopening is skipped while a camera is held; the permission report below still runs.
        if (granted && camera == null) {
            camera = cameraId < 0 ? Camera.open() : Camera.open(cameraId);
            Camera.getCameraInfo(cameraId < 0 ? 0 : cameraId, cameraInfo);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size best = null;
            // Example with the request 1280x720: 1920x1080 scores 640+360=1000, 1280x960 scores
            // 240 and 1024x768 scores 304, so 1280x960 wins; on a tie the earlier size is kept.
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                if (best == null || distance(size) < distance(best)) best = size;
            }
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
            zoomSupported = parameters.isZoomSupported();
            previewWidth = best.width;
            previewHeight = best.height;

            // Surface.ROTATION_0 to ROTATION_270 are 0 to 3, so this gives 0, 90, 180 or 270.
            int degrees = getDisplayRotation() * 90;
            // Front camera: sensor 270 with display 90 gives (270+90)%360=0, and the display value
            // is negated because the front preview is mirrored. Back camera: sensor 90 with
            // display 0 gives (90-0+360)%360=90, used as it is.
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                rotationDegrees = (cameraInfo.orientation + degrees) % 360;
                camera.setDisplayOrientation((360 - rotationDegrees) % 360);
            } else {
                rotationDegrees = (cameraInfo.orientation - degrees + 360) % 360;
                camera.setDisplayOrientation(rotationDegrees);
            }
            // NV21 takes 12 bits a pixel
            for (int i = 0; i < maxBuffers; i++) {
                // At 1280x720 that is 921600 luma plus 460800 chroma bytes, 1382400 bytes per
                // buffer.
                camera.addCallbackBuffer(new byte[previewWidth * previewHeight * 3 / 2]);
            }
            // With the buffered callback, frames are delivered only into buffers queued by
            // addCallbackBuffer.
            camera.setPreviewCallbackWithBuffer(this);
            if (previewEnabled) {
                // The surface may come later: the camera takes it once while previewing.
                if (surfaceHolder != null) setPreviewDisplay();
                camera.startPreview();
            }
        }
        // Reported on every call, also when the camera was already open; detection starts only for
        // an open camera with the preview enabled.
        listener.onCameraPermission(granted);
        if (camera != null && previewEnabled) {
            listener.onDetectionStateChanged(true);
        }
    }

    private int distance(Camera.Size size) {
        // Sum of the absolute width and height differences from the request; a smaller sum is
        // nearer.
        return Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight);
    }

    private void setPreviewDisplay() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            // A failure is only logged; openCamera still calls startPreview.
            Logger.error(e);
        }
    }

    /** Stops the preview and releases the camera; the activity learns that the preview stopped. */
    public void closeCamera() {
        if (camera == null) return;
        // The callback is detached first so no frame reaches the listener while the camera is
        // being released.
        camera.setPreviewCallbackWithBuffer(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        listener.onDetectionStateChanged(false);
    }

    /** Closes the current camera and opens the given one. */
    public void switchCamera(int cameraId) {
        closeCamera();
        // The listener sees false from the close and, if the new camera opens with the preview
        // enabled, true again.
        this.cameraId = cameraId;
        openCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The activity must copy data to keep it, because the same array is queued again here and
        // a later frame overwrites it.
        listener.onPreviewFrame(data);
        // The buffer goes back to the camera once the activity has handled the frame.
        camera.addCallbackBuffer(data);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Covers a camera that was opened before the surface existed.
        surfaceHolder = holder;
        if (camera != null) setPreviewDisplay();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }

    /** Wraps a frame in an array-backed buffer, or null without a frame. */
    public ByteBuffer toByteBuffer(byte[] data) {
        // ByteBuffer.wrap shares the array, so later writes into data show through the buffer.
        return data == null ? null : ByteBuffer.wrap(data);
    }

    public boolean hasFlash() {
        if (camera == null) return false;
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        // Only torch support counts; getSupportedFlashModes is null on cameras without a flash.
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /** 1 while the torch is on, else 0. */
    public int getTorchMode() {
        return isTorchOn() ? 1 : 0;
    }

    public boolean isTorchOn() {
        return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    public void setTorch(boolean enabled) {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    public boolean isZoomSupported() {
        return zoomSupported;
    }

    /** Zooms in to the largest zoom, smoothly where the camera can. */
    public void startZoom() {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isSmoothZoomSupported()) {
            // startSmoothZoom returns at once and zooms in steps; otherwise the zoom jumps
            // straight to the maximum.
            camera.startSmoothZoom(parameters.getMaxZoom());
        } else if (parameters.isZoomSupported()) {
            parameters.setZoom(parameters.getMaxZoom());
            camera.setParameters(parameters);
        }
    }

    /** Camera.CameraInfo facing: 1 front, 0 back. */
    public int getFacing() {
        return cameraInfo.facing;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /** Frame width, the same as the preview width. */
    public int getWidth() {
        return previewWidth;
    }

    public int getHeight() {
        return previewHeight;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }

    public int getRotation() {
        return rotationDegrees;
    }

    /** Width of the preview on screen, in pixels. */
    public int getFrameWidth() {
        // 0 until the view has been laid out.
        return surfaceView.getWidth();
    }

    public int getFrameHeight() {
        return surfaceView.getHeight();
    }

    public int getDisplayWidth() {
        return getFrameWidth();
    }

    public int getDisplayHeight() {
        return getFrameHeight();
    }

    /** Display rotation as a Surface.ROTATION_* value. */
    public int getDisplayRotation() {
        // requireActivity throws IllegalStateException when the fragment is not attached.
        return requireActivity().getWindowManager().getDefaultDisplay().getRotation();
    }

    /** Scale from frame pixels to screen pixels when the frame fills the preview. */
    public float getScaleFactor() {
        // The frame is taken as upright portrait: its short side spans the view width and its long
        // side the height, and the larger ratio is used so the frame fills the view. Preview
        // 1280x720 in a 1080x2000 view: max(1080/720, 2000/1280) = max(1.5, 1.5625) = 1.5625.
        return Math.max((float) getFrameWidth() / Math.min(previewWidth, previewHeight),
                (float) getFrameHeight() / Math.max(previewWidth, previewHeight));
    }

    /** Pixels of the scaled frame that stick out on each side of the preview. */
    public float getOffset() {
        // Same example: (720 x 1.5625 - 1080) / 2 = 22.5 pixels cropped on the left and on the
        // right.
        return (Math.min(previewWidth, previewHeight) * getScaleFactor() - getFrameWidth()) / 2;
    }

    public float getFocalLength() {
        // Focal length in millimetres; 0 while no camera is open.
        return camera == null ? 0 : camera.getParameters().getFocalLength();
    }

    public float getFieldOfView() {
        return camera == null ? 0 : camera.getParameters().getHorizontalViewAngle();
    }
}
