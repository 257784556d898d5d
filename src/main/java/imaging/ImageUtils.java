/*
 * Turns NV21 camera frames into ARGB bitmaps, rotated when asked, and offers scaling and JPEG
 * encoding of bitmaps. decode behaves exactly like convertFrame.
 */
package imaging;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

public final class ImageUtils {
    private ImageUtils() {
    }

    /** An NV21 camera frame as a bitmap, turned clockwise by rotation degrees. */
    public static Bitmap convertFrame(byte[] nv21, int width, int height, int rotation) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Each 2×2 block of pixels shares one V/U pair, found at chroma row y/2 and at
                // column x rounded down to even. For example, with width 4 and height 4, pixel (3,
                // 3) reads V at index 22 and U at index 23.
                int uv = width * height + (y / 2) * width + (x & ~1);
                int l = nv21[y * width + x] & 0xFF;
                int v = (nv21[uv] & 0xFF) - 128;
                int u = (nv21[uv + 1] & 0xFF) - 128;
                // Each channel is rounded and clamped, then packed with full alpha in the order
                // red, green, blue.
                argb[y * width + x] = 0xFF000000 | clamp(l + 1.402f * v) << 16
                        | clamp(l - 0.344f * u - 0.714f * v) << 8 | clamp(l + 1.772f * u);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        if (rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // A new bitmap is returned with filtering on. For 90 or 270 degrees its width and height
        // are swapped.
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int clamp(float value) {
        // For example, 300.4 gives 255, -3.2 gives 0 and 127.5 gives 128.
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    public static Bitmap decode(byte[] nv21, int width, int height, int rotation) {
        return convertFrame(nv21, width, height, rotation);
    }

    public static Bitmap scale(Bitmap bitmap, float scale) {
        // Each side is rounded separately. For example, a 100 × 50 bitmap at scale 0.333 becomes
        // 33 × 17.
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    /** JPEG bytes of the bitmap. */
    public static byte[] compress(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // quality is the JPEG level from 0 to 100 passed to Bitmap.compress, and the bitmap itself
        // is left unchanged.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
