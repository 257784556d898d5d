/*
 * A concrete BaseFaceService that builds network executors against one base URL. Each call creates
 * a fresh MatchFacesTask or LivenessTask with the current url, the verbose flag and, when set, the
 * ConnectionConfigurer.
 */
package com.ralnevio.facesdk.service;

import com.ralnevio.facesdk.listener.ConnectionConfigurer;

public class LivenessService extends BaseFaceService {

    public final String url;
    public boolean verbose;
    public ConnectionConfigurer listener;

    public LivenessService(String url, boolean verbose) {
        this.url = url;
        this.verbose = verbose;
    }

    @Override
    public MatchExecutor createMatchExecutor() {
        MatchFacesTask.MatchFacesOptions options = new MatchFacesTask.MatchFacesOptions(url, verbose);
        // The listener is read each time an executor is created, so setting it later affects only
        // calls started afterwards.
        if (listener != null) {
            options.listener = listener;
        }
        return new MatchFacesTask(options);
    }

    @Override
    public LivenessExecutor createLivenessExecutor() {
        LivenessTask.LivenessOptions options = new LivenessTask.LivenessOptions(url, verbose);
        if (listener != null) {
            options.listener = listener;
        }
        return new LivenessTask(options);
    }
}
