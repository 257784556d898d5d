package face.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import face.detection.BitmapFaceDetector;
import landmark.LandmarkPoint;

import java.util.List;

public final class GmsBitmapFaceDetector extends BaseGmsDetector implements BitmapFaceDetector {
    public GmsBitmapFaceDetector(Context context) {
        super();
        // Built synchronously, unlike GmsFaceDetector, so it can be used right after construction.
        this.detector = new com.google.android.gms.vision.face.c_2.a_2(context).d(0.4F).f(true).e(1).c(1).b(1).a();
    }

    public List<LandmarkPoint> detectFacesInBitmap(Bitmap bitmap) {
        com.google.android.gms.vision.b_2 frame = new com.google.android.gms.vision.b_2.a_2().b(bitmap).a();
        if (this.detector == null) {
            return null;
        }
        if (this.detector.c()) {
            SparseArray<com.google.android.gms.vision.face.b_2> faces = this.detector.b(frame);
            // Only the first face's landmarks are returned; any others are ignored.
            if (faces.size() > 0) {
                return LandmarkPoint.fromFaces((faces.valueAt(0)).h());
            }
        }
        return null;
    }
}
