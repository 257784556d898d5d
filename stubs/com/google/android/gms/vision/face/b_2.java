// Stand-in for Google Play services vision's Face (com.google.android.gms.vision.face.b_2), which
// these machines lack: a face found by the stand-in detector c_2. Only the members the SDK's
// face/vision/*.java call.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

import java.util.List;

public final class b_2 {
    private final int id;
    private final PointF position;
    private final float width;
    private final float height;
    private final List<Landmark> landmarks;

    b_2(int id, PointF position, float width, float height, List<Landmark> landmarks) {
        this.id = id;
        this.position = position;
        this.width = width;
        this.height = height;
        this.landmarks = landmarks;
    }

    /** Tracking id. */
    public int d() {
        return id;
    }

    /** Top-left corner of the face box. */
    public PointF i() {
        return position;
    }

    public float j() {
        return width;
    }

    public float c() {
        return height;
    }

    /** Euler Y and Z: the stand-in does not estimate the head pose, so 0. */
    public float a() {
        return 0f;
    }

    public float b() {
        return 0f;
    }

    public List<Landmark> h() {
        return landmarks;
    }

    /** Left eye open, right eye open and smiling probabilities: not computed (-1). */
    public float e() {
        return -1f;
    }

    public float f() {
        return -1f;
    }

    public float g() {
        return -1f;
    }
}
