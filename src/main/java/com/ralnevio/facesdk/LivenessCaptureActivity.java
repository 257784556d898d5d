/*
 * Runs the two-frame liveness session on the camera preview. The first face detection starts video
 * recording, a zoom step and a 20-second timeout. About ten preview frames later a copy of a frame
 * becomes the first image, and the next detection sends it with the current frame to
 * LivenessService. Cancellation, pause and timeout share processInBackground, which builds an
 * error result off the main thread and then posts the next step. notifyResult ends every path: it
 * calls FaceSdk's stored liveness callback, clears it and the launched flag, and finishes the
 * activity.
 */
package com.ralnevio.facesdk;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.liveness.CaptureActivityTask;
import app.liveness.FaceAreaUpdateTask;
import app.liveness.FaceCaptureLauncher;
import app.liveness.LivenessResultCallback;
import app.liveness.LivenessUploadCallback;
import com.ralnevio.common.utils.Logger;
import com.ralnevio.common.video.VideoEncoder;
import com.ralnevio.facesdk.callback.SessionResultCallback;
import com.ralnevio.facesdk.configuration.LivenessConfiguration;
import com.ralnevio.facesdk.enums.FaceSessionError;
import com.ralnevio.facesdk.exception.FaceSessionException;
import com.ralnevio.facesdk.fragment.BaseCaptureFragment;
import com.ralnevio.facesdk.fragment.LivenessFragment;
import com.ralnevio.facesdk.listener.ConnectionConfigurer;
import com.ralnevio.facesdk.model.results.FaceDetectionResult;
import com.ralnevio.facesdk.service.LivenessService;
import image.ImageData;
import imaging.ImageUtils;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

/**
 * Camera preview activity of the liveness session.
 * The session captures two frames that are sent together for the liveness check.
 */
