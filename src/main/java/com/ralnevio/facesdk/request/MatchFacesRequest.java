/*
 * Bundles the samples to compare with optional extra JSON parameters and a flag for returning
 * processed images. MatchFacesTask passes the whole object to RequestJsonBuilder and later to
 * MatchResponseParser.
 */
package com.ralnevio.facesdk.request;

import com.ralnevio.facesdk.model.FaceSample;

import java.util.List;

import org.json.JSONObject;

/**
 * Data for a match faces request: samples, extra data and whether to include samples.
 */
public final class MatchFacesRequest {

    /** An object containing parameters for using in requests. */
    public JSONObject extraData;
    /** Defines whether to send all processed images back in the response. */
    public boolean includeSamples;
    /** The threshold value between 0 and 1. */
    @Deprecated
    public float threshold = 0.75F;
    /** An array of images for which match is executed. */
    public final List<FaceSample> samples;

    public MatchFacesRequest(List<FaceSample> images) {
        // The list is stored as given, without copying, so later changes the caller makes to it
        // are seen by this request.
        this.samples = images;
    }

    public JSONObject getExtraData() {
        return extraData;
    }

    public List<FaceSample> getSamples() {
        return samples;
    }

    /**
     * Returns the deprecated field, which defaults to 0.75 and has no setter in this class.
     */
    public float getThreshold() {
        return threshold;
    }

    public boolean isIncludeSamples() {
        return includeSamples;
    }

    public void setExtraData(JSONObject jsonObject) {
        extraData = jsonObject;
    }

    public void setIncludeSamples(boolean include) {
        includeSamples = include;
    }
}
