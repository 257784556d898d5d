/*
 * Exposes a landmark detector, loaded by class name, as a BitmapFaceDetector. It forwards release,
 * landmark detection and the availability check by reflection to the instance held in a
 * ReflectiveHuaweiLoader.
 */
package com.ralnevio.facesdk.detector.huawei;

import android.graphics.Bitmap;

import face.detection.BitmapFaceDetector;
import face.vision.BaseGmsDetector;

import com.ralnevio.common.references.Reflection;

import landmark.LandmarkPoint;

import java.util.List;

/**
 * Detector class used to extract landmark points from {@link Bitmap} images
 */
public final class HuaweiLandmarkDetectorAdapter extends BaseGmsDetector implements BitmapFaceDetector {
    public ReflectiveHuaweiLoader reflectiveDetector;

    @Override
    public void release() {
        Reflection.invoke(reflectiveDetector.instance, Reflection.findMethod(reflectiveDetector.instance, "release"));
    }

    @Override
    public List<LandmarkPoint> detectFacesInBitmap(Bitmap image) {
        // Looks up detectLandmarks(Bitmap) on the instance and calls it; each item of a List
        // result becomes one LandmarkPoint through RegFaceLandmark.
        Object results = Reflection.invoke(reflectiveDetector.instance,
                Reflection.findMethod(reflectiveDetector.instance, "detectLandmarks", Bitmap.class), image);
        if (results instanceof List) {
            return RegFaceLandmark.parseLandmarks(results);
        }
        // Unlike the face adapter, a non-List result yields null rather than an empty list, so
        // callers must check for null.
        return null;
    }

    @Override
    public boolean isUnavailable() {
        return reflectiveDetector.isDetectorReleased();
    }

    public HuaweiLandmarkDetectorAdapter() {
        // Construction fails with NullPointerException if the named class is absent.
        reflectiveDetector = new ReflectiveHuaweiLoader("com.ralnevio.huaweivision.HuaweiLandmarkDetector");
    }
}
