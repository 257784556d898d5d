/*
 * Wraps a bitmap as an input sample for matching, tagging it with its source type, an enabled flag
 * and a random UUID. Because the UUID is created in the constructor, two samples built from the
 * same bitmap still get different ids. toBase64 turns the bitmap into a compressed base64 string.
 */
package com.ralnevio.facesdk.model;

import android.graphics.Bitmap;
import android.util.Base64;

import com.ralnevio.facesdk.enums.ImageSource;

import imaging.ImageUtils;

import java.util.UUID;

/**
 * A face image passed into {@link com.ralnevio.facesdk.request.MatchFacesRequest}. Holds the source
 * bitmap, the {@link ImageSource} the bitmap came from, and an enabled flag.
 * <p>
 * The {@code uuid} is generated on construction.
 */
public final class FaceSample {

    /** Source bitmap. */
    public final Bitmap bitmap;
    /** Auto-generated UUID identifying this sample. */
    public final String uuid;
    /** Source type of the image. */
    public final ImageSource type;
    /** Enabled flag of the sample. */
    public final boolean enabled;

    /**
     * Base64 representation of the sample image.
     *
     * @return a string with base64 representation of the sample image
     */
    public String toBase64() {
        // Compresses at quality 100 through ImageUtils; the bytes are rebuilt on every call and
        // nothing is cached.
        byte[] data = ImageUtils.compress(bitmap, 100);
        // NO_WRAP keeps the output on one line with no inserted line breaks.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public FaceSample(Bitmap bitmap, ImageSource type, boolean enabled) {
        this.bitmap = bitmap;
        this.type = type;
        this.enabled = enabled;
        this.uuid = UUID.randomUUID().toString();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getUuid() {
        return uuid;
    }

    public ImageSource getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
