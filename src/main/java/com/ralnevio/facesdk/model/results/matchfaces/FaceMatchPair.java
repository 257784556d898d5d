/*
 * Describes a comparison between two MatchedFace entries, with the similarity score, the threshold
 * used and an optional error, all fixed at construction.
 */
package com.ralnevio.facesdk.model.results.matchfaces;

import com.ralnevio.facesdk.exception.FaceDetectionException;

/**
 * Data for a pair of matched faces including the similarity score.
 */
public final class FaceMatchPair {

    /** First face of the pair. */
    public final MatchedFace first;
    /** Second face of the pair. */
    public final MatchedFace second;
    /** Similarity score between the two faces. */
    public final Float score;
    /** Threshold value for the similarity score. */
    public final Float threshold;
    /** Error of this faces pair, or {@code null}. */
    public final FaceDetectionException error;

    public FaceMatchPair(MatchedFace first, MatchedFace second, FaceDetectionException error, Float score, Float threshold) {
        this.first = first;
        this.second = second;
        this.score = score;
        this.threshold = threshold;
        this.error = error;
    }

    public FaceDetectionException getError() {
        return error;
    }

    /** The first face on the pair. */
    public MatchedFace getFirst() {
        return first;
    }

    /** The threshold value for the similarity score. */
    public double getThreshold() {
        // Unboxes the Float, so a pair built with a null threshold throws NullPointerException
        // here; the float is widened to double on return.
        return threshold.floatValue();
    }

    /** The second face on the pair. */
    public MatchedFace getSecond() {
        return second;
    }

    /** The similarity score between the two faces. */
    public double getScore() {
        // Unboxes the Float the same way as getThreshold, so a null score throws here.
        // MatchResultFilter.filterPairs reaches this for every pair it checks.
        return score.floatValue();
    }
}
