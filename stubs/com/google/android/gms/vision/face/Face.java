// Stand-in for Google Play services vision's Face (com.google.android.gms.vision.face.Face), which
// these machines lack: a face found by the stand-in detector FaceDetector. Only the members the SDK's
// face/vision/*.java call.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

import java.util.List;

public final class Face {
    private final int id;
    private final PointF position;
    private final float width;
    private final float height;
    private final List<Landmark> landmarks;

    Face(int id, PointF position, float width, float height, List<Landmark> landmarks) {
        this.id = id;
        this.position = position;
        this.width = width;
        this.height = height;
        this.landmarks = landmarks;
    }

    /** Tracking id. */
    public int getId() {
        return id;
    }

    /** Top-left corner of the face box. */
    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** Euler Y and Z: the stand-in does not estimate the head pose, so 0. */
    public float getEulerY() {
        // Always 0, where Play services estimates the head angles.
        return 0f;
    }

    public float getEulerZ() {
        return 0f;
    }

    public List<Landmark> getLandmarks() {
        return landmarks;
    }

    /** Left eye open, right eye open and smiling probabilities: not computed (-1). */
    public float getIsLeftEyeOpenProbability() {
        // Always -1; Play services gives -1 only when classification is not enabled.
        return -1f;
    }

    public float getIsRightEyeOpenProbability() {
        return -1f;
    }

    public float getIsSmilingProbability() {
        return -1f;
    }
}
