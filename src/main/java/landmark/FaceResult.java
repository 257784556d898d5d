/*
 * Immutable record of one detected face: tracking id, top-left position, width and height, and the
 * Y and Z Euler angles of the head. The PointF passed in is stored as the same object, so later
 * changes to it show through.
 */
package landmark;

import android.graphics.PointF;

import java.util.List;

/**
 * One detected face: tracking id, top-left position, size and head angles.
 */
public final class FaceResult {
    public final int id;
    public final PointF position;
    public final float width;
    public final float height;
    public final float eulerY;
    public final float eulerZ;

    public FaceResult(int id, PointF position, float width, float height, float eulerY, float eulerZ,
                      List<LandmarkPoint> landmarks, float leftEyeOpen, float rightEyeOpen, float smiling) {
        this.id = id;
        this.position = position;
        this.width = width;
        this.height = height;
        this.eulerY = eulerY;
        this.eulerZ = eulerZ;
    }
}
