/*
 * Immutable holder of one frame's NV21 bytes with its width, height and rotation. The array is
 * stored as given, so later writes to it show through.
 */
package image;

/**
 * One camera frame: NV21 bytes with their size and rotation.
 */
public final class ImageData {
    public final int width;
    public final int height;
    public final int rotation;
    public final byte[] data;

    public ImageData(int width, int height, int rotation, byte[] data) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.data = data;
    }
}
