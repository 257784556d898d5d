/*
 * Carries one camera buffer with its size and rotation. On run() it passes the buffer through the
 * owner's detector, hands the result to processFaces, and then clears the owner's busy flag. busy
 * is cleared here even when processFaces returned early after a capture.
 */
package face.detection;

import com.ralnevio.common.utils.Logger;
import landmark.FaceResult;

import java.nio.ByteBuffer;
import java.util.List;

public class FaceDetectionTask implements Runnable {
    public final ByteBuffer buffer;
    public final FaceDetectionController owner;
    public final int height;
    public final int rotation;
    public final int width;

    public FaceDetectionTask(FaceDetectionController owner, ByteBuffer buffer, int width, int height, int rotation) {
        super();
        this.owner = owner;
        this.buffer = buffer;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    @Override
    public void run() {
        Logger.debug("Run face detection");
        FaceDetectionController owner = this.owner;
        List<FaceResult> faces = owner.detector.detectFacesInBuffer(this.buffer, this.width, this.height, this.rotation);
        owner.processFaces(faces, this.buffer);
        FaceDetectionController.setBusy(this.owner, false);
    }
}
