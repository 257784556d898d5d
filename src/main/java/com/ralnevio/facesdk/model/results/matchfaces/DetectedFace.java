/*
 * Describes one face found in an image: its index, an optional quality score, landmark points and
 * a bounding box, all fixed at construction. The bitmap field stays mutable; the constructor
 * leaves it null and callers may set it later.
 */
package com.ralnevio.facesdk.model.results.matchfaces;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

/**
 * Information about the face detected in an image.
 */
public final class DetectedFace {

    /** Bounding box of the face. */
    public final Rect boundingBox;
    /** Quality of the face image. */
    public final Double quality;
    /** Locations of facial landmarks. */
    public final List<Point> landmarks;
    /** Face index. */
    public final int index;
    /** Cropped face bitmap, or {@code null}. */
    public Bitmap bitmap;

    public DetectedFace(int index, Double quality, List<Point> landmarks, Rect boundingBox) {
        this.index = index;
        // Quality is a boxed Double and may be null, so unboxing it without a check throws
        // NullPointerException.
        this.quality = quality;
        this.landmarks = landmarks;
        this.boundingBox = boundingBox;
    }

    public int getIndex() {
        return index;
    }

    /** Bounding box of the face. */
    public Rect getBoundingBox() {
        return boundingBox;
    }

    public List<Point> getLandmarks() {
        return landmarks;
    }

    public Double getQuality() {
        return quality;
    }

    /** Cropped face image, or {@code null}. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
