// Stand-in for Google Play services vision's FaceDetector (com.google.android.gms.vision.face.FaceDetector)
// and its builder, which these machines lack. It finds at most one face: the bounding box of the
// bright region of the frame's luminance plane (standin.BrightRegion), turned upright by the
// frame's rotation, so results follow the input. Only the members the SDK's face/vision/*.java call.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.SparseArray;


import java.util.ArrayList;
import java.util.List;

import standin.BrightRegion;

public final class FaceDetector {
    private final float minFaceSize;
    private final boolean landmarks;
    private boolean released;
    private int trackingId;
    private boolean tracked;

    private FaceDetector(Builder builder) {
        this.minFaceSize = builder.minFaceSize;
        this.landmarks = builder.landmarkType == 1;
    }

    /** Operational until released. */
    public boolean isOperational() {
        // True until release; Play services reports false while its native detector is not yet
        // downloaded.
        return !released;
    }

    /** Release. */
    public void release() {
        released = true;
    }

    /**
     * Detects the face of the frame, keyed by its tracking id; the id stays the same while the face
     * is found in consecutive frames.
     */
    public SparseArray<Face> detect(com.google.android.gms.vision.Frame frame) {
        SparseArray<Face> faces = new SparseArray<>();
        int w = frame.width, h = frame.height;
        // At most one face per frame, while Play services can return several.
        int[] box = BrightRegion.bounds(luma(frame), w, h);
        if (box == null || box[2] - box[0] < minFaceSize * w) {
            tracked = false;
            return faces;
        }
        if (!tracked) {
            trackingId++;
            tracked = true;
        }
        // turn the box clockwise by the frame's quarter turns
        for (int r = 0; r < (frame.rotation & 3); r++) {
            box = new int[]{h - box[3], box[0], h - box[1], box[2]};
            int t = w;
            w = h;
            h = t;
        }
        float left = box[0], top = box[1], width = box[2] - box[0], height = box[3] - box[1];
        List<Landmark> points = new ArrayList<>();
        if (landmarks) {
            points.add(new Landmark(new PointF(left + width * 0.3f, top + height * 0.4f), 4));
            points.add(new Landmark(new PointF(left + width * 0.7f, top + height * 0.4f), 10));
            points.add(new Landmark(new PointF(left + width * 0.5f, top + height * 0.6f), 6));
            points.add(new Landmark(new PointF(left + width * 0.5f, top + height * 0.8f), 0));
        }
        faces.put(trackingId, new Face(trackingId, new PointF(left, top), width, height, points));
        return faces;
    }

    /** The luminance plane: the first width*height bytes of an NV21 buffer, or the bitmap's luma. */
    private static byte[] luma(com.google.android.gms.vision.Frame frame) {
        byte[] y = new byte[frame.width * frame.height];
        if (frame.bitmap == null) {
            for (int i = 0; i < y.length; i++) {
                y[i] = frame.buffer.get(i);
            }
            return y;
        }
        int[] pixels = new int[y.length];
        frame.bitmap.getPixels(pixels, 0, frame.width, 0, 0, frame.width, frame.height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            y[i] = (byte) ((299 * Color.red(p) + 587 * Color.green(p) + 114 * Color.blue(p)) / 1000);
        }
        return y;
    }

    public static final class Builder {
        private float minFaceSize = 0.1f;
        private int landmarkType;

        public Builder(Context context) {
        }

        /** Smallest face, as a share of the frame width. */
        public Builder setMinFaceSize(float proportionalMinFaceSize) {
            minFaceSize = proportionalMinFaceSize;
            return this;
        }

        /** Tracking: faces are always tracked here. */
        public Builder setTrackingEnabled(boolean tracking) {
            // The flag is ignored and ids always follow the face, unlike Play services, which
            // honours it.
            return this;
        }

        /** Landmark type: 1 gives the eye, nose and mouth landmarks (estimated from the box). */
        public Builder setLandmarkType(int landmarkType) {
            this.landmarkType = landmarkType;
            return this;
        }

        /** Classification type: not computed. */
        public Builder setClassificationType(int classificationType) {
            // Ignored, so eye and smile probabilities stay -1; Play services fills them for
            // ALL_CLASSIFICATIONS.
            return this;
        }

        /** Mode: one mode here. */
        public Builder setMode(int mode) {
            // Ignored; Play services chooses between fast and accurate detection.
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector(this);
        }
    }
}
