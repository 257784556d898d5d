/*
 * Runnable that, when run, sets the activity's face-area view size to the value the activity
 * computes from 34.0.
 */
package app.liveness;

import com.ralnevio.facesdk.LivenessCaptureActivity;

public class FaceAreaUpdateTask implements Runnable {
    public final LivenessCaptureActivity activity;

    public FaceAreaUpdateTask(LivenessCaptureActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.faceAreaView.setFaceAreaSize(activity.computeFaceAreaSize(34.0F));
    }
}
