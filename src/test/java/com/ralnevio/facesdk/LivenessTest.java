/*
 * Drives FaceSdk's liveness flow under Robolectric against a local face service that each test
 * starts and stops. setUp clears the shared SDK, grants camera and internet permissions, prepares
 * a front camera and encoder through ExampleDevice and points the SDK at the service. Session
 * tests start liveness with start or launch. They then either push camera frames with feed or hand
 * service answers straight to LivenessResultCallback with deliver, and wait with await while the
 * main looper advances. They check the FaceDetectionResult list filled by the host callback and
 * the request lines the service logged. Separate tests check LivenessTask's request encoding
 * against a recording HttpServer, and VideoEncoder's handling of frames it cannot record.
 */
package com.ralnevio.facesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralnevio.common.video.VideoEncoder;
import com.ralnevio.common.video.VideoFrame;
import com.ralnevio.facesdk.configuration.LivenessConfiguration;
import com.ralnevio.facesdk.enums.FaceQualityError;
import com.ralnevio.facesdk.enums.FaceSessionError;
import com.ralnevio.facesdk.enums.LivenessResult;
import com.ralnevio.facesdk.exception.FaceQualityException;
import com.ralnevio.facesdk.exception.FaceSessionException;
import com.ralnevio.facesdk.listener.ConnectionConfigurer;
import com.ralnevio.facesdk.model.results.FaceDetectionResult;

import androidx.appcompat.app.AlertDialog;

import com.ralnevio.facesdk.service.Adb;
import com.ralnevio.facesdk.service.LivenessTask;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.liveness.LivenessResultCallback;
import examples.ExampleDevice;
import faceservice.FaceServiceStandIn;
import result.ProcessResult;
import result.ResultWrapper;

