/*
 * A Google Vision detector for still Bitmaps that returns the landmarks of one face.
 */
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
        // Built at construction, unlike GmsFaceDetector, so detector is already set before any
        // detection call.
        this.detector = new com.google.android.gms.vision.face.FaceDetector.Builder(context).setMinFaceSize(0.4F).setTrackingEnabled(true).setLandmarkType(1).setClassificationType(1).setMode(1).build();
    }

    public List<LandmarkPoint> detectFacesInBitmap(Bitmap bitmap) {
        com.google.android.gms.vision.Frame frame = new com.google.android.gms.vision.Frame.Builder().setBitmap(bitmap).build();
        // The result is null in three cases: no detector, a detector that is not yet operational,
        // or no face found.
        if (this.detector == null) {
            return null;
        }
        if (this.detector.isOperational()) {
            SparseArray<com.google.android.gms.vision.face.Face> faces = this.detector.detect(frame);
            if (faces.size() > 0) {
                // Only the face at index 0 of the SparseArray is used, and any other faces are
                // ignored.
                return LandmarkPoint.fromLandmarks(faces.valueAt(0).getLandmarks());
            }
        }
        return null;
    }
}
