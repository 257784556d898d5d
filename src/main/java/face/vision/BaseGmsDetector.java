package face.vision;

import com.ralnevio.common.utils.Logger;
import face.detection.Detector;

public abstract class BaseGmsDetector implements Detector {
    public com.google.android.gms.vision.face.FaceDetector detector;
    public boolean released;

    public BaseGmsDetector() {
        super();
        this.released = false;
    }

    @Override public boolean isUnavailable() {
        // Also true while detector is still null, e.g. before GmsFaceDetector's background init
        // assigns it.
        return this.released || this.detector == null || !this.detector.isOperational();
    }

    @Override public void release() {
        Logger.debug("Release face detector");
        // Once released, later calls return here, so release() runs at most once. A detector that is not
        // yet operational or not yet assigned is released too (GmsFaceDetector's init checks).
        if (this.released) {
            return;
        }
        this.released = true;
        com.google.android.gms.vision.face.FaceDetector detector = this.detector;
        if (detector != null) {
            detector.release();
        }
    }
}
