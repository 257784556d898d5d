/*
 * Runs two face captures with FaceSdk, feeding drawn preview frames until the SDK's callback sets
 * received or the frame budget runs out. Each capture starts the SDK and launches the permission
 * screen, then the capture screen, in the order the app queued them. It then pushes one frame at a
 * time into the camera's preview callback while advancing the main looper. When a capture brings
 * no result, the host releases it before the next one. A finishing activity is torn down, so the
 * next capture starts from fresh screens.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;

import com.ralnevio.facesdk.FaceCaptureActivity;
import com.ralnevio.facesdk.FaceSdk;
import com.ralnevio.facesdk.configuration.FaceCaptureConfiguration;
import com.ralnevio.facesdk.model.results.ProcessingResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * A host app capturing a face with FaceSdk, under Robolectric: the camera shadow is a front camera
 * and the example makes the preview frames itself (a bright oval "face" on a dark background).
 * Run: mvn -q -o test -Dtest=FaceCaptureExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceCaptureExample {
    /**
     * The SDK callback writes this field and the frame loop polls it; it is reset to null at the
     * start of every capture.
     */
    private ProcessingResult received;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ExampleDevice.frontCameraAndEncoder();

        // 1: a face of a fitting size in the middle of the oval
        capture(app, 320, 240, 140, 105);
        // 2: the same face, far away (too small): no result; a second start meanwhile is refused
        capture(app, 320, 240, 80, 60);
    }

    /** One capture: the face is an ellipse at (cx, cy) with half axes rx, ry in sensor pixels. */
    private void capture(Application app, int cx, int cy, int rx, int ry) throws Exception {
        System.out.println("Face at " + cx + "," + cy + ", half axes " + rx + "x" + ry + ":");
        received = null;
        // --- the host app's part (no blinking hint: Robolectric plays an endless view animation very slowly) ---
        FaceCaptureConfiguration configuration = new FaceCaptureConfiguration.Builder().setAllowRetry(false).build();
        // The callback only stores the result, and the frame loop below is what notices it.
        FaceSdk.getInstance().startFaceCapture(app, configuration, result -> received = result);
        // --- what Android and the camera do on a device ---
        ExampleDevice.launchNext(app);                                        // CameraPermissionsActivity
        ActivityController<?> screen = ExampleDevice.launchNext(app);         // FaceCaptureActivity
        FaceCaptureActivity activity = (FaceCaptureActivity) screen.get();
        // The capture screen's camera supplies the preview size that sets the frame size, so (cx,
        // cy) and the half axes are in those pixels.
        Camera camera = activity.cameraFragment.camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = ExampleDevice.frame(size.width, size.height, cx, cy, rx, ry);
        // At most 50 frames, each followed by 100 ms of main-looper time, which adds up to the 5 s
        // printed when nothing arrives. The loop also ends at the first result.
        for (int i = 0; i < 50 && received == null; i++) {
            // Each call gets a fresh copy of the same pixels.
            shadowOf(camera).invokePreviewCallback(frame.clone());
            Thread.sleep(30);                                   // detection runs off the main thread
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // With no result the capture is still open, so the second startFaceCapture shows how the
        // SDK answers a start during one. The release and the idle then let queued main-thread
        // work finish before the next capture.
        if (received == null) {
            FaceSdk.getInstance().startFaceCapture(app, configuration,
                    result -> print("  second start: ", result));
            System.out.println("  no result after 5 s of frames; host app releases the capture");
            FaceSdk.getInstance().releaseFaceCapture(app);
            shadowOf(Looper.getMainLooper()).idle();
        } else {
            print("  callback: ", received);
        }
        // Only a finishing screen is taken through pause, stop and destroy, in the order Android
        // would use.
        if (activity.isFinishing()) screen.pause().stop().destroy();
    }

    private static void print(String prefix, ProcessingResult result) {
        if (result.getError() != null) {
            System.out.println(prefix + result.getError().getErrorCode() + " \"" + result.getError().getMessage() + "\"");
        } else {
            Bitmap bitmap = result.getSample().getBitmap();
            System.out.println(prefix + result.getSample().getType() + " image " + bitmap.getWidth() + "x" + bitmap.getHeight());
        }
    }
}
