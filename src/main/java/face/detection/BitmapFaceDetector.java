package face.detection;

import android.graphics.Bitmap;

import landmark.Landmark;

import java.util.List;

public interface BitmapFaceDetector extends Detector {
    /**
     * GmsBitmapFaceDetector returns landmarks for one face only, or null.
     */
    List<Landmark> detectFacesInBitmap(Bitmap bitmap);
}
