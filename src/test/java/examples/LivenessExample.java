/*
 * Runs two liveness sessions with FaceSdk against a local face service. ZoomCamera is installed so
 * the camera reports zoom ratios and faceFrame can scale the drawn face. Each session starts the
 * SDK and launches the permission and capture screens. It then feeds one frame per loop step and
 * advances the main looper by one frame time. If the retry screen appears, it taps Retry and
 * switches to a face that follows the zoom. After the callback, it waits for the video upload to
 * reach the service and prints only the service lines from that session.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralnevio.facesdk.FaceSdk;
import com.ralnevio.facesdk.LivenessCaptureActivity;
import com.ralnevio.facesdk.R;
import com.ralnevio.facesdk.configuration.LivenessConfiguration;
import com.ralnevio.facesdk.model.results.FaceDetectionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

import faceservice.FaceServiceStandIn;

/**
 * A host app running a liveness session with FaceSdk, under Robolectric, against the face service
 * stand-in: the camera shadow is a front camera that can zoom, the example makes the preview frames
 * (a bright oval "face" on a dark background), and the MediaCodec shadow is the video encoder.
 * Run: mvn -q -o test -Dtest=LivenessExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ExampleDevice.ZoomCamera.class})
public class LivenessExample {
    // The SDK callback sets this field and the frame loop polls it; it is cleared at the start of
    // each session.
    private FaceDetectionResult received;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET);
        ExampleDevice.frontCameraAndEncoder();
        FaceServiceStandIn service = new FaceServiceStandIn();
        // start returns the service URL, which is set before the first session. stop in finally
        // shuts the service down even when a session throws.
        FaceSdk.getInstance().setServiceUrl(service.start());
        try {
            // 1: a person: the face grows in the picture when the camera zooms in
            session(app, service, true);
            // 2: first a replayed picture that does not grow with the zoom: the zoom step times out
            // and the retry hints show; the user taps Retry and then faces the camera in person
            session(app, service, false);
        } finally {
            service.stop();
        }
    }

    private void session(Application app, FaceServiceStandIn service, boolean followsZoom) throws Exception {
        System.out.println(followsZoom ? "A person:" : "A replayed picture, then after Retry a person:");
        received = null;
        // The count of service lines before this session, so the upload check and the printout
        // look only at newer lines.
        int seen = service.received().size();
        // --- the host app's part ---
        FaceSdk.getInstance().startLiveness(app, new LivenessConfiguration.Builder().setAttempts(2).build(),
                result -> received = result);
        // --- what Android, the camera and the user do on a device ---
        ExampleDevice.launchNext(app);                          // CameraPermissionsActivity
        ActivityController<?> screen = ExampleDevice.launchNext(app);   // LivenessCaptureActivity
        LivenessCaptureActivity activity = (LivenessCaptureActivity) screen.get();
        // 900 steps of 33 ms of looper time make about 29.7 s of frames, and the loop stops at the
        // first callback.
        for (int i = 0; i < 900 && received == null; i++) {   // 30 s of frames at 30 fps
            // The camera is looked up on every step rather than once before the loop.
            Camera camera = activity.cameraFragment.camera;
            shadowOf(camera).invokePreviewCallback(ExampleDevice.faceFrame(camera, followsZoom));
            Thread.sleep(10);                                   // detection and the service call run off the main thread
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            View results = activity.fragment.getView().findViewById(R.id.resultLayout);
            // If the result layout shows before any callback, the retry screen is up. The hints
            // are printed and Retry is clicked. followsZoom is switched on, so the next attempt
            // sees a face that grows with the zoom.
            if (received == null && results.isShown()) {
                TextView hints = activity.fragment.getView().findViewById(R.id.guidelinesTxt);
                System.out.println("  retry screen: " + hints.getText().toString().trim().replace("\n", " "));
                activity.fragment.getView().findViewById(R.id.retryBtn).performClick();
                followsZoom = true;
            }
        }
        FaceDetectionResult result = received;
        System.out.println("  callback: status " + result.getStatus() + ", error "
                + (result.getError() == null ? "none" : result.getError().getErrorCode())
                + ", session " + result.getMessage()
                + ", frames " + (result.bitmaps == null ? 0 : result.bitmaps.length));
        // Polls up to 50 times at 100 ms, 5 s in all, until a new line contains /api/liveness?.
        for (int i = 0; i < 50 && !uploaded(service.received(), seen); i++) {
            Thread.sleep(100);                                  // the video is encoded and uploaded in the background
        }
        List<String> lines = service.received();
        for (String line : lines.subList(seen, lines.size())) {
            System.out.println("  service received: " + line);
        }
        if (activity.isFinishing()) screen.pause().stop().destroy();
    }

    // Looks only at lines from index from onward, so an upload from an earlier session does not
    // count.
    private static boolean uploaded(List<String> lines, int from) {
        return lines.subList(from, lines.size()).stream().anyMatch(line -> line.contains("/api/liveness?"));
    }
}
