/*
 * Splits a list of face pairs into matched and unmatched by comparing each score against one
 * threshold. Both getters run filterPairs over the shared list and build a new list on every call.
 */
package com.ralnevio.facesdk.model.results.matchfaces;

import java.util.ArrayList;
import java.util.List;

/**
 * Compare policy for the returned pairs.
 * Higher the threshold - more strict the check is.
 */
public final class MatchResultFilter {

    /** List of all returned pairs. */
    public final List<FaceMatchPair> pairs;
    /** The threshold value. */
    public final double threshold;

    public MatchResultFilter(List<FaceMatchPair> pairs, double threshold) {
        this.pairs = pairs;
        this.threshold = threshold;
    }

    public final List<FaceMatchPair> filterPairs(boolean matched) {
        List<FaceMatchPair> result = new ArrayList<>();
        for (FaceMatchPair pair : pairs) {
            double score = pair.getScore();
            // A pair counts as matched only when its score reaches the threshold and it has no
            // error. The unmatched test is the exact negation, so every pair lands in exactly one
            // list. With threshold 0.75, a score of 0.75 and no error is matched, while a score of
            // 0.9 with an error is unmatched.
            boolean filter = matched ? score >= threshold && pair.getError() == null : score < threshold || pair.getError() != null;
            if (filter) {
                result.add(pair);
            }
        }
        return result;
    }

    public List<FaceMatchPair> getMatchedPairs() {
        return filterPairs(true);
    }

    public List<FaceMatchPair> getUnmatchedPairs() {
        return filterPairs(false);
    }
}
