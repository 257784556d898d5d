package app.liveness;

import com.ralnevio.facesdk.LivenessCaptureActivity;

/**
 * Posted to start the camera's zoom step of the liveness session.
 */
public class CaptureActivityTask implements Runnable {
    public final LivenessCaptureActivity activity;

    public CaptureActivityTask(LivenessCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.cameraFragment.startZoom();
    }
}
