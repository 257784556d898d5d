/*
 * Links one side of a FaceMatchPair back to its origin: the detected face data, the face index,
 * the source FaceSample and an optional group id, all set once in the constructor.
 */
package com.ralnevio.facesdk.model.results.matchfaces;

import com.ralnevio.facesdk.model.FaceSample;

/**
 * Per-face result inside {@link FaceMatchPair#getFirst()} / {@link FaceMatchPair#getSecond()}.
 * Identifies a face by source sample, group index, and face index.
 */
public final class MatchedFace {

    /** Found face information. */
    public final DetectedFace face;
    /** Index of the face. */
    public final int index;
    /** Sample the face belongs to. */
    public final FaceSample sample;
    /** Optional group id for the returned face. */
    public final Integer groupId;

    public MatchedFace(int index, FaceSample sample, Integer groupId, DetectedFace face) {
        this.index = index;
        this.sample = sample;
        // groupId is a boxed Integer and may be null, so callers comparing it need a null check
        // before unboxing.
        this.groupId = groupId;
        this.face = face;
    }

    /** The detected face as {@link DetectedFace}. */
    public DetectedFace getFace() {
        return face;
    }

    public Integer getGroupId() {
        return groupId;
    }

    /** Index of the face. */
    public int getIndex() {
        return index;
    }

    /** The {@link FaceSample} of this face. */
    public FaceSample getSample() {
        return sample;
    }
}
