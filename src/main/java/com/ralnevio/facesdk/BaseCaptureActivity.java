/*
 * Runs a portrait face capture screen. onCreate reads the configuration from the intent, picks a
 * camera, adds the camera and overlay fragments and creates the face detection controller. Camera
 * callbacks then drive the flow: onCameraPermission enables frame handling and the repeating fit
 * hint, and onPreviewFrame records every frame, sizes the overlay on the first handled one and
 * passes frames to a background detection task whenever the controller is not busy. Torch, camera
 * swap and exit actions come from the overlay, and back from the system. Results reach the client
 * through notifyResultAndFinish.
 */
package com.ralnevio.facesdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;

import app.liveness.FaceCaptureLauncher;
import face.detection.Detector;
import face.detection.FaceDetectionController;
import face.detection.FaceDetectionTask;

import com.ralnevio.common.BaseActivity;
import com.ralnevio.common.CameraFragment;
import com.ralnevio.common.CameraListener;
import com.ralnevio.common.utils.Logger;
import com.ralnevio.common.video.BaseVideoEncoder;
import com.ralnevio.facesdk.callback.ModelResultCallback;
import com.ralnevio.facesdk.configuration.CameraConfiguration;
import com.ralnevio.facesdk.enums.CaptureError;
import com.ralnevio.facesdk.exception.CaptureException;
import com.ralnevio.facesdk.fragment.BaseOverlayFragment;
import com.ralnevio.facesdk.fragment.DefaultOverlayFragment;
import com.ralnevio.facesdk.model.results.ProcessingResult;
import com.ralnevio.facesdk.view.FaceAreaView;

import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

/**
 * Subclasses supply the oval size and a hook run once the preview geometry is known. Camera frames
 * are passed to face detection one task at a time, and the outcome goes to the FaceSdk result
 * callback before the activity finishes.
 */
public abstract class BaseCaptureActivity<T extends  CameraConfiguration> extends BaseActivity implements CameraListener, BaseOverlayFragment.OverlayListener, FaceDetectionController.FrameListener {

    /**
     * -1 means no camera has been chosen. onCreate then picks the first front-facing camera. If
     * there is none, -1 is passed unchanged to the camera fragment.
     */
    public int cameraId = -1;
    /**
     * Read once in onCreate, after the camera search. onSwapCamera uses it to wrap the camera
     * index.
     */
    public int cameraCount;
    public BaseOverlayFragment uiFragment;
    public int previewState = 0;
    /**
     * Set by applyTorch only when the camera has no flash unit. isTorchOn reports it along with
     * the hardware torch.
     */
    public boolean lightOn;
    /**
     * The window brightness read in every onResume. onPause restores it, and applyTorch passes it
     * to the overlay.
     */
    public float savedBrightness;
    public boolean finished;
    public int tryId = 1;
    public T configuration;
    /**
     * Found in onCreate and hidden at first. Its frameView and ovalView are sized when the first
     * frame is handled.
     */
    public FaceAreaView faceAreaView;

    /**
     * Created at the end of onCreate. It is released on exit, on back and on permission denial,
     * and its busy flag allows only one detection at a time.
     */
    public FaceDetectionController faceDetector;

    /**
     * Starts true, so frames arriving before onCameraPermission are dropped. onCameraPermission
     * sets it false. A camera swap or showCustomUi sets it true again.
     */
    public boolean frameCaptureDone = true;

    /**
     * Reset to true in onCameraPermission, so the next frame repeats the overlay size setup and
     * onPreviewReady.
     */
    public boolean firstFrame = true;
    /**
     * Posts the hint runnables on the main thread, so the overlay text is only changed there.
     * onDestroy clears every post.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Random for each activity instance, so a recreated activity gets a new id.
     */
    public final String sessionId = UUID.randomUUID().toString();

    /**
     * Static, so one lock is shared by every instance. Only the firstFrame write is guarded by it.
     */
    public static final Object LOCK = new Object();


