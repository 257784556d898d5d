/*
 * Holds one camera frame's bytes together with size, orientation mode, mirror flag, target color
 * format and timestamp, and turns it into encoder input on demand. getFrameBytes first rotates
 * and/or mirrors the bytes according to the mode, then repacks them into the requested YUV420
 * layout. The timestamp is read by the encoder as the frame's duration.
 */
package com.ralnevio.common.video;

import android.graphics.ImageFormat;
import android.media.MediaCodecInfo;

import com.ralnevio.common.utils.ImageTransform;
import com.ralnevio.common.utils.YuvConverter;

public class VideoFrame {

    private byte[] frameData;
    private long timestamp;
    private int mode;
    private boolean mirrored;
    private int width;
    private int height;
    private int format;

    public VideoFrame() {
    }

    public VideoFrame(byte[] frameData, long timestamp, int mode, boolean mirrored, int width, int height, int format) {
        this.frameData = frameData;
        this.timestamp = timestamp;
        this.mode = mode;
        this.mirrored = mirrored;
        this.width = width;
        this.height = height;
        this.format = format;
    }

    // Rotates/mirrors the frame according to the mode, then converts it to the encoder's color format.
    public byte[] getFrameBytes() {
        byte[] im = frameData;
        // Mode 0 rotates, mode 1 uses the plain rotate transform, mode 2 only mirrors, and any
        // other mode leaves the bytes as they are.
        switch (mode) {
            case 0:
                if (mirrored) {
                    im = ImageTransform.rotateMirrored(im, getWidth(), getHeight());
                    // Mirroring after the rotation passes height and width swapped, matching the
                    // rotated image's dimensions.
                    ImageTransform.mirror(im, getHeight(), getWidth());
                } else {
                    im = ImageTransform.rotateClockwise(im, getWidth(), getHeight());
                }
                break;
            case 1:
                im = ImageTransform.rotate(im, getWidth(), getHeight());
                if (mirrored) {
                    ImageTransform.mirror(im, getWidth(), getHeight());
                }
                break;
            case 2:
                if (mirrored) {
                    ImageTransform.mirror(im, getWidth(), getHeight());
                }
                break;
        }
        // NV21 uses 12 bits per pixel, so a 640 by 480 frame needs 640 * 480 * 12 / 8 = 460800
        // bytes; rotation swaps width and height but keeps this product.
        int len = width * height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
        final byte[] planar = new byte[len];
        if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            YuvConverter.toSemiPlanar(im, planar, width, height);
        } else if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            YuvConverter.toPlanar(im, planar, width, height);
        } else if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible
                || format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar) {
            // Flexible and PackedPlanar get the semi-planar layout.
            YuvConverter.toSemiPlanar(im, planar, width, height);
        } else {
            // For any other format the transformed bytes are returned without conversion.
            return im;
        }
        return planar;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setFrameData(byte[] frameData) {
        this.frameData = frameData;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTimestamp(Long timestamp) {
        // A null timestamp becomes 0, which the encoder turns into a default one-frame duration.
        this.timestamp = timestamp == null ? 0 : timestamp;
    }
}
