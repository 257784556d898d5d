/*
 * Holds a landmark's position and integer type, and converts a list of Play services vision
 * Landmarks into these points, keeping their order.
 */
package landmark;

import android.graphics.PointF;

import com.google.android.gms.vision.face.Landmark;

import java.util.ArrayList;
import java.util.List;

public class LandmarkPoint {

    public final PointF point;
    public final int type;

    public LandmarkPoint(PointF point, int type) {
        this.point = point;
        this.type = type;
    }

    /**
     * A null list throws NullPointerException when the for-each loop reads it.
     */
    public static List<LandmarkPoint> fromLandmarks(List<Landmark> landmarks) {
        List<LandmarkPoint> points = new ArrayList<>();

        for (Landmark landmark : landmarks) {
            points.add(new LandmarkPoint(landmark.getPosition(), landmark.getType()));
        }

        return points;
    }
}