    /**
     * Reposts itself through scheduleFitHint, so the fit hint is set again every 500 ms until
     * the handler's callbacks are removed.
     */
    public final Runnable hintRunnable = new Runnable() {
        @Override
        public void run() {
            uiFragment.setNotificationText(getString(R.string.hint_fit));
            scheduleFitHint();
        }
    };
    /**
     * Shows no hint itself. Running it restarts the 500 ms countdown of the fit hint.
     */
    public final Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            scheduleFitHint();
        }
    };


    public abstract float getMaxFaceSizeRatio();

    public abstract float getMinFaceSizeRatio();

    /**
     * Called from onPreviewFrame once both overlay views are sized and the notification has moved,
     * so the oval rect is available to the subclass.
     */
    public abstract void onPreviewReady();

    //region Overrides

    @Override
    public void onCameraPermission(boolean isGranted) {
        // Cleared and set again on every permission result, so the next handled frame redoes the
        // overlay setup even when the result arrives a second time.
        firstFrame = true;
        if (isGranted) {
            // Starts the repeating fit hint, which first appears 500 ms later.
            scheduleFitHint();
        } else {
            // The result is sent and finish() is called, but this method goes on. The detector is
            // released, and the overlay still gets the message and the visibility updates below.
            ProcessingResult result = new ProcessingResult();
            result.error = new CaptureException(CaptureError.CAMERA_NO_PERMISSION);
            notifyResultAndFinish(result);
            faceDetector.release();
            uiFragment.setNotificationText(getString(R.string.noCameraPermission_title_unavailable));
        }
        // Torch mode 0 with no flash hides the light control, and mode 1 marks the flash as on.
        // The next line then sets the light visibility again, and its value replaces the GONE set
        // here.
        if (cameraFragment.getTorchMode() == 0 && !cameraFragment.hasFlash()) {
            uiFragment.setLightVisibility(View.GONE);
        } else if (cameraFragment.getTorchMode() == 1) {
            uiFragment.setFlash(true);
        }
        // Each of the three controls is VISIBLE when its configuration flag is true and INVISIBLE
        // otherwise, so it still keeps its layout space.
        uiFragment.setLightVisibility(configuration.getShowOverlay() ? View.VISIBLE : View.INVISIBLE);
        uiFragment.setSwapCameraVisibility(configuration.getShowGuide() ? View.VISIBLE : View.INVISIBLE);
        uiFragment.setExitVisibility(configuration.getUseFrontCamera() ? View.VISIBLE : View.INVISIBLE);
        // From here on, onPreviewFrame processes frames, on the denied path as well.
        frameCaptureDone = false;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("onCreate");
        super.onCreate(savedInstanceState);
        // setForceDarkAllowed exists only from Android 10 (API 29), hence the version check. With
        // it off, the system never recolors this window's views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().getDecorView().getRootView().setForceDarkAllowed(false);
        }
        // Fixes the screen to portrait whatever the device rotation is.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Intent intent = getIntent();

        if (intent != null) {
            // Both extras default to true, so a missing extra never triggers an error. finish()
            // does not end this method, and the setup below still runs.
            if (!intent.getBooleanExtra("PermissionGranted", true)) {
                ProcessingResult result = new ProcessingResult();
                result.error = new CaptureException(CaptureError.CAMERA_NO_PERMISSION);
                notifyResultAndFinish(result);
            }
            // If both extras are false, the first notifyResultAndFinish clears the callback, so
            // the client receives only CAMERA_NO_PERMISSION.
            if (!intent.getBooleanExtra("AnyCameraAvailable", true)) {
                ProcessingResult result = new ProcessingResult();
                result.error = new CaptureException(CaptureError.CAMERA_NOT_AVAILABLE);
                notifyResultAndFinish(result);
            }
            // Without this extra, configuration stays null and cameraId keeps -1, so the front
            // camera search below decides the camera.
            configuration = intent.getParcelableExtra("configuration");
            if (configuration != null) cameraId = configuration.getTimeout();
        }

        setContentView(R.layout.facesdk_activity_face_capture);

        if (cameraId == -1) {
            int cameraCount = Camera.getNumberOfCameras();
            // Takes the lowest-index front camera. For example, with camera 0 facing back and
            // camera 1 facing front, cameraId becomes 1.
            for (int i = 0; i < cameraCount; i++) {
                Camera.CameraInfo camInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, camInfo);
                if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }
        }

        faceAreaView = findViewById(R.id.faceOverlayLayout);
        //hide before face will not be detected
        faceAreaView.setFaceViewVisibility(View.INVISIBLE);
        faceAreaView.setBackgroundOverlayTransparent(false);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Fragments are looked up by tag first, so a recreated activity reuses the restored
        // instances instead of adding second copies. The tags must match those passed to add().
        cameraFragment = (CameraFragment) fragmentManager.findFragmentByTag("cameraFragmentTag");

        uiFragment = (BaseOverlayFragment) fragmentManager.findFragmentByTag("uiTag");

        if (cameraFragment == null) {
            // The chosen id reaches the fragment under "cameraID" only when a new fragment is
            // created. A restored fragment keeps the arguments it already had.
            cameraFragment = new CameraFragment();
            Bundle cameraBundle = new Bundle();
            cameraBundle.putInt("cameraID", cameraId);
            cameraFragment.setArguments(cameraBundle);
            fragmentManager.beginTransaction().add(R.id.cameraFrameLayout, cameraFragment, "cameraFragmentTag").commit();
        }

        if (uiFragment == null) {
            // A custom overlay class needs a public no-argument constructor. If reflection fails,
            // the error is logged and DefaultOverlayFragment is used instead.
            if (configuration.getFragmentClass() != null) {
                try {
                    uiFragment = configuration.getFragmentClass().
                            getConstructor().newInstance();
                } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
                    Logger.error(e);
                }
            }
            // Also covers the case where no custom class is configured.
            if (uiFragment == null) uiFragment = new DefaultOverlayFragment();
            Bundle uiBundle = new Bundle();
            // The overlay's help text animation flag is taken from getAllowRetry.
            uiBundle.putBoolean("showHelpTextAnimation", configuration.getAllowRetry());
            uiFragment.setArguments(uiBundle);
            fragmentManager.beginTransaction().add(R.id.uiFrameLayout, uiFragment, "uiTag").commit();
        }

        // This activity is passed as the third argument and implements FrameListener.
        faceDetector = new FaceDetectionController(getApplicationContext(), configuration.getDetectorConfig(), this);

        // Counted over all cameras, so onSwapCamera cycles through every camera on the device and
        // not only the front ones.
        cameraCount = Camera.getNumberOfCameras();
        mode = 0;
        cameraFragment.setPreviewEnabled(true);
        // Requests a 1280×720 preview with up to 3 frame buffers.
        cameraFragment.setPreviewSize(1280, 720);
        cameraFragment.setMaxBuffers(3);
    }

    @Override
    public void onExit() {
        // Unlike onBackPressed, this does not call stopCamera on FaceSdk, and it sets status
        // before releasing the detector.
        Logger.debug("Click on close button");
        // status is set before the camera is closed.
        this.status = 1;
        faceDetector.release();
        closeCamera();
    }

    @Override
    public void finish() {
        super.finish();
        // onResume checks this flag, so a finished activity that comes back to the foreground
        // finishes again instead of resuming.
        finished = true;
    }

    @Override
    public boolean isTorchOn() {
        // True if either the hardware torch or the screen-light fallback is on.
        return lightOn || cameraFragment.isTorchOn();
    }

    @Override
    public void setTorch(boolean enabled) {
        // applyTorch is final and onSwapCamera calls it directly, so overriding setTorch does not
        // change how a swap turns the light off.
        applyTorch(enabled);
    }

    public final void applyTorch(boolean enabled) {
        // Without a flash unit, light is emulated through the lightOn flag, the screen brightness
        // and the overlay's light state.
        if (cameraFragment.hasFlash()) {
            cameraFragment.setTorch(enabled);
        } else {
            lightOn = enabled;
            // The overlay receives the brightness recorded in the last onResume, not a newly
            // computed value.
            uiFragment.setScreenBrightness(savedBrightness);
            faceAreaView.setLightState(enabled);
        }
    }

    public void scheduleFitHint() {
        // Removing before posting keeps at most one hint pending, so repeated calls only delay it
        // by another 500 ms.
        mainHandler.removeCallbacks(hintRunnable);
        mainHandler.postDelayed(hintRunnable, 500L);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so these steps replace the default back handling.
        FaceSdk.getInstance().stopCamera(this);
        faceDetector.release();
        this.status = 1;
        closeCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending hint post, which ends the self-reposting hint loop after the views
        // are gone.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        Logger.debug("onPause");
        super.onPause();
        // Puts back the brightness recorded in onResume, so a brightness change does not outlast
        // the foreground time.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = savedBrightness;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onResume() {
        Logger.debug("onResume");
        if (finished) {
            finish();
            return;
        }
        super.onResume();
        Logger.debug("screen brightness");
        // Recorded on every resume. A value of -1 means the window uses the system brightness.
        savedBrightness = getWindow().getAttributes().screenBrightness;
    }

    @Override
    public void onSwapCamera() {
        Logger.debug("Click on swap button");

        // The torch is switched off before the camera changes.
        uiFragment.setFlash(false);
        applyTorch(false);
        // Cycles downward and wraps. For example, with 3 cameras and cameraId 0 it becomes -1 and
        // then 2.
        cameraId--;
        // wrap around to the last camera
        if (cameraId < 0) {
            cameraId = cameraCount - 1;
        }
        // Pauses frame handling during the switch.
        frameCaptureDone = true;
        // In this class, only onCameraPermission sets frameCaptureDone back to false.
        cameraFragment.switchCamera(cameraId);
    }
    /**
     * A null callback is allowed. The callback is cleared after use, so one registration gets at
     * most one result. The SDK is then marked inactive and the activity finishes.
     */
    public void notifyResultAndFinish(ProcessingResult processingResult) {
        Logger.debug("Notify client and finish activity");
        FaceCaptureLauncher sdkCore = FaceSdk.getInstance();
        // The callback is read from the FaceSdk instance at call time and runs on the caller's
        // thread, before launched is cleared and before finish.
        ModelResultCallback callback = sdkCore.livenessCallback;
        if (callback != null) {
            callback.onResult(processingResult);
        }
        sdkCore.livenessCallback = null;
        sdkCore.launched = false;
        finish();
    }

    /**
     * Hides both fragment containers and shows uiCustomLayout in their place. Nothing in this
     * class undoes this.
     */
    public void showCustomUi() {
        findViewById(R.id.uiFrameLayout).setVisibility(View.INVISIBLE);
        findViewById(R.id.cameraFrameLayout).setVisibility(View.INVISIBLE);
        faceAreaView.setActive(false);
        // Stops frame processing while the custom layout is shown.
        frameCaptureDone = true;
        findViewById(R.id.uiCustomLayout).setVisibility(View.VISIBLE);
    }

    @Override
    public void onPreviewFrame(byte[] data) {
        // Recording happens for every frame, including those ignored below.
        recordFrame(data);
        if (frameCaptureDone) {
            Logger.debug("onPreviewFrame: Preview frame when completed already, ignoring");
            return;
        }
        if (firstFrame) {
            Logger.debug("First frame arrived");
            synchronized (LOCK) {
                firstFrame = false;
            }
            // Min and max make the overlay sizing independent of whether the preview reports
            // landscape or portrait dimensions.
            int previewMinSize = Math.min(cameraFragment.getPreviewWidth(), cameraFragment.getPreviewHeight());
            int previewMaxSize = Math.max(cameraFragment.getPreviewWidth(), cameraFragment.getPreviewHeight());

            // Frame size, rotation, scale and offset come from the camera fragment and go
            // unchanged to both overlay views, so both map preview coordinates the same way.
            int frameWidth = cameraFragment.getFrameWidth();
            int frameHeight = cameraFragment.getFrameHeight();
            int displayRotation = cameraFragment.getDisplayRotation();
            float scaleFactor = cameraFragment.getScaleFactor();
            float offset = cameraFragment.getOffset();
            faceAreaView.frameView.setPreviewLayout(previewMinSize, previewMaxSize, frameWidth, frameHeight, displayRotation, scaleFactor, offset);
            faceAreaView.ovalView.setPreviewLayout(previewMinSize, previewMaxSize, frameWidth, frameHeight, displayRotation, scaleFactor, offset);
            // Runs after both overlay views are sized, so the oval rect is valid here.
            uiFragment.moveNotification(faceAreaView.getOvalRectF());
            onPreviewReady();
        }

        // This first toByteBuffer call only tests the original data. The buffer actually handed to
        // detection is built again from a copy below.
        if (!faceDetector.detector.isUnavailable() && cameraFragment.toByteBuffer(data) != null) {
            Logger.debug("onPreviewFrame: put frame to Face Detector Module");

            // Works on a copy, so later writes to data do not reach the background task.
            ByteBuffer buffer = cameraFragment.toByteBuffer(Arrays.copyOf(data, data.length));
            // Converts degrees to quarter turns. For example, 270 becomes 3.
            int rotation = cameraFragment.getRotationDegrees() / 90;
            // These are the sizes the fragment reports, not the min/max pair used for the overlay.
            int previewWidth = cameraFragment.getPreviewWidth();
            int previewHeight = cameraFragment.getPreviewHeight();
            if (!faceDetector.busy) {
                Detector detector = faceDetector.detector;
                if (detector != null && !detector.isUnavailable()) {
                    // busy is set before the task is submitted, so only one detection runs at a
                    // time. Frames that arrive while it is set are skipped.
                    faceDetector.busy = true;
                    // detection runs off the camera thread, on a thread that ends with it
                    new Thread(new FaceDetectionTask(faceDetector, buffer, rotation, previewWidth, previewHeight)).start();
                }
            }
        }
    }


    //endregion

    public static BaseVideoEncoder getVideoSource(BaseCaptureActivity activity) {
        // Static, so code holding only an activity reference can read its inherited videoEncoder
        // field at call time.
        return activity.videoEncoder;
    }
}
