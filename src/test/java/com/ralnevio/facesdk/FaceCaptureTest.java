/*
 * Drives FaceSdk face capture under Robolectric with a shadow front camera and a shadow video
 * encoder. start() calls startFaceCapture and collects each ProcessingResult. capture() grants the
 * camera permission and launches the permission screen, then the capture screen. feed() pushes
 * synthetic NV21 frames through the camera preview callback while advancing the main looper.
 * Controller tests skip the camera and call FaceDetectionController.processFaces with faces placed
 * relative to the oval overlay. Other tests cover the configuration parcel, error codes, overlay
 * buttons, the hint view, oval geometry and detector release.
 */
package com.ralnevio.facesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import com.ralnevio.common.CameraPermissionsActivity;
import com.ralnevio.facesdk.configuration.FaceCaptureConfiguration;
import com.ralnevio.facesdk.enums.CaptureError;
import com.ralnevio.facesdk.enums.ImageSource;
import com.ralnevio.facesdk.fragment.BaseOverlayFragment;
import com.ralnevio.facesdk.fragment.DefaultOverlayFragment;
import com.ralnevio.facesdk.model.results.ProcessingResult;
import com.ralnevio.facesdk.view.NotificationTextView;

import face.detection.FaceDetectionController;
import face.vision.GmsFaceDetector;
import landmark.FaceResult;
import overlay.OvalOverlayView;
import overlay.OverlayView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Face capture through FaceSdk: the job, the controller's rules, the configuration parcel and the error paths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceCaptureTest {
    private Application app;
    /**
     * Every callback result is appended here, and assertError and the live-image test expect
     * exactly one.
     */
    private final List<ProcessingResult> results = new ArrayList<>();
    /**
     * Runs work posted to the main thread and moves its clock forward, which the hint and hold
     * timings rely on.
     */
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());

    /** Overlay fragment a host app may set instead of the default one. */
    public static class CustomOverlay extends DefaultOverlayFragment {
    }

    @Before
    public void setUp() {
        // Clearing the singleton gives each test a fresh FaceSdk, so a launched flag left by an
        // earlier test cannot refuse the next start.
        FaceSdk.sharedInstance = null;
        app = RuntimeEnvironment.getApplication();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // a video encoder with buffers for whole frames, for the session recording
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 21, 1 << 21, (in, out) -> out.put(in)));
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    // blinking hints off: Robolectric runs an endlessly repeating view animation very slowly
    private static FaceCaptureConfiguration.Builder config() {
        return new FaceCaptureConfiguration.Builder().setAllowRetry(false);
    }

    private void start(FaceCaptureConfiguration configuration) {
        FaceSdk.getInstance().startFaceCapture(app, configuration, results::add);
    }

    private Activity launchNext() throws Exception {
        // Takes the next intent the SDK started that the test has not consumed yet, and builds
        // that activity by its class name.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
        // as on a device, an activity that finishes in onCreate is not resumed
        return controller.get().isFinishing() ? controller.get() : controller.start().postCreate(null).resume().visible().get();
    }

    /** Starts a capture with the camera allowed and returns the capture screen. */
    private FaceCaptureActivity capture(FaceCaptureConfiguration configuration) throws Exception {
        // Because the permission is already granted, the first screen starts the capture screen
        // itself, so the second launchNext returns FaceCaptureActivity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        start(configuration);
        launchNext();
        return (FaceCaptureActivity) launchNext();
    }

    /** NV21 frame of the preview size: dark, with a bright ellipse (half axes in sensor pixels) in the middle. */
    private static byte[] frame(FaceCaptureActivity activity, int rx, int ry) {
        int w = activity.cameraFragment.getPreviewWidth(), h = activity.cameraFragment.getPreviewHeight();
        // NV21 holds a full Y plane of w*h bytes followed by interleaved chroma at quarter
        // resolution, w*h/2 bytes. Only the Y plane is drawn, and chroma stays 0.
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double dx = (x - w / 2.0) / rx, dy = (y - h / 2.0) / ry;
                // Pixels inside the ellipse get brightness 200 and the rest get 30. For a 640x480
                // preview, rx 140 and ry 105 give a 280x210 bright ellipse. With rx = ry = 1, only
                // the centre and its four neighbours are bright.
                nv21[y * w + x] = (byte) (dx * dx + dy * dy <= 1 ? 200 : 30);
            }
        }
        return nv21;
    }

    private void feed(FaceCaptureActivity activity, byte[] frame, int frames) throws InterruptedException {
        // Stops as soon as a result arrives, so no more frames reach a finished capture.
        for (int i = 0; i < frames && results.isEmpty(); i++) {
            shadowOf(activity.cameraFragment.camera).invokePreviewCallback(frame.clone());
            // The real sleep gives work off the main thread time to run. idleFor then advances the
            // looper clock by 100 ms, so 50 frames span about 5 s of capture time.
            Thread.sleep(30);
            main.idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void faceHeldInTheOvalGivesLiveImage() throws Exception {
        FaceCaptureActivity activity = capture(config().build());
        feed(activity, frame(activity, 140, 105), 50);

        assertEquals(1, results.size());
        assertNull(results.get(0).getError());
        assertEquals(ImageSource.LIVE, results.get(0).getSample().getType());
        // 640x480 sensor frame, turned upright and scaled to 75%
        assertEquals(360, results.get(0).getSample().getBitmap().getWidth());
        assertEquals(480, results.get(0).getSample().getBitmap().getHeight());
        // Delivering the image closes the screen and clears launched, so another capture may
        // start.
        assertTrue(activity.isFinishing());
        assertFalse(FaceSdk.getInstance().launched);
    }

    @Test
    public void frameWithoutFaceNeverCompletes() throws Exception {
        FaceCaptureActivity activity = capture(config().build());
        feed(activity, frame(activity, 1, 1), 30);
        assertTrue(results.isEmpty());
        assertFalse(activity.isFinishing());
    }

    // --- controller: size, centre, head turn, one-second hold ---

    /** A face of the given share of the oval height, moved right by dx oval widths, head turned by eulerY. */
    private static List<FaceResult> face(FaceCaptureActivity activity, float heightShare, float dx, float eulerY) {
        OverlayView oval = activity.faceAreaView.ovalView;
        RectF inner = oval.innerRect;
        // Sizes come from the oval's inner rect in view units, divided by the overlay scale to get
        // frame coordinates. The face is 0.75 as wide as it is tall, and a heightShare of 1 fills
        // the oval height.
        float h = heightShare * inner.height() / oval.scaleY, w = h * 0.75f;
        float cx = (inner.centerX() + dx * inner.width()) / oval.scaleX, cy = inner.centerY() / oval.scaleY;
        return Collections.singletonList(new FaceResult(1, new PointF(cx - w / 2, cy - h / 2), w, h, eulerY, 0, null, 0, 0, 0));
    }

    private String hintAfter(FaceCaptureActivity activity, FaceDetectionController controller, List<FaceResult> faces) {
        // The near-empty frame leaves the hint to the supplied faces alone. idle runs any waiting
        // main-thread work before the hint text is read.
        controller.processFaces(faces, ByteBuffer.wrap(frame(activity, 1, 1)));
        main.idle();
        return ((NotificationTextView) activity.findViewById(R.id.notificationTv)).hintText;
    }

    @Test
    public void controllerHintsFollowSizeCentreAndHeadTurn() throws Exception {
        FaceCaptureActivity activity = capture(config().build());
        feed(activity, frame(activity, 1, 1), 1);   // sizes the oval overlay
        FaceDetectionController controller = new FaceDetectionController(activity, false, activity);

        // Only a face 0.7 of the oval height, centred and straight, gets "stay still". The full
        // height asks the user to move away, 0.4 to come closer, a shift of 0.3 oval widths to
        // fit, and a 20° turn to look straight.
        assertEquals(activity.getString(R.string.hint_moveAway), hintAfter(activity, controller, face(activity, 1f, 0, 0)));
        assertEquals(activity.getString(R.string.hint_moveCloser), hintAfter(activity, controller, face(activity, 0.4f, 0, 0)));
        assertEquals(activity.getString(R.string.hint_fit), hintAfter(activity, controller, face(activity, 0.7f, 0.3f, 0)));
        assertEquals(activity.getString(R.string.hint_lookStraight), hintAfter(activity, controller, face(activity, 0.7f, 0, 20)));
        assertEquals(activity.getString(R.string.hint_stayStill), hintAfter(activity, controller, face(activity, 0.7f, 0, 0)));
    }

    @Test
    public void controllerDeliversOnlyAfterOneSecondInTheOval() throws Exception {
        FaceCaptureActivity activity = capture(config().build());
        feed(activity, frame(activity, 1, 1), 1);
        FaceDetectionController controller = new FaceDetectionController(activity, false, activity);
        List<FaceResult> ok = face(activity, 0.7f, 0, 0);

        // On the looper clock: a good face at 0 ms, then a small face at 600 ms resets the hold,
        // and good faces resume at 600 ms. It is still not finished 600 ms into the new hold and
        // is finished at 1100 ms, so the hold needs more than 600 ms and at most 1100 ms of good
        // faces.
        hintAfter(activity, controller, ok);
        main.idleFor(Duration.ofMillis(600));
        hintAfter(activity, controller, face(activity, 0.4f, 0, 0));   // left the oval: the hold restarts
        hintAfter(activity, controller, ok);
        main.idleFor(Duration.ofMillis(600));
        hintAfter(activity, controller, ok);
        assertFalse(controller.finished);

        main.idleFor(Duration.ofMillis(500));
        hintAfter(activity, controller, ok);
        assertTrue(controller.finished);
        assertTrue(activity.frameCaptureDone);
    }

    // --- configuration parcel ---

    @Test
    public void configurationSurvivesParcel() {
        FaceCaptureConfiguration in = new FaceCaptureConfiguration.Builder().setTimeout(7).setUseFrontCamera(true)
                .setShowGuide(false).setAllowRetry(false).setShowOverlay(true).setShowHints(true)
                .setFragmentClass(CustomOverlay.class).build();
        Parcel parcel = Parcel.obtain();
        // Writing leaves the position at the end and reading starts from the current position, so
        // the parcel is rewound to 0 first.
        in.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        FaceCaptureConfiguration out = FaceCaptureConfiguration.CREATOR.createFromParcel(parcel);

        assertEquals(7, out.getTimeout());
        assertTrue(out.getUseFrontCamera());
        assertFalse(out.getShowGuide());
        assertFalse(out.getAllowRetry());
        assertTrue(out.getShowOverlay());
        // setShowHints comes back through isVerbose.
        assertTrue(out.isVerbose());
        assertEquals(CustomOverlay.class, out.getFragmentClass());
    }

    // --- error paths ---

    private void assertError(CaptureError expected) {
        assertEquals(1, results.size());
        assertEquals(expected, results.get(0).getError().getErrorCode());
        assertNull(results.get(0).getSample());
    }

    @Test
    public void nullContextIsRefused() {
        // The refusal reaches the callback during the call itself, with no looper idling.
        FaceSdk.getInstance().startFaceCapture(null, config().build(), results::add);
        assertError(CaptureError.CONTEXT_IS_NULL);
    }

    @Test
    public void secondStartWhileRunningIsRefused() throws Exception {
        capture(config().build());
        // The first capture screen is still open, so this start is refused while the first capture
        // keeps running.
        start(config().build());
        assertError(CaptureError.IN_PROGRESS_ALREADY);
    }

    @Test
    public void deniedCameraPermission() throws Exception {
        start(config().build());
        CameraPermissionsActivity permissions = (CameraPermissionsActivity) launchNext();
        // Request code 1 with the camera denied. The SDK then starts another activity, and by the
        // time it is built the error has been delivered and it is already finishing.
        permissions.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        Activity activity = launchNext();
        assertError(CaptureError.CAMERA_NO_PERMISSION);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitButtonAndBackCancel() throws Exception {
        FaceCaptureActivity activity = capture(config().build());
        // The exit button cancels at once without idling and leaves status at 1.
        activity.findViewById(R.id.exitBtn).performClick();
        assertError(CaptureError.CANCEL);
        assertTrue(activity.isFinishing());
        assertEquals(1, activity.status);

        // The second capture can start only because the cancel ended the first. Clearing results
        // makes assertError count only the back press.
        results.clear();
        activity = capture(config().build());
        activity.onBackPressed();
        // Idled so that any work the back press posted has run before checking.
        main.idle();
        assertError(CaptureError.CANCEL);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void releaseFinishesTheCaptureScreen() throws Exception {
        FaceCaptureActivity activity = capture(config().build());
        // Releasing closes the screen without sending any result to the callback.
        FaceSdk.getInstance().releaseFaceCapture(app);
        main.idle();
        assertTrue(activity.isFinishing());
        assertFalse(FaceSdk.getInstance().launched);
        assertTrue(results.isEmpty());
    }

    // --- overlay and its buttons ---

    @Test
    public void customOverlayReplacesDefault() throws Exception {
        FaceCaptureActivity activity = capture(config().setFragmentClass(CustomOverlay.class).build());
        // The configured class is instantiated in place of DefaultOverlayFragment. As a fragment
        // it needs a public no-argument constructor, which the public static nested class has.
        assertTrue(activity.uiFragment instanceof CustomOverlay);
    }

    @Test
    public void lightAndSwapButtonsActOnTheCamera() throws Exception {
        // A back camera as id 1 gives the swap button a camera to switch to.
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        FaceCaptureActivity activity = capture(config().build());
        Camera camera = activity.cameraFragment.camera;
        Camera.Parameters parameters = camera.getParameters();
        // The shadow parameters advertise torch and off, and must be set back on the camera before
        // it reports them.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);

        activity.findViewById(R.id.lightBtn).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        activity.findViewById(R.id.lightBtn).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        // Swapping opens camera 1, facing back, and leaves a camera open.
        activity.findViewById(R.id.swapCameraBtn).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, activity.cameraFragment.getFacing());
        assertNotNull(activity.cameraFragment.camera);
    }

    @Test
    public void detachedOverlayIgnoresLightClickAndTorchChange() throws Exception {
        FaceCaptureActivity activity = capture(config().build());
        BaseOverlayFragment overlay = activity.uiFragment;
        View light = activity.findViewById(R.id.lightBtn);
        // commitNow detaches the overlay at once, before the clicks below.
        activity.getSupportFragmentManager().beginTransaction().remove(overlay).commitNow();

        light.performClick();
        overlay.onTorchChanged(true);
        // A detached overlay acts on neither its light button nor a torch change, so the torch
        // stays off.
        assertFalse(activity.isTorchOn());
    }

    @Test
    public void hintThatHidItselfShowsAgainWhenRepeated() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationTextView hint = new NotificationTextView(activity, null);
        activity.setContentView(hint);
        hint.setHintText("Stay still");
        // By 1600 ms the hint has hidden itself.
        main.idleFor(Duration.ofMillis(1600));
        assertEquals(View.GONE, hint.getVisibility());

        // The same text again is not ignored, and within 400 ms the hidden hint is visible again.
        hint.setHintText("Stay still");
        main.idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, hint.getVisibility());
    }

    @Test
    public void landscapeOvalIsTallerThanWide() {
        OvalOverlayView oval = new OvalOverlayView(app);
        oval.layout(0, 0, 800, 400);
        // In an 800x400 landscape view, the inner oval must be about 0.65 as wide as it is tall.
        oval.setPreviewLayout(480, 640, 800, 400, 1, 0.6f, 0);
        assertEquals(0.65f, oval.innerRect.width() / oval.innerRect.height(), 0.01f);
    }

    @Test
    public void detectorReleasedBeforeItsInitStaysReleased() throws Exception {
        GmsFaceDetector detector = new GmsFaceDetector(app);
        // Released right after construction, while its initialisation may still be running. The
        // loop waits up to 200 × 10 ms = 2 s for the detector field to be set.
        detector.release();
        for (int i = 0; i < 200 && detector.detector == null; i++) Thread.sleep(10);
        assertTrue(detector.isUnavailable());
        // An initialisation that finishes after release still leaves the detector unavailable and
        // not operational.
        assertFalse(detector.detector.isOperational());
    }
}
