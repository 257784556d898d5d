/*
 * A Google Vision detector for NV21 camera buffers that converts every face it finds into a
 * FaceResult. The Vision detector is built on a separate thread. Until that finishes, detector is
 * null and isUnavailable() is true, so detectFacesInBuffer returns null as if no face were seen.
 */
package face.vision;

import android.content.Context;
import android.graphics.ImageFormat;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import face.detection.FaceDetector;
import landmark.FaceResult;
import landmark.LandmarkPoint;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class GmsFaceDetector extends BaseGmsDetector implements FaceDetector {
    public GmsFaceDetector(Context context) {
        super();
        // the detector is built off the calling thread, on a thread that ends with it
        new Thread(() -> initDetector(context)).start();
    }

    private void initDetector(Context context) {
        com.google.android.gms.vision.face.FaceDetector gmsDetector = new com.google.android.gms.vision.face.FaceDetector.Builder(context).setMinFaceSize(0.4F).setTrackingEnabled(true).build();
        // The released check after assignment covers release() running before this line: release()
        // then saw a null detector, so this thread releases the new one instead.
        this.detector = gmsDetector;
        // released before it was assigned: release it now
        if (this.released) gmsDetector.release();
    }

    public List<FaceResult> detectFacesInBuffer(ByteBuffer buffer, int width, int height, int rotation) {
        Frame frame = new Frame.Builder().setImageData(buffer, height, rotation, ImageFormat.NV21).setRotation(width).build();
        SparseArray<com.google.android.gms.vision.face.Face> faces = new SparseArray<>();
        if (!this.isUnavailable()) {
            faces = this.detector.detect(frame);
        }
        // Null, not an empty list, is returned when nothing is found; processFaces treats both as
        // no face.
        if (faces.size() == 0) {
            return null;
        }
        List<FaceResult> results = new ArrayList<>();
        for (int index = 0, count = faces.size(); index < count; ++index) {
            // Entries are read through keyAt, so every entry is visited whatever its key.
            com.google.android.gms.vision.face.Face face = faces.get(faces.keyAt(index));
            FaceResult result = new FaceResult(face.getId(), face.getPosition(), face.getWidth(), face.getHeight(), face.getEulerY(), face.getEulerZ(), LandmarkPoint.fromLandmarks(face.getLandmarks()), face.getIsLeftEyeOpenProbability(), face.getIsRightEyeOpenProbability(), face.getIsSmilingProbability());
            results.add(result);
        }

        return results;
    }
}
