/*
 * Both conversions copy the luminance plane unchanged and only rearrange the interleaved V/U
 * chroma bytes that follow it. The output must hold at least width × height × 3 / 2 bytes, and
 * both dimensions are assumed even.
 */
package com.ralnevio.common.utils;

/**
 * Converts NV21 frames to the YUV 4:2:0 layouts that video encoders take.
 */
public final class YuvConverter {
    private YuvConverter() {
    }

    /** NV21 to semi-planar NV12: the same luminance plane, then U/V pairs instead of V/U. */
    public static void toSemiPlanar(byte[] nv21, byte[] out, int width, int height) {
        int frame = width * height;
        System.arraycopy(nv21, 0, out, 0, frame);
        // The loop steps over whole pairs. With a 4×2 frame, for example, frame is 8, and the
        // pairs at indices 8 and 10 are swapped.
        for (int i = frame; i + 1 < frame + frame / 2; i += 2) {
            out[i] = nv21[i + 1];
            out[i + 1] = nv21[i];
        }
    }

    /** NV21 to planar I420: the luminance plane, then the U plane, then the V plane. */
    public static void toPlanar(byte[] nv21, byte[] out, int width, int height) {
        int frame = width * height;
        int quarter = frame / 4;
        System.arraycopy(nv21, 0, out, 0, frame);
        for (int i = 0; i < quarter; i++) {
            // NV21 stores V at even chroma offsets and U at odd ones, so the odd bytes fill the U
            // plane.
            out[frame + i] = nv21[frame + 2 * i + 1];
            out[frame + quarter + i] = nv21[frame + 2 * i];
        }
    }
}
