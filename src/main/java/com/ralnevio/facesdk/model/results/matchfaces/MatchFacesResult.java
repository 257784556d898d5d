/*
 * Holds the groups of detected faces, the pairs compared between them, and a request-level error.
 * Both constructors attach a MatchResultFilter over the same pairs list with a fixed 0.75
 * threshold.
 */
package com.ralnevio.facesdk.model.results.matchfaces;

import com.ralnevio.facesdk.exception.FaceDetectionException;

import java.util.ArrayList;
import java.util.List;

/**
 * Results from matching for the set of processed images. Provides two main type of data:
 * groups and pairs.
 */
public final class MatchFacesResult {

    /** Processed images grouped by their source sample. */
    public final List<FaceMatchGroup> groups;
    /** All matched pairs with similarity scores. */
    public final List<FaceMatchPair> pairs;
    /** Set if the whole request failed; group-level errors are nested in {@link FaceMatchGroup#getError()}. */
    public FaceDetectionException error;
    /** Threshold filter. */
    public final MatchResultFilter filter;

    public MatchFacesResult() {
        // The no-argument constructor yields empty lists; MatchFacesTask uses it to return a
        // result that carries only an error.
        groups = new ArrayList<>();
        pairs = new ArrayList<>();
        // The filter keeps a reference to this pairs list, not a copy, so pairs added later are
        // still seen by getMatchedPairs and getUnmatchedPairs.
        filter = new MatchResultFilter(this.pairs, 0.75);
    }

    public MatchFacesResult(List<FaceMatchGroup> groups, List<FaceMatchPair> pairs, FaceDetectionException error) {
        this.groups = groups;
        this.pairs = pairs;
        this.error = error;
        filter = new MatchResultFilter(this.pairs, 0.75);
    }

    public List<FaceMatchGroup> getGroups() {
        return groups;
    }

    public FaceDetectionException getError() {
        return error;
    }

    /** All {@link FaceMatchPair face pairs}. */
    public List<FaceMatchPair> getPairs() {
        return pairs;
    }
}
