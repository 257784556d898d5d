// Stand-in for Google Play services vision's face landmark (which these machines lack): a point of
// the face and its type (4 left eye, 10 right eye, 6 nose base, 0 bottom of the mouth).
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public final class Landmark {
    private final PointF position;
    private final int type;

    Landmark(PointF position, int type) {
        this.position = position;
        this.type = type;
    }

    public PointF getPosition() {
        return position;
    }

    /**
     * Only 0, 4, 6, 10 occur; Play services has more.
     */
    public int getType() {
        return type;
    }
}
