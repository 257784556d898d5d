// Stand-in helper shared by the face-vision and face-service stand-ins (not part of the SDK): finds
// "the face" of an image as the bounding box of its bright region, so results follow the input.
package standin;

public final class BrightRegion {
    private BrightRegion() {
    }

    /**
     * Bounds {left, top, right, bottom} (right and bottom exclusive) of the pixels brighter than
     * the midpoint of the darkest and brightest luminance, or null when the image has no such
     * region (too little contrast).
     */
    public static int[] bounds(byte[] luma, int width, int height) {
        int min = 255, max = 0;
        for (int i = 0; i < width * height; i++) {
            int v = luma[i] & 0xFF;
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        if (max - min < 48) {
            return null;
        }
        int threshold = (min + max) / 2;
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((luma[y * width + x] & 0xFF) > threshold) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        return new int[]{left, top, right + 1, bottom + 1};
    }
}