public final class LivenessCaptureActivity extends BaseCaptureActivity<LivenessConfiguration>
        implements BaseCaptureFragment.CaptureListener {
    /** Package name of the application */
    public static String packageName;
    /** Package version name and code */
    public static String versionInfo;
    /** Service that checks the two captured frames */
    public LivenessService faceService;

    /** Result of the current session */
    public FaceDetectionResult result;
    /** First captured frame, sent together with the second one */
    public byte[] frameBytes;
    /**
     * Set when both frames are sent for checking; cleared by showResults and cancelProcess.
     */
    public boolean isResultPending;
    /**
     * Set by the first detection; onPreviewFrame clears it once it has copied the first frame.
     */
    public boolean isCapturePending;
    /**
     * True from the first detection until stopLiveness, cancelProcess or setLivenessRunning clears
     * it; stopLiveness and onPause both check it.
     */
    public boolean isLivenessRunning;
    // Last face ID to check if the face changed between the two frames
    public Integer lastFaceId;
    /** Last known user location, if any */
    public static Location lastLocation;

    /** Number of preview frames passed before capturing the first frame */
    public int framesSeen = 0;
    /**
     * Either an instance of the configured liveness class or, failing that, a LivenessFragment.
     */
    public BaseCaptureFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraFragment.setPreviewSize(1280, 960);
        if (configuration.getLivenessClass() != null) {
            try {
                // Needs a public no-argument constructor; any reflection failure is logged and the
                // default fragment is used instead.
                fragment = configuration.getLivenessClass().getConstructor().newInstance();
            } catch (NoSuchMethodException | IllegalAccessException
                    | InstantiationException | InvocationTargetException e) {
                Logger.logError(e);
            }
        }
        if (fragment == null) {
            fragment = new LivenessFragment();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.uiCustomLayout, fragment).commit();

        PackageManager manager = getApplicationContext().getPackageManager();
        try {
            // The name and version go into static fields; if the lookup fails, they keep whatever
            // values they had before.
            PackageInfo info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
            String version = info.versionName;
            String code = String.valueOf(info.versionCode);
            packageName = getApplicationContext().getPackageName();
            versionInfo = version + " (" + code + ")";
        } catch (PackageManager.NameNotFoundException n) {
            n.printStackTrace();
        }

        // Location is read only when eye checking is configured; with enabledOnly false the best
        // provider may be a disabled one, and either fine or coarse permission is enough.
        if (configuration.getCheckEyes()) {
            LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
            String provider = lm.getBestProvider(new Criteria(), false);
            if (provider != null
                    && (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED)) {

                Location location = lm.getLastKnownLocation(provider);
                // A null last-known location leaves the previous static value in place.
                if (location != null) {
                    lastLocation = location;
                }
            }
        }

        faceAreaView.customColors = true;
        // the liveness session is always recorded (DoRecordLiveness is the face capture's switch)
        doRecordLiveness = true;

        Intent intent = getIntent();
        // An intent extra overrides the SDK host only if it passes the same WEB_URL check, and
        // loses one trailing slash as in FaceSdk.setServiceUrl.
        String serviceUrl = FaceSdk.getInstance().serviceUrl;
        if (intent != null) {
            String extraUrl = intent.getStringExtra("serviceUrl");
            if (extraUrl != null && Patterns.WEB_URL.matcher(extraUrl).matches()) {
                serviceUrl = extraUrl.endsWith("/")
                        ? extraUrl.substring(0, extraUrl.length() - 1) : extraUrl;
            }
        }
        boolean verbose = configuration.isVerbose();
        Reference<ConnectionConfigurer> listenerRef = FaceSdk.getInstance().listenerRef;
        // This service is separate from the cached FaceSdk.faceService; handleFaceDetected reads
        // the listener again before each check.
        faceService = new LivenessService(serviceUrl, verbose);
        if (listenerRef != null) {
            faceService.listener = listenerRef.get();
        }
    }

    @Override
    public void onDetectionStateChanged(boolean isActive) {
        // The first frame, face ID and result are cleared before the base class handles the
        // change.
        resetState();

        super.onDetectionStateChanged(isActive);

        // Face area for the 34 guide size; the zoom step later uses 16, which gives about twice
        // the size.
        faceAreaView.setFaceAreaSize(computeFaceAreaSize(34f));

        if (cameraFragment.getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            uiFragment.setState(4);
        }

        // Without zoom the session can't run: preview children are hidden, capture is marked done
        // and a ZOOM_NOT_SUPPORTED result carrying the session ID is stored.
        if (!cameraFragment.isZoomSupported()) {
            ViewGroup layout = findViewById(R.id.cameraPreviewHolder);
            for (int i = 0; i < layout.getChildCount(); i++) {
                layout.getChildAt(i).setVisibility(View.INVISIBLE);
            }

            frameCaptureDone = true;
            FaceDetectionResult zoomResult = new FaceDetectionResult();
            zoomResult.error = new FaceSessionException(FaceSessionError.ZOOM_NOT_SUPPORTED);
            zoomResult.message = sessionId;
            result = zoomResult;

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle("Error");
            dialogBuilder.setMessage("The device's camera doesn't support zoom. Liveness validation cannot be performed.")
                    .setCancelable(false);

            dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The error is reported only when the user taps OK, because the dialog can't
                    // be cancelled.
                    LivenessCaptureActivity.this.notifyResult(result);
                }
            });

            dialogBuilder.create().show();
        }
    }

    @Override
    public void onRetry() {
        Logger.log("Restart liveness session");
        // Status 0 restarts; this class otherwise sets 2 on timeout and 3 on pause.
        status = 0;
        // the zoom step starts again from the unzoomed camera
        Camera.Parameters parameters = cameraFragment.camera.getParameters();
        parameters.setZoom(0);
        cameraFragment.camera.setParameters(parameters);
        uiFragment.setGuideVisible(true);
        resetState();
        findViewById(R.id.uiFrameLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.cameraFrameLayout).setVisibility(View.VISIBLE);
        faceAreaView.setActive(true);
        // Undoes the true value set by the first detection or by stopLiveness.
        frameCaptureDone = false;
        findViewById(R.id.uiCustomLayout).setVisibility(View.INVISIBLE);
    }

    /**
     * Drops the first frame, face ID and result and turns detection off until something sets
     * detectionActive again.
     */
    public final void resetState() {
        frameBytes = null;
        detectionActive = false;
        faceDetector.reset();
        lastFaceId = null;
        result = null;
    }

    @Override
    public void onFrame(byte[] nv21) {
        Logger.log("face detection complete");
        // Posted so handleFaceDetected runs on the main handler, in order with the timeout
        // runnable and UI changes.
        mainHandler.post(() -> handleFaceDetected(this, nv21));
    }

    @Override
    public void onExit() {
        Logger.log("Click on close button");
        // Close, cancel and back all take the same path: base exit, then cancelProcess.
        super.onExit();
        cancelProcess();
    }

    @Override
    public void onCancel() {
        Logger.log("Click on cancel button");
        super.onExit();
        cancelProcess();
    }

    @Override
    public float getMaxFaceSizeRatio() {
        return 0.95F;
    }

    @Override
    public float getMinFaceSizeRatio() {
        // The minimum ratio rises from 0.7 to 0.75 once a first frame is held; the maximum stays
        // at 0.95.
        return frameBytes == null ? 0.7F : 0.75F;
    }

    @Override
    public void onPreviewReady() {
        faceAreaView.setFaceAreaSize(computeFaceAreaSize(34f));
    }

    // After the zoom step has started, keeps the first frame once several preview frames have passed
    @Override
    public void onPreviewFrame(byte[] data) {
        // Post-increment with short-circuit: the counter moves only while a capture is pending,
        // and the 10th such frame, seeing 9 > 8, is kept.
        if (isCapturePending && framesSeen++ > 8) {
            // Copied so later writes to the preview array can't change the kept frame.
            frameBytes = Arrays.copyOf(data, data.length);
            isCapturePending = false;
            frameCaptureDone = false;
            // Detection is re-enabled with a reset detector, so the next detection takes the
            // second-frame branch.
            detectionActive = true;
            faceDetector.reset();
            framesSeen = 0;
        }
        super.onPreviewFrame(data);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a running session is stopped; the timeout is removed first so it can't also set
        // status 2.
        if (!isLivenessRunning) {
            return;
        }
        Logger.log("Stop liveness by timeout");
        mainHandler.removeCallbacks(timeoutRunnable);
        status = 3;
        stopLiveness();
    }

    @Override
    public void onBackPressed() {
        super.onExit();
        cancelProcess();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("onDestroy");
        if (faceDetector != null) {
            faceDetector.release();
        }
    }

    /**
     * On the first detection starts the video recording and the zoom step,
     * on the next one sends the first captured frame and the current one for the liveness check.
     */
    public static void handleFaceDetected(LivenessCaptureActivity self, byte[] currentFrame) {
        self.faceAreaView.setFaceIntoFrame(false);
        // A held first frame means this is the second detection; otherwise the session is just
        // starting.
        if (self.frameBytes != null) {
            Logger.log("face detection complete: 1x");
            self.detectionActive = false;
            self.uiFragment.hideGuide();
            self.mainHandler.removeCallbacks(self.timeoutRunnable);
            self.fragment.showProcessing();
            self.showCustomUi();
            self.mainHandler.postDelayed(new FaceAreaUpdateTask(self), 1000);
            byte[] firstFrame = self.frameBytes;

            // Same face only if the detector lists exactly one ID equal to the saved one: [5] with
            // lastFaceId 5 gives true, while [5, 7] gives false.
            boolean isFaceSame = self.faceDetector.faceIds.size() == 1
                    && self.faceDetector.faceIds.get(0).equals(self.lastFaceId);
            Logger.log("Face not changed: " + isFaceSame);

            // Both images share the camera's current width, height and rotation.
            int width = self.cameraFragment.getWidth();
            int height = self.cameraFragment.getHeight();
            int rotation = self.cameraFragment.getRotation();
            ImageData firstImage = new ImageData(
                    width,
                    height,
                    rotation,
                    firstFrame);

            ImageData secondImage = new ImageData(
                    width,
                    height,
                    rotation,
                    currentFrame);

            self.isResultPending = true;

            // The listener is refreshed because the weak target may have changed since onCreate.
            Reference<ConnectionConfigurer> listenerRef = FaceSdk.getInstance().listenerRef;
            if (listenerRef != null) {
                self.faceService.listener = listenerRef.get();
            }
            // LivenessResultCallback receives the outcome along with the same-face flag.
            self.faceService.checkLivenessInBackground(
                    self.getApplicationContext(),
                    firstImage, secondImage, 1280, new LivenessResultCallback(self, isFaceSame));

            // Clearing the frame sends the next detection back to the first branch, and
            // processInBackground then attaches no bitmap.
            self.frameBytes = null;
            self.stopCapturing();
        } else {
            // Video goes to "FaceVideo" in the app files directory; the upload callback receives
            // the current tryId.
            self.videoEncoder = new VideoEncoder(self, false,
                    new File(self.getFilesDir(), "FaceVideo").getPath());
            self.startVideoRecording();
            self.videoEncoder.setCallback(new LivenessUploadCallback(self, self.tryId));
            self.uiFragment.hideGuide();
            self.uiFragment.setGuideVisible(false);

            Logger.log("face detection complete: smooth zoom");
            self.faceAreaView.setFaceAreaSize(self.computeFaceAreaSize(16f));

            // Arms the frame copy in onPreviewFrame and marks the session running, so stopLiveness
            // and onPause act on it.
            self.isCapturePending = true;
            self.frameCaptureDone = true;
            self.isLivenessRunning = true;
            List<Integer> faceIds = self.faceDetector.faceIds;
            // Saves the last ID the detector lists for the same-face check on the second
            // detection.
            self.lastFaceId = faceIds.get(faceIds.size() - 1);
            // The zoom step times out after 20 seconds; CaptureActivityTask runs after 1 second.
            self.mainHandler.postDelayed(self.timeoutRunnable, 20000);
            self.mainHandler.postDelayed(new CaptureActivityTask(self), 1000);
        }
    }

    /**
     * The focal length cancels out, leaving scale × width × 23 / (center × 2·tan(fov/2)); with a
     * 1920×1080 display, a 1280×960 frame and a 60° field of view, center 34 gives 1.5 × 29440 /
     * 39.27 ≈ 1125 and center 16 gives ≈ 2390.
     */
    public final float computeFaceAreaSize(float center) {
        float scale = (float) Math.max(cameraFragment.getDisplayWidth(), cameraFragment.getDisplayHeight())
                / Math.max(cameraFragment.getWidth(), cameraFragment.getHeight());
        float faceAspect = cameraFragment.getFocalLength() * 23.0F / center;
        float fov = (float) (Math.tan(cameraFragment.getFieldOfView()
                / 180.0 * Math.PI / 2.0) * 2.0 * cameraFragment.getFocalLength());
        float faceLineSize = cameraFragment.getWidth() * faceAspect / fov;
        return scale * faceLineSize;
    }

    /**
     * canRetry raises tryId; when retries remain, the retry messages are shown, otherwise the
     * stored timeout error is reported.
     */
    private void finishByTimeout() {
        stopCapturing();
        if (canRetry()) {
            Logger.log("Show result by timeout");
            showResults(new int[] {R.string.livenessRetry_text_environment,
                    R.string.livenessRetry_text_subject});
            mainHandler.postDelayed(new FaceAreaUpdateTask(this), 1000);
        } else {
            notifyResult(result);
        }
    }

    /** Show prepared result to user */
    public final void showResults(int[] text) {
        // After the activity has finished, nothing is shown and isResultPending is left unchanged.
        if (finished) {
            Logger.log("Skip show liveness results when activity has finished");
            return;
        }
        isResultPending = false;
        fragment.showResult(text);
        showCustomUi();
    }

    // Builds the error result on a background thread, then posts postProcess to the main thread
    public final void processInBackground(FaceSessionError error, Runnable postProcess) {
        // The result is assigned before postProcess is posted, so the main-thread step reads the
        // new result.
        new Thread(() -> {
            FaceSessionException exception = new FaceSessionException(error);
            byte[] bytes = frameBytes;
            Bitmap[] frames = null;
            // The first frame is decoded into the result only when one is held; otherwise bitmaps
            // stay null.
            if (bytes != null) {
                frames = new Bitmap[] {ImageUtils.decode(bytes,
                        cameraFragment.getWidth(), cameraFragment.getHeight(), cameraFragment.getRotation())};
            }
            FaceDetectionResult errorResult = new FaceDetectionResult();
            errorResult.error = exception;
            errorResult.bitmaps = frames;
            errorResult.message = sessionId;
            result = errorResult;
            mainHandler.post(postProcess);
        }).start();
    }

    public final void cancelProcess() {
        Logger.log("Cancel process");
        stopCapturing();
        mainHandler.removeCallbacks(timeoutRunnable);
        isResultPending = false;
        isLivenessRunning = false;
        // A result that already exists, such as the zoom error, is reported as it is; otherwise a
        // CANCELLED result is built first.
        if (result != null) {
            notifyResult(result);
        } else {
            processInBackground(FaceSessionError.CANCELLED, this::notifyStoredResult);
        }
    }

    /** Run callback to notify about finished session */
    public final void notifyResult(FaceDetectionResult result) {
        // Once the inherited finished flag is set, the call only logs, so neither the callback nor
        // the launched reset runs.
        if (finished) {
            Logger.log("Notify with results to already finished activity");
            return;
        }
        Object error = result.getError() == null
                ? "no error" : result.getError().getErrorCode();
        Logger.log("Notify with results, liveness: " + result.getStatus() + ", error: " + error);
        FaceCaptureLauncher sdkCore = FaceSdk.getInstance();
        SessionResultCallback callback = sdkCore.resultCallback;
        // The callback is null after releaseLiveness; launched is cleared either way.
        if (callback != null) {
            callback.onResult(result);
        }
        sdkCore.resultCallback = null;
        sdkCore.launched = false;
        finish();
    }

    // Run callback to notify about finished session
    private void notifyStoredResult() {
        notifyResult(result);
    }

    /**
     * Returns the value it set so a caller can use it inline.
     */
    public static int setStatus(LivenessCaptureActivity activity, int status) {
        activity.status = status;
        return status;
    }

    public static boolean setLivenessRunning(LivenessCaptureActivity activity, boolean isLivenessRunning) {
        activity.isLivenessRunning = isLivenessRunning;
        return isLivenessRunning;
    }

    /**
     * Every call raises tryId, and attempts ≤ 0 means unlimited; with attempts 2, a call that
     * raises tryId to 1 or 2 allows a retry and one that raises it to 3 does not.
     */
    public final boolean canRetry() {
        ++tryId;
        int maxAttempts = configuration.getAttempts();
        boolean result = maxAttempts <= 0 || tryId <= maxAttempts;
        Logger.log("Do user has ability to retry: " + result);
        return result;
    }

    // Stops the zoom step when it takes too long
    public final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.log("Stop liveness by timeout");
            // Status 2 marks a timeout, as opposed to 3 for a pause.
            LivenessCaptureActivity.setStatus(LivenessCaptureActivity.this, 2);
            LivenessCaptureActivity.this.stopLiveness();
        }
    };

    public final void stopLiveness() {
        // The guard lets only the first of timeout, pause or repeat calls build the error result.
        if (!isLivenessRunning) {
            return;
        }
        Logger.log("Stop liveness");
        frameCaptureDone = true;
        isLivenessRunning = false;
        // Timeout and pause both report PROCESSING_TIMEOUT, then finishByTimeout decides between
        // retry and reporting.
        processInBackground(FaceSessionError.PROCESSING_TIMEOUT, this::finishByTimeout);
    }
}
