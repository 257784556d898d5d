/*
 * Adapts a face detector class, loaded by name at runtime, to the FaceDetector interface. Every
 * call goes through Reflection: the method is looked up by name on the instance held in a
 * ReflectiveHuaweiLoader, then invoked. detectFacesInBuffer copies each returned item's public
 * fields into a RegMLFace by matching names. Landmarks are converted separately through
 * RegFaceLandmark. A FaceResult is then built from the copied fields.
 */
package com.ralnevio.facesdk.detector.huawei;

import face.detection.FaceDetector;

import com.ralnevio.common.references.Reflection;
import com.ralnevio.common.utils.Logger;

import landmark.FaceResult;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Detector class used to search faces in {@link ByteBuffer}
 */
public class HuaweiFaceDetectorAdapter implements FaceDetector {
    /**
     * Holds the reflectively created detector instance; release, detection and the availability
     * check all delegate to it.
     */
    public ReflectiveHuaweiLoader reflectiveDetector;

    @Override
    public void release() {
        Reflection.invoke(reflectiveDetector.instance, Reflection.findMethod(reflectiveDetector.instance, "release"));
    }

    @Override
    public List<FaceResult> detectFacesInBuffer(ByteBuffer image, int width, int height, int rotation) {
        // Parameter types used to find the detect overload that takes the buffer, width, height
        // and rotation in that order.
        Class<?>[] args = {ByteBuffer.class, int.class, int.class, int.class};
        Object results = Reflection.invoke(reflectiveDetector.instance,
                Reflection.findMethod(reflectiveDetector.instance, "detect", args), image, width, height, rotation);
        ArrayList<FaceResult> parsed = new ArrayList<>();

        // Any return that is not a List, null included, leaves the result as an empty list.
        if (results instanceof List) {
            for (int i = 0; i < ((List) results).size(); i++) {
                Object item = ((List) results).get(i);
                RegMLFace retItem = new RegMLFace();
                // Only public fields of the source item are visible here. A name with no matching
                // public field in RegMLFace throws NoSuchFieldException. That exception is logged
                // and skipped, so the remaining fields are still copied.
                for (Field field : item.getClass().getFields()) {
                    try {
                        // Landmarks get their own conversion into LandmarkPoint objects, not a direct
                        // field copy.
                        if (field.getName().equalsIgnoreCase("landmarks")) {
                            retItem.landmarks = RegFaceLandmark.parseLandmarks(field.get(item));
                        } else {
                            Field destField = RegMLFace.class.getField(field.getName());
                            destField.set(retItem, field.get(item));
                        }
                    } catch (IllegalAccessException | NoSuchFieldException e) {
                        Logger.log(e);
                    }
                }
                // Fields that were never copied keep their RegMLFace defaults (0 or null). border
                // and rotationAngleX are copied but not passed on, and the last three arguments
                // are always zero.
                parsed.add(new FaceResult(
                        retItem.trackingId,
                        retItem.coordinatePoint,
                        retItem.width,
                        retItem.height,
                        retItem.rotationAngleY,
                        retItem.rotationAngleZ,
                        retItem.landmarks,
                        0.0F,
                        0.0F,
                        0.0F
                ));
            }
        }

        return parsed;
    }

    @Override
    public boolean isUnavailable() {
        // Availability comes only from the loader's reflective released check on the same
        // instance.
        return reflectiveDetector.isDetectorReleased();
    }

    public HuaweiFaceDetectorAdapter() {
        // Loading happens here, so constructing the adapter throws NullPointerException when the
        // named class cannot be found.
        reflectiveDetector = new ReflectiveHuaweiLoader("com.ralnevio.huaweivision.HuaweiFaceDetector");
    }
}
