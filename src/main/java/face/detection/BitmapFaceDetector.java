/*
 * A Detector variant that returns face landmark points from a still Bitmap.
 */
package face.detection;

import android.graphics.Bitmap;

import landmark.LandmarkPoint;

import java.util.List;

public interface BitmapFaceDetector extends Detector {
    List<LandmarkPoint> detectFacesInBitmap(Bitmap bitmap);
}
