/*
 * Groups the faces detected on one input sample under that sample and its index. The faces list is
 * created empty in the constructor and getFaces returns that same list, so callers can add to it.
 * A per-sample error may be set afterwards.
 */
package com.ralnevio.facesdk.model.results.matchfaces;

import com.ralnevio.facesdk.exception.FaceDetectionException;
import com.ralnevio.facesdk.model.FaceSample;

import java.util.ArrayList;
import java.util.List;

/**
 * Result for an uploaded sample, containing the faces found on it.
 */
public final class FaceMatchGroup {

    /** Related source sample. */
    public final FaceSample sample;
    /** Faces found on the sample. */
    public final List<DetectedFace> faces;
    /** Index of the sample. */
    public final int index;
    /** Error of this sample, or {@code null}. */
    public FaceDetectionException error;

    public FaceMatchGroup(int index, FaceSample sample) {
        this.index = index;
        this.sample = sample;
        // The list is never null, so code iterating a group with no faces needs no null check.
        faces = new ArrayList<>();
    }

    public FaceDetectionException getError() {
        return error;
    }

    /** Faces found on {@link #getSample()}. */
    public List<DetectedFace> getFaces() {
        return faces;
    }

    public FaceSample getSample() {
        return sample;
    }

    public int getIndex() {
        return index;
    }
}
