/*
 * Holds a bitmap together with the ImageSource it came from and an optional label, all fixed at
 * construction. The two-argument constructor passes to the three-argument one with a null label.
 */
package com.ralnevio.facesdk.model;

import android.graphics.Bitmap;

import com.ralnevio.facesdk.enums.ImageSource;

/**
 * A bitmap together with its source type and an optional label.
 */
public final class FaceImage {

    /** Source type of this image. */
    public final ImageSource type;
    /** Optional label; {@code null} when not given. */
    public final String label;
    /** Image bitmap. */
    public final Bitmap bitmap;

    public FaceImage(ImageSource source, Bitmap bitmap) {
        // Fields are assigned in one place only, and the label ends up null.
        this(source, null, bitmap);
    }

    public FaceImage(ImageSource source, String label, Bitmap bitmap) {
        this.type = source;
        this.label = label;
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ImageSource getType() {
        return type;
    }
}
