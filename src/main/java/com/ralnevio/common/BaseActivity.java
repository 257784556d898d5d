/*
 * Base for camera activities that act as the CameraListener of their CameraFragment. It copies the
 * fragment's preview state into detectionActive, sends frames and start and stop calls to an
 * optional BaseVideoEncoder, and finishes when a "finishActivity" broadcast arrives. Subclasses
 * set cameraFragment, videoEncoder, mode and status before the recording methods run, since those
 * methods read the fields directly.
 */
package com.ralnevio.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnevio.common.video.BaseVideoEncoder;

/**
 * Camera activity base: holds the camera fragment, the session recording and the end reason of
 * the session, and finishes when the "finishActivity" broadcast arrives.
 */
public abstract class BaseActivity extends AppCompatActivity implements CameraListener {
    public CameraFragment cameraFragment;
    /** Frame orientation mode of the recording, see VideoFrame. */
    public int mode;
    /** End reason of the session: 0 default, 1 aborted, 2 timeout, 3 inactive. */
    public int status;
    public BaseVideoEncoder videoEncoder;
    public boolean doRecordLiveness;
    /** True while the preview runs. */
    public boolean detectionActive;

    public final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("finishActivity");
        // RECEIVER_NOT_EXPORTED keeps other apps from sending this broadcast; that overload needs
        // API 33, so older releases use the plain one.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super, pairing the registration in onCreate; unregistering twice
        // would throw IllegalArgumentException.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    @Override
    public void onDetectionStateChanged(boolean inProgress) {
        detectionActive = inProgress;
    }

    /** Starts recording the preview frames when recording is asked for. */
    public void startVideoRecording() {
        if (doRecordLiveness && videoEncoder != null) {
            // Before the fragment first opens a camera, both sizes are 0.
            videoEncoder.startRecording(cameraFragment.getPreviewWidth(), cameraFragment.getPreviewHeight());
        }
    }

    public void recordFrame(byte[] data) {
        if (videoEncoder != null) {
            // The boolean is true only for a front-facing camera.
            videoEncoder.recordFrame(data, mode, cameraFragment.getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
    }

    /** Ends the recording with the current end reason. */
    public void stopCapturing() {
        if (videoEncoder != null) {
            videoEncoder.stopRecording(status);
        }
    }

    public void closeCamera() {
        cameraFragment.closeCamera();
    }

    /** Ends the recording and closes the camera. */
    public void releaseCamera() {
        // closeCamera ends with the fragment calling onDetectionStateChanged(false), so
        // detectionActive is false afterwards.
        stopCapturing();
        closeCamera();
    }
}
