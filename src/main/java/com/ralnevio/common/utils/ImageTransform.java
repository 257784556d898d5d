/*
 * Static NV21 transforms: three of them return a new array the size of the input, while mirror
 * works in place. Luma and chroma are handled in separate loops, with chroma moved as V/U pairs so
 * their order is kept. Every index assumes an even width and height.
 */
package com.ralnevio.common.utils;

/**
 * Rotations and mirroring of NV21 frames (a width x height luminance plane followed by
 * interleaved V/U pairs for every 2x2 block).
 */
public final class ImageTransform {
    private ImageTransform() {
    }

    /** Rotates by 90 degrees clockwise; the result is height x width. */
    public static byte[] rotateClockwise(byte[] nv21, int width, int height) {
        byte[] out = new byte[nv21.length];
        int i = 0;
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                // Output rows are input columns read bottom-up: for width 4 and height 2, out[0]
                // is pixel (0,1) and out[1] is pixel (0,0).
                out[i++] = nv21[y * width + x];
            }
        }
        int frame = width * height;
        for (int x = 0; x < width; x += 2) {
            for (int y = height / 2 - 1; y >= 0; y--) {
                // Each column of chroma pairs is read from the bottom chroma row up, matching the
                // luma order at half height.
                out[i++] = nv21[frame + y * width + x];
                out[i++] = nv21[frame + y * width + x + 1];
            }
        }
        return out;
    }

    /** Rotates by 90 degrees counter-clockwise, as a front camera frame needs; the result is height x width. */
    public static byte[] rotateMirrored(byte[] nv21, int width, int height) {
        byte[] out = new byte[nv21.length];
        int i = 0;
        for (int x = width - 1; x >= 0; x--) {
            for (int y = 0; y < height; y++) {
                // Columns are taken right to left, each read top-down: for width 4 and height 2,
                // out[0] is pixel (3,0).
                out[i++] = nv21[y * width + x];
            }
        }
        int frame = width * height;
        for (int x = width - 2; x >= 0; x -= 2) {
            for (int y = 0; y < height / 2; y++) {
                out[i++] = nv21[frame + y * width + x];
                out[i++] = nv21[frame + y * width + x + 1];
            }
        }
        return out;
    }

    /** Rotates by 180 degrees; the size stays width x height. */
    public static byte[] rotate(byte[] nv21, int width, int height) {
        byte[] out = new byte[nv21.length];
        int frame = width * height;
        for (int i = 0; i < frame; i++) {
            out[i] = nv21[frame - 1 - i];
        }
        for (int i = frame; i < nv21.length; i += 2) {
            // The order of the pairs is reversed but V stays before U: the first output pair comes
            // from index length-2.
            int from = nv21.length - (i - frame) - 2;
            out[i] = nv21[from];
            out[i + 1] = nv21[from + 1];
        }
        return out;
    }

    /** Mirrors left to right in place. */
    public static void mirror(byte[] nv21, int width, int height) {
        for (int y = 0; y < height; y++) {
            // l and r meet in the middle; for an odd width the centre pixel stays where it is.
            for (int l = y * width, r = l + width - 1; l < r; l++, r--) {
                byte t = nv21[l];
                nv21[l] = nv21[r];
                nv21[r] = t;
            }
        }
        int frame = width * height;
        for (int y = 0; y < height / 2; y++) {
            // r starts on the last pair of the row, so V/U pairs swap as whole units.
            for (int l = frame + y * width, r = l + width - 2; l < r; l += 2, r -= 2) {
                byte v = nv21[l];
                byte u = nv21[l + 1];
                nv21[l] = nv21[r];
                nv21[l + 1] = nv21[r + 1];
                nv21[r] = v;
                nv21[r + 1] = u;
            }
        }
    }
}
