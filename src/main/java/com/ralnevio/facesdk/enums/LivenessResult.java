package com.ralnevio.facesdk.enums;

/**
 * Outcome of a liveness check; UNKNOWN means no result was set.
 */
public enum LivenessResult {
    /**
     * Face passed check
     */
    PASSED,

    /**
     * Value was not set
     */
    UNKNOWN
}
