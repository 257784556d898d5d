package face.vision;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.b_2;

import face.detection.FaceDetector;
import landmark.FaceResult;
import landmark.LandmarkPoint;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class GmsFaceDetector extends BaseGmsDetector implements FaceDetector {
    /**
     * Until the background init assigns detector, isUnavailable() is true and detection returns
     * null.
     */
    public GmsFaceDetector(Context context) {
        super();
        // the detector is built off the calling thread, on a thread that ends with it
        new Thread(() -> initDetector(context)).start();
    }

    private void initDetector(Context context) {
        com.google.android.gms.vision.face.c_2 gmsDetector = new com.google.android.gms.vision.face.c_2.a_2(context).d(0.4F).f(true).a();
        this.detector = gmsDetector;
        // released before it was assigned: release it now
        if (this.released) gmsDetector.a();
    }

    public List<FaceResult> detectFacesInBuffer(ByteBuffer buffer, int width, int height, int rotation) {
        b_2 frame = new b_2.a_2().c(buffer, height, rotation, 17).d(width).a();
        SparseArray<com.google.android.gms.vision.face.b_2> faces = new SparseArray<>();
        if (!this.isUnavailable()) {
            faces = this.detector.b(frame);
        }
        // No faces, including when the detector is unavailable, gives null rather than an empty
        // list.
        if (faces.size() == 0) {
            return null;
        }
        ArrayList results = new ArrayList();
        // Results follow the SparseArray's key order.
        for (int index = 0, count = faces.size(); index < count; ++index) {
            com.google.android.gms.vision.face.b_2 face = faces.get(faces.keyAt(index));
            FaceResult result = new FaceResult(face.d(), face.i(), face.j(), face.c(), face.a(), face.b(), LandmarkPoint.fromFaces(face.h()), face.e(), face.f(), face.g());
            results.add(result);
        }

        return results;
    }
}
