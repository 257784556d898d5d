package com.ralnevio.facesdk.service;

import com.ralnevio.facesdk.listener.ConnectionConfigurer;

public class LivenessService extends BaseFaceService {

    public final String token;
    public boolean verbose;
    public ConnectionConfigurer listener;

    public LivenessService(String token, boolean verbose) {
        this.token = token;
        this.verbose = verbose;
    }

    @Override
    public MatchExecutor createMatchExecutor() {
        MatchFacesTask.MatchFacesOptions options = new MatchFacesTask.MatchFacesOptions(token, verbose);
        if (listener != null) {
            options.listener = listener;
        }
        return new MatchFacesTask(options);
    }

    @Override
    public LivenessExecutor createLivenessExecutor() {
        LivenessTask.LivenessOptions options = new LivenessTask.LivenessOptions(token, verbose);
        if (listener != null) {
            options.listener = listener;
        }
        return new LivenessTask(options);
    }
}
