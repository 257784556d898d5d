/*
 * Helpers that play the device's part for the face examples. They register a front camera and a
 * video encoder, start whichever activity the app asked for next, and build NV21 preview frames
 * that show a bright ellipse. faceFrame reads the camera's preview size and current zoom and
 * passes them to frame. With ZoomCamera installed, the drawn face scales with the zoom ratio.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.Arrays;
import java.util.zip.Deflater;

/** What Android and the camera do on a device, shared by the face examples. */
public final class ExampleDevice {
    private ExampleDevice() {
    }

    /** A front camera (sensor turned 270 degrees) and a video encoder that deflates each frame. */
    public static void frontCameraAndEncoder() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // Camera id 0 faces the front, with sensor orientation 270.
        ShadowCamera.addCameraInfo(0, front);
        // Both buffer sizes are 1 << 21 = 2,097,152 bytes. Each call reads all remaining input and
        // deflates it into an array as large as the space left in the output. It writes only the
        // bytes deflate produced, so the output buffer is never overrun.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 21, 1 << 21, (in, out) -> {
            byte[] frame = new byte[in.remaining()], packed = new byte[out.remaining()];
            in.get(frame);
            Deflater deflater = new Deflater();
            deflater.setInput(frame);
            deflater.finish();
            out.put(packed, 0, deflater.deflate(packed));
        }));
    }

    /** Starts the activity that the app asked for, as Android would. */
    public static ActivityController<?> launchNext(Application app) throws Exception {
        // Takes the next intent from the shadow's queue of started activities, so two calls start
        // two activities in the order the app asked for them. The intent needs an explicit
        // component, because its class name is loaded by reflection.
        Intent intent = shadowOf(app).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // asSubclass rejects a class that is not an Activity, and setup drives the new activity
        // through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * A preview frame of the camera with a face in the middle; a face that follows the zoom grows
     * by the camera's current zoom ratio (a person), one that does not keeps its size (a replay).
     */
    public static byte[] faceFrame(Camera camera, boolean followsZoom) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        // Zoom ratios are in hundredths. With ZoomCamera at zoom index 5 the ratio is 150, so zoom
        // is 1.5 and the half axes become 225 by 165. When followsZoom is false, zoom stays 1 and
        // the half axes stay 150 by 110.
        float zoom = followsZoom ? parameters.getZoomRatios().get(parameters.getZoom()) / 100f : 1;
        return frame(size.width, size.height, size.width / 2, size.height / 2, (int) (150 * zoom), (int) (110 * zoom));
    }

    /** NV21 frame: dark background, bright filled ellipse at (cx, cy) with half axes rx, ry. */
    public static byte[] frame(int width, int height, int cx, int cy, int rx, int ry) {
        // NV21 holds a full-size luminance plane followed by a chroma plane of half that size. For
        // example, 640x480 needs 460,800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double dx = (x - cx) / (double) rx, dy = (y - cy) / (double) ry;
                // A pixel is inside the ellipse when its normalised squared distance is at most 1.
                // The value 200 casts to a negative byte but reads back as 200 when the bytes are
                // treated as unsigned.
                nv21[y * width + x] = (byte) (dx * dx + dy * dy <= 1 ? 200 : 30);
            }
        }
        // Every chroma byte is 128, which means no colour, so the frame is grey-scale.
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        return nv21;
    }

    /**
     * A camera whose parameters, unlike Robolectric's defaults, offer zoom (0..10, ratios
     * 1.0x..2.0x) and tell the lens (focal length, view angles).
     */
    @Implements(Camera.class)
    public static class ZoomCamera extends ShadowCamera {
        /** False: the camera cannot zoom. */
        public static boolean zoom = true;

        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            // The keys are added only when zoom-supported is absent, so a zoom level set later on
            // the same parameters object is not reset to 0. max-zoom 10 indexes the 11 ratios,
            // which run from 100 to 200 in steps of 10, giving 1.0x to 2.0x.
            if (parameters.get("zoom-supported") == null) {
                parameters.set("zoom-supported", String.valueOf(zoom));
                parameters.set("max-zoom", 10);
                parameters.set("zoom", 0);
                parameters.set("zoom-ratios", "100,110,120,130,140,150,160,170,180,190,200");
                parameters.set("focal-length", "4.0");
                parameters.set("horizontal-view-angle", "60");
                parameters.set("vertical-view-angle", "47");
            }
            return parameters;
        }
    }
}