/** Liveness through FaceSdk: the job, then retry hints, attempts, timeout, cancel and the host app's calls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ExampleDevice.ZoomCamera.class})
public class LivenessTest {
    private Application app;
    private FaceServiceStandIn service;
    // Every FaceDetectionResult the SDK hands to the host callback, in delivery order; tests index
    // it and clear it between sessions.
    private final List<FaceDetectionResult> results = new ArrayList<>();
    // Shadow of the main looper; tests advance it by explicit durations so posted and delayed
    // main-thread work runs when they choose.
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());

    /** A result screen a host app may set instead of LivenessFragment. */
    public static class CustomResultScreen extends com.ralnevio.facesdk.fragment.BaseCaptureFragment {
        @Override public void setErrorMessages(int[] errorCodes) { }
        @Override public View findRetryButton(View view) { return view.findViewById(R.id.retryBtn); }
        @Override public View findCancelButton(View parent) { return parent.findViewById(R.id.cancelBtn); }
        @Override public View findProcessingLayout(View parent) { return parent.findViewById(R.id.processingLayout); }
        @Override public View findResultLayout(View parent) { return parent.findViewById(R.id.resultLayout); }
        /**
         * Reuses the SDK's liveness processing layout, the one the find methods above search for
         * retryBtn, cancelBtn and the other ids.
         */
        @Override public int getLayoutId() { return R.layout.facesdk_fragment_liveness_processing; }
        @Override public View findExitButton(View parent) { return parent.findViewById(R.id.exitBtn); }
    }

    @Before
    public void setUp() throws Exception {
        // Dropping the singleton makes getInstance build a fresh FaceSdk, so no launched flag,
        // listener or URL carries over from an earlier test.
        FaceSdk.sharedInstance = null;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET);
        ExampleDevice.frontCameraAndEncoder();
        service = new FaceServiceStandIn();
        // start returns the base URL of the local service; it is set before any session starts so
        // every call of the test goes there.
        FaceSdk.getInstance().setServiceUrl(service.start());
    }

    @After
    public void tearDown() {
        service.stop();
        // The zoom flag is static, so the value zoomUnsupportedEndsAfterItsDialog turns off would
        // otherwise leak into later tests.
        ExampleDevice.ZoomCamera.zoom = true;
    }

    private LivenessCaptureActivity start(LivenessConfiguration configuration) throws Exception {
        // results::add is the host callback; the activity this start asks for is created by
        // launch, and its second screen is the one returned.
        FaceSdk.getInstance().startLiveness(app, configuration, results::add);
        return (LivenessCaptureActivity) launch().get();
    }

    /** Launches the screen; once it is laid out, stops drawing: the hints' endless blink would take minutes to draw. */
    private ActivityController<?> launch() throws Exception {
        // Unpausing lets the frame callback still scheduled by an earlier screen run on the next
        // idle, which lays out the new screen.
        ShadowChoreographer.setPaused(false);
        ExampleDevice.launchNext(app);
        ActivityController<?> screen = ExampleDevice.launchNext(app);
        main.idleFor(ShadowChoreographer.getFrameDelay());  // runs the frame an earlier screen left scheduled: the new one is laid out
        // From here on, idling the main looper runs posted messages and timers but draws no
        // frames, which keeps feed and await fast.
        ShadowChoreographer.setPaused(true);
        return screen;
    }

    /** Camera frames at 30 fps until the condition holds (at most 15 s). */
    private void feed(LivenessCaptureActivity activity, boolean followsZoom, BooleanSupplier until) throws Exception {
        // 450 frames at 33 ms of looper time each is about 14.9 s, the 15 s cap; the condition is
        // checked before each frame, so an already true condition sends none.
        for (int i = 0; i < 450 && !until.getAsBoolean(); i++) {
            Camera camera = activity.cameraFragment.camera;
            // followsZoom goes to faceFrame with the camera itself; the timeout test passes false
            // so that the zoom step never completes.
            shadowOf(camera).invokePreviewCallback(ExampleDevice.faceFrame(camera, followsZoom));
            // The real sleep gives background threads time to run, since idleFor only advances the
            // main looper's clock.
            Thread.sleep(10);
            main.idleFor(Duration.ofMillis(33));
        }
    }

    /** Lets background work post back to the main thread until the condition holds. */
    private void await(BooleanSupplier until) throws Exception {
        // At most 100 rounds of 20 ms sleep plus 20 ms looper time, about 2 s; if the condition
        // never holds await just returns and the assertions that follow fail.
        for (int i = 0; i < 100 && !until.getAsBoolean(); i++) {
            Thread.sleep(20);
            main.idleFor(Duration.ofMillis(20));
        }
    }

    private boolean received(String text) {
        // Substring match over every logged request line, so a query fragment such as
        // tag=liveness_default is enough.
        return service.received().stream().anyMatch(line -> line.contains(text));
    }

    private static String hints(LivenessCaptureActivity activity) {
        View view = activity.fragment.getView();
        // Null while the result layout is hidden, which the tests read as no retry screen;
        // otherwise the guideline text, one "- hint\n" line per hint.
        return view.findViewById(R.id.resultLayout).isShown() ? ((TextView) view.findViewById(R.id.guidelinesTxt)).getText().toString() : null;
    }

    private static ResultWrapper answer(LivenessResult status, FaceSessionError error, FaceQualityError quality) {
        // A null error gives a ProcessResult without exception; a FaceQualityException is attached
        // only when a quality code is given.
        ProcessResult result = new ProcessResult(error == null ? null
                : new FaceSessionException(error, "test", quality == null ? null : new FaceQualityException(quality)));
        result.status = status;
        return new ResultWrapper("session", result, null);
    }

    private static void deliver(LivenessCaptureActivity activity, ResultWrapper answer) {
        // Sets the pending flag that a real request would have set, then hands the answer straight
        // to LivenessResultCallback, bypassing camera and network.
        activity.isResultPending = true;
        new LivenessResultCallback(activity, true).deliverResult(answer);
    }

    @Test
    public void livenessSessionPassesThroughFaceSdk() throws Exception {
        // A one-element array so the lambda can count; each connection handed to the host
        // configurer adds one.
        int[] configured = {0};
        ConnectionConfigurer configurer = connection -> configured[0]++;
        // The SDK keeps the configurer only weakly; the local variable keeps it reachable for the
        // whole test.
        FaceSdk.getInstance().listenerRef = new WeakReference<>(configurer);
        LivenessCaptureActivity activity = start(new LivenessConfiguration.Builder().build());
        feed(activity, true, () -> !results.isEmpty());
        // The recording upload may still be in flight after the result arrives, so the test waits
        // for its request separately.
        await(() -> received("/api/liveness?"));

        FaceDetectionResult result = results.get(0);
        assertEquals(LivenessResult.PASSED, result.getStatus());
        assertNull(result.getError());
        assertEquals(activity.sessionId, result.getMessage());
        // Two bitmaps, matching the two JPEG images LivenessTask sends in
        // livenessRequestBodyAndServiceAnswers.
        assertEquals(2, result.bitmaps.length);
        assertTrue(received("/api/liveness/3d?id=" + activity.sessionId + "&try_id=1"));
        assertTrue(received("tag=liveness_default"));
        // Two connections, matching the two requests seen above: the 3d check and the tagged
        // recording upload.
        assertEquals(2, configured[0]);
        // The FaceVideo recording under filesDir is gone once the session has ended.
        assertFalse(new File(app.getFilesDir(), "FaceVideo").exists());
        assertTrue(activity.isFinishing());
        // launched is false again, so the next startLiveness is not refused as in progress.
        assertFalse(FaceSdk.getInstance().launched);
    }

    @Test
    public void retryHintsFollowTheQualityCode() throws Exception {
        LivenessCaptureActivity activity = start(new LivenessConfiguration.Builder().build());
        String environment = app.getString(R.string.livenessRetry_text_environment), subject = app.getString(R.string.livenessRetry_text_subject);

        // LOW_QUALITY maps to the environment hint alone, CLOSED_EYES_DETECTED to the subject hint
        // alone, NOT_MATCHED to both, each as a "- text\n" line.
        deliver(activity, answer(LivenessResult.UNKNOWN, FaceSessionError.PROCESSING_FAILED, FaceQualityError.LOW_QUALITY));
        assertEquals("- " + environment + "\n", hints(activity));
        deliver(activity, answer(LivenessResult.UNKNOWN, FaceSessionError.PROCESSING_FAILED, FaceQualityError.CLOSED_EYES_DETECTED));
        assertEquals("- " + subject + "\n", hints(activity));
        deliver(activity, answer(LivenessResult.UNKNOWN, FaceSessionError.PROCESSING_FAILED, FaceQualityError.NOT_MATCHED));
        assertEquals("- " + environment + "\n- " + subject + "\n", hints(activity));
        // no quality code (the service said "not live"): both hints
        deliver(activity, answer(LivenessResult.UNKNOWN, null, null));
        assertEquals("- " + environment + "\n- " + subject + "\n", hints(activity));
        // With attempts left, none of these retries reaches the host callback.
        assertTrue(results.isEmpty());
    }

    @Test
    public void attemptsLimitRetriesAndLicenceOrApiFailuresEndTheSession() throws Exception {
        // Two attempts: the first non-live answer shows the retry screen, and the second ends the
        // session with exactly one result.
        LivenessCaptureActivity activity = start(new LivenessConfiguration.Builder().setAttempts(2).build());
        deliver(activity, answer(LivenessResult.UNKNOWN, null, null));
        assertTrue(hints(activity) != null && results.isEmpty());
        deliver(activity, answer(LivenessResult.UNKNOWN, null, null));
        assertEquals(1, results.size());
        assertTrue(activity.isFinishing());

        // Licence and API failures end even a five-attempt session on the first answer, and the
        // retry screen is never shown.
        for (FaceSessionError error : new FaceSessionError[]{FaceSessionError.NO_LICENSE, FaceSessionError.API_CALL_FAILED}) {
            results.clear();
            activity = start(new LivenessConfiguration.Builder().setAttempts(5).build());
            // NO_LICENSE also carries the NO_LICENSE quality code; API_CALL_FAILED carries none.
            deliver(activity, answer(LivenessResult.UNKNOWN, error, error == FaceSessionError.NO_LICENSE ? FaceQualityError.NO_LICENSE : null));
            assertEquals(error, results.get(0).getError().getErrorCode());
            assertNull(hints(activity));
        }
    }

    @Test
    public void zoomStepTimeoutShowsRetryWhileTriesLastThenReportsTimeout() throws Exception {
        LivenessCaptureActivity activity = start(new LivenessConfiguration.Builder().setAttempts(2).build());
        for (int attempt = 1; attempt <= 2; attempt++) {
            LivenessCaptureActivity a = activity;
            // Frames that do not follow the zoom keep the zoom step from completing; the loop
            // stops as soon as the first frame's bytes are kept.
            feed(activity, false, () -> a.frameBytes != null);     // first frame kept, zoom step running
            // One jump of 20 s of looper time, so the zoom step's timeout fires without feeding
            // more frames.
            main.idleFor(Duration.ofSeconds(20));
            await(() -> hints(a) != null || !results.isEmpty());
            if (attempt == 1) {
                // After the first timeout both hints are shown, two lines.
                assertEquals(2, hints(activity).split("\n").length);
                activity.fragment.getView().findViewById(R.id.retryBtn).performClick();
                // Retry resets the camera zoom to 0 before the second try starts.
                assertEquals(0, activity.cameraFragment.camera.getParameters().getZoom());
            }
        }
        // After the second timeout no attempts are left, so the host gets PROCESSING_TIMEOUT with
        // the session id as message.
        assertEquals(FaceSessionError.PROCESSING_TIMEOUT, results.get(0).getError().getErrorCode());
        assertEquals(activity.sessionId, results.get(0).getMessage());
        // Each try's recording is uploaded as liveness_timeout with its own try_id, 1 then 2, so
        // two requests in all.
        await(() -> service.received().size() == 2);
        assertTrue(received("tag=liveness_timeout&id=" + activity.sessionId + "&try_id=1"));
        assertTrue(received("tag=liveness_timeout&id=" + activity.sessionId + "&try_id=2"));
    }

    @Test
    public void cancelExitAndPauseEndTheSession() throws Exception {
        // pausing during the zoom step ends the session as inactive
        FaceSdk.getInstance().startLiveness(app, new LivenessConfiguration.Builder().setAttempts(1).build(), results::add);
        // launch is called directly, not start, to keep the controller so the test can pause the
        // activity.
        ActivityController<?> screen = launch();
        LivenessCaptureActivity paused = (LivenessCaptureActivity) screen.get();
        feed(paused, true, () -> paused.frameBytes != null);
        // Pausing mid zoom step gives PROCESSING_TIMEOUT rather than CANCELLED, and the upload is
        // tagged liveness_inactive.
        screen.pause();
        await(() -> !results.isEmpty() && received("tag=liveness_inactive"));
        assertEquals(FaceSessionError.PROCESSING_TIMEOUT, results.get(0).getError().getErrorCode());

        results.clear();
        LivenessCaptureActivity exited = start(new LivenessConfiguration.Builder().build());
        exited.onExit();                                            // the overlay's close button
        await(() -> !results.isEmpty());
        assertEquals(FaceSessionError.CANCELLED, results.get(0).getError().getErrorCode());

        results.clear();
        LivenessCaptureActivity cancelled = start(new LivenessConfiguration.Builder().build());
        // Frames are fed until isLivenessRunning, so the cancel button hits a running check.
        feed(cancelled, true, () -> cancelled.isLivenessRunning);
        cancelled.fragment.getView().findViewById(R.id.cancelBtn).performClick();
        await(() -> !results.isEmpty() && received("tag=liveness_aborted"));  // uploaded before the next session reuses the file
        assertEquals(FaceSessionError.CANCELLED, results.get(0).getError().getErrorCode());

        // back during the zoom step: CANCELLED with the session id, and the recording is uploaded as aborted
        results.clear();
        LivenessCaptureActivity back = start(new LivenessConfiguration.Builder().build());
        feed(back, true, () -> back.isLivenessRunning);
        back.onBackPressed();
        await(() -> !results.isEmpty() && received("/api/liveness?tag=liveness_aborted&id=" + back.sessionId));
        assertEquals(FaceSessionError.CANCELLED, results.get(0).getError().getErrorCode());
        assertEquals(back.sessionId, results.get(0).getMessage());
        assertTrue(received("/api/liveness?tag=liveness_aborted&id=" + back.sessionId));
    }

    @Test
    public void hostAppCallsNullContextSecondStartReleaseAndCustomScreen() throws Exception {
        // A null context is reported at once through the same callback, and it does not block the
        // start that follows.
        FaceSdk.getInstance().startLiveness(null, new LivenessConfiguration.Builder().build(), results::add);
        assertEquals(FaceSessionError.CONTEXT_IS_NULL, results.get(0).getError().getErrorCode());

        // setLivenessClass replaces the result screen; the activity's fragment is then an instance
        // of that class.
        LivenessCaptureActivity activity = start(new LivenessConfiguration.Builder().setLivenessClass(CustomResultScreen.class).build());
        assertTrue(activity.fragment instanceof CustomResultScreen);
        // A second start while a session runs is refused as IN_PROGRESS_ALREADY at index 1; the
        // running screen stays until released.
        FaceSdk.getInstance().startLiveness(app, new LivenessConfiguration.Builder().build(), results::add);
        assertEquals(FaceSessionError.IN_PROGRESS_ALREADY, results.get(1).getError().getErrorCode());
        // releaseLiveness finishes the running screen once the main looper runs, and clears
        // launched.
        FaceSdk.getInstance().releaseLiveness(app);
        main.idle();
        assertTrue(activity.isFinishing());
        assertFalse(FaceSdk.getInstance().launched);
    }

    @Test
    public void zoomUnsupportedEndsAfterItsDialog() throws Exception {
        // A camera without zoom: the screen shows a dialog first and reports nothing until its
        // positive button is pressed.
        ExampleDevice.ZoomCamera.zoom = false;
        LivenessCaptureActivity activity = start(new LivenessConfiguration.Builder().build());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && results.isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main.idle();
        // The dismissal yields ZOOM_NOT_SUPPORTED, still with the session id as message.
        assertEquals(FaceSessionError.ZOOM_NOT_SUPPORTED, results.get(0).getError().getErrorCode());
        assertEquals(activity.sessionId, results.get(0).getMessage());
    }

    /** The request of LivenessTask and how it reads the service's answers, against a recording server. */
    @Test
    public void livenessRequestBodyAndServiceAnswers() throws Exception {
        List<byte[]> bodies = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        // HTTP status and body the handler sends next; each case rewrites both before its call.
        String[] reply = {"200", ""};
        // Port 0 lets the system pick a free loopback port, read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every request body and URI is recorded in order, so index 0 is the request of the
            // first case.
            bodies.add(exchange.getRequestBody().readAllBytes());
            urls.add(exchange.getRequestURI().toString());
            byte[] out = reply[1].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(Integer.parseInt(reply[0]), out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        try {
            LivenessTask task = new LivenessTask(new LivenessTask.LivenessOptions("http://127.0.0.1:" + server.getAddress().getPort(), false));
            // ExampleDevice frames of 64×48 decoded to bitmaps; the two differ only in the last
            // two frame arguments.
            Bitmap first = imaging.ImageUtils.decode(ExampleDevice.frame(64, 48, 32, 24, 15, 11), 64, 48, 0);
            Bitmap second = imaging.ImageUtils.decode(ExampleDevice.frame(64, 48, 32, 24, 20, 15), 64, 48, 0);
            // Each row holds HTTP status, body, expected status and expected error: code 0 with
            // livenessStatus 0 passes, livenessStatus 1 gives UNKNOWN with no error, code 231
            // gives PROCESSING_FAILED, HTTP 400 with code 200 gives NO_LICENSE, and HTTP 500 or a
            // body without code gives API_CALL_FAILED.
            String[][] cases = {
                    {"200", "{\"code\":0,\"results\":{\"livenessStatus\":0}}", "PASSED", null},
                    {"200", "{\"code\":0,\"results\":{\"livenessStatus\":1}}", "UNKNOWN", null},
                    {"200", "{\"code\":231}", "UNKNOWN", "PROCESSING_FAILED"},
                    {"400", "{\"code\":200}", "UNKNOWN", "NO_LICENSE"},
                    {"500", "{\"code\":0}", "UNKNOWN", "API_CALL_FAILED"},
                    {"200", "{\"message\":\"no code\"}", "UNKNOWN", "API_CALL_FAILED"}};
            for (String[] c : cases) {
                reply[0] = c[0];
                reply[1] = c[1];
                // 96, "sid" and 3 appear below as the target image height, the guid and the
                // try_id.
                ProcessResult result = task.executeLiveness(app, first, second, 96, "sid", 3, true);
                // The case's body is the assertion message, so a failure names its case.
                assertEquals(c[1], c[2], result.getStatus().name());
                assertEquals(c[1], c[3], result.getError() == null ? null : result.getError().getErrorCode().name());
            }
            // [len][JPEG][len][JPEG][len][JSON], little-endian lengths, XOR-ed with Adb.a()
            assertEquals("/api/liveness/3d?id=sid&try_id=3", urls.get(0));
            // Byte i was XOR-ed with key[i % key.length]; applying the same XOR again restores the
            // plain body in place.
            byte[] body = bodies.get(0), key = Adb.a().getBytes();
            for (int i = 0; i < body.length; i++) body[i] ^= key[i % key.length];
            ByteBuffer buffer = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
            for (int image = 0; image < 2; image++) {
                byte[] jpeg = new byte[buffer.getInt()];
                buffer.get(jpeg);
                // 128 = 64 × 96 / 48: the 64×48 frame scaled to height 96 keeps its 4:3 ratio.
                assertEquals(128, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());   // scaled to height 96
            }
            // The third length equals all the bytes left, so the JSON is the last part of the
            // body.
            assertEquals(buffer.getInt(), buffer.remaining());
            JSONObject json = new JSONObject(new String(body, buffer.position(), buffer.remaining(), StandardCharsets.UTF_8));
            assertEquals("sid", json.getString("guid"));
            assertEquals("3", json.getString("try_id"));
            assertTrue(json.getJSONObject("metadata").getBoolean("cft"));
            assertEquals(4, json.getJSONArray("landmarksNormal").length());
        } finally {
            server.stop(0);
        }
    }

    // --- the session recording ---

    /** An encoder that never has a free input buffer within the wait. */
    @Implements(MediaCodec.class)
    public static class BusyCodec extends ShadowMediaCodec {
        @Implementation
        @Override
        protected int native_dequeueInputBuffer(long timeoutUs) {
            // Returned on every call, so recordFrame never gets an input buffer.
            return MediaCodec.INFO_TRY_AGAIN_LATER;
        }
    }

    /** Records one frame and waits for the recorder's callback; true when it came. */
    private static boolean record(VideoEncoder encoder) throws Exception {
        // Released by the encoder's callback; the flag and path it passes are ignored.
        CountDownLatch recorded = new CountDownLatch(1);
        encoder.setCallback((flag, path) -> recorded.countDown());
        encoder.startRecording(64, 48);
        encoder.recordFrame(ExampleDevice.frame(64, 48, 32, 24, 10, 8), 2, false);
        encoder.stopRecording(0);
        // Waits at most 5 s of real time; false means the callback never came.
        return recorded.await(5, TimeUnit.SECONDS);
    }

    @Test
    public void recordingConvertsFlexibleFramesAndOutlivesAFailedStart() throws Exception {
        byte[] nv21 = ExampleDevice.frame(64, 48, 32, 24, 10, 8);
        // The same NV21 frame converted for semi-planar and for flexible colour formats must give
        // identical bytes.
        byte[] semiPlanar = new VideoFrame(nv21, 0, 2, false, 64, 48,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar).getFrameBytes();
        assertArrayEquals(semiPlanar, new VideoFrame(nv21, 0, 2, false, 64, 48,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible).getFrameBytes());

        // the file cannot be created: the encoder takes no frames instead of failing on them
        List<Throwable> uncaught = new ArrayList<>();
        // A collecting handler catches exceptions thrown on other threads; the previous handler is
        // restored even when the assertion fails.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            // The directory does not exist, yet recording must still end with its callback.
            assertTrue(record(new VideoEncoder(app, false, "/nonexistent/dir/video.mp4")));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(Collections.emptyList(), uncaught);
    }

    @Test
    @Config(shadows = BusyCodec.class)
    public void recordingDropsAFrameThatFindsNoInputBuffer() throws Exception {
        // With BusyCodec the single frame is dropped, and stopRecording still ends with the
        // callback.
        assertTrue(record(new VideoEncoder(app, false, new File(app.getCacheDir(), "busy.mp4").getPath())));
    }
}
