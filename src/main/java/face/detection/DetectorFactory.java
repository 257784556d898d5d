/*
 * Chooses between a Huawei-backed detector and a Google Vision-backed detector, for both the
 * camera-buffer variant and the Bitmap variant. Both factory methods rely on isHuaweiAvailable. It
 * first requires the Huawei detector class to be loadable, then accepts either the caller's force
 * flag or a Huawei or Honor manufacturer string.
 */
package face.detection;

import android.content.Context;
import android.os.Build;

import com.ralnevio.common.utils.Logger;
import com.ralnevio.facesdk.detector.huawei.HuaweiFaceDetectorAdapter;
import com.ralnevio.facesdk.detector.huawei.HuaweiLandmarkDetectorAdapter;
import face.vision.GmsBitmapFaceDetector;
import face.vision.GmsFaceDetector;

public class DetectorFactory {
    public static FaceDetector createDetector(Context context, boolean preferHuawei) {
        if (DetectorFactory.isHuaweiAvailable(preferHuawei)) {
            Logger.debug("Huawei Vision detector");
            return new HuaweiFaceDetectorAdapter();
        }

        Logger.debug("Google Vision Detector");
        return new GmsFaceDetector(context);
    }

    public static boolean isHuaweiAvailable(boolean forceHuawei) {
        try {
            // If the class is missing, the result is false even when forceHuawei is true. For
            // example, a Build.MANUFACTURER of "honor" uppercases to "HONOR" and matches.
            Class.forName("com.ralnevio.huaweivision.HuaweiFaceDetector");
            if (forceHuawei) {
                return true;
            }
            String manufacturer = Build.MANUFACTURER;
            return manufacturer.toUpperCase().contains("HUAWEI") || manufacturer.toUpperCase().contains("HONOR");
        } catch (ClassNotFoundException e) {
            Logger.error("Huawei Face Detector was not found");
            return false;
        }
    }

    public static BitmapFaceDetector createBitmapDetector(Context context, boolean preferHuawei) {
        if (DetectorFactory.isHuaweiAvailable(preferHuawei)) {
            Logger.debug("Huawei Vision detector");
            return new HuaweiLandmarkDetectorAdapter();
        }

        Logger.debug("Google Vision Detector");
        return new GmsBitmapFaceDetector(context);
    }
}
