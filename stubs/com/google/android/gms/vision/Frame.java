// Stand-in for Google Play services vision's Frame (com.google.android.gms.vision.Frame) and its
// builder, which these machines lack: holds a bitmap, or an image buffer with its size, format and
// rotation. Only the members the SDK's face/vision/*.java call (plus what the stand-in detector reads).
package com.google.android.gms.vision;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public final class Frame {
    public Bitmap bitmap;
    public ByteBuffer buffer;
    public int width;
    public int height;
    public int format;
    /** Quarter turns clockwise that make the image upright (0 to 3). */
    public int rotation;

    private Frame() {
    }

    public static final class Builder {
        private final Frame frame = new Frame();

        /** A bitmap frame. */
        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            frame.width = bitmap.getWidth();
            frame.height = bitmap.getHeight();
            return this;
        }

        /** A buffer frame: the image data, its width, height and format (17: NV21). */
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            frame.buffer = data;
            frame.width = width;
            frame.height = height;
            // Any format is kept; Play services rejects all but NV16, NV21 and YV12.
            frame.format = format;
            return this;
        }

        /** The rotation, in quarter turns. */
        public Builder setRotation(int rotation) {
            frame.rotation = rotation;
            return this;
        }

        /**
         * Builds even with no bitmap or data; Play services throws IllegalStateException then.
         */
        public Frame build() {
            return frame;
        }
    }
}
