/*
 * Runs a face capture screen that turns the first accepted camera frame into a live face image and
 * returns it as the result. onFrame stops detection, converts, scales and compresses the frame,
 * decodes it into a bitmap and hands the result back on the main thread. The exit and back paths
 * return a CANCEL error instead. A video encoder is created for liveness recording, starts
 * recording on detection state changes, and gets an upload callback when the screen is destroyed.
 */
package com.ralnevio.facesdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import app.liveness.LivenessUploadCallback;
import com.ralnevio.common.utils.Logger;
import com.ralnevio.common.video.VideoEncoder;
import com.ralnevio.facesdk.configuration.FaceCaptureConfiguration;
import com.ralnevio.facesdk.enums.CaptureError;
import com.ralnevio.facesdk.enums.ImageSource;
import com.ralnevio.facesdk.exception.CaptureException;
import com.ralnevio.facesdk.fragment.ProcessingFragment;
import com.ralnevio.facesdk.model.FaceImage;
import com.ralnevio.facesdk.model.results.ProcessingResult;
import imaging.ImageUtils;

import java.io.File;

public final class FaceCaptureActivity extends BaseCaptureActivity<FaceCaptureConfiguration> {

    @Override
    public void onFrame(byte[] frame) {
        Logger.log("OK passed threshold, sending to process");
        // Set before any conversion work, so the flag is already raised while the frame is still
        // being processed.
        frameCaptureDone = true;
        faceDetector.stopDetection();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showCustomUi();
            }
        });
        // Converts the preview frame using the preview size and rotation, scales it by 0.75, then
        // compresses with a setting of 80, all on the calling thread.
        byte[] data = ImageUtils.compress(ImageUtils.scale(ImageUtils.convertFrame(frame, cameraFragment.getPreviewWidth(), cameraFragment.getPreviewHeight(), cameraFragment.getRotationDegrees()), 0.75f), 80);
        Bitmap imageBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        final FaceImage faceImage = new FaceImage(ImageSource.LIVE, imageBitmap);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.log("Notify client with face results");
                final ProcessingResult faceCaptureResult = new ProcessingResult();
                faceCaptureResult.sample = faceImage;
                notifyResultAndFinish(faceCaptureResult);
            }
        });
    }

    @Override
    public void onPreviewReady() {
    }

    @Override
    public void onExit() {
        super.onExit();
        final ProcessingResult faceCaptureResult = new ProcessingResult();
        faceCaptureResult.error = new CaptureException(CaptureError.CANCEL);
        notifyResultAndFinish(faceCaptureResult);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        final ProcessingResult faceCaptureResult = new ProcessingResult();
        faceCaptureResult.error = new CaptureException(CaptureError.CANCEL);
        notifyResultAndFinish(faceCaptureResult);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the encoder already exists while the base class's
        // onCreate runs.
        videoEncoder = new VideoEncoder(this, true, new File(getFilesDir(), "FaceVideo").getPath());
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // Recording stays on when the intent lacks the extra.
            doRecordLiveness = intent.getBooleanExtra("DoRecordLiveness", true);
        }
        ProcessingFragment processingFragment = new ProcessingFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.uiCustomLayout, processingFragment).commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback is attached after super.onDestroy, using the current tryId.
        videoEncoder.setCallback(new LivenessUploadCallback(this, tryId));
        releaseCamera();
    }

    @Override
    public void onDetectionStateChanged(boolean inProgress) {
        super.onDetectionStateChanged(inProgress);
        // Recording is requested on every state change, whether detection has started or stopped.
        startVideoRecording();
    }

    @Override
    public float getMaxFaceSizeRatio() {
        return 1.0F;
    }

    @Override
    public float getMinFaceSizeRatio() {
        return 0.75F;
    }

}
