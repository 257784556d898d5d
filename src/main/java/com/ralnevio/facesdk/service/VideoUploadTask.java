/*
 * When run, uploads a recorded liveness video file to the server, tagged by the reason the
 * recording ended, and then deletes the file. It uses the url and send of the supplied
 * FaceServiceRequest and takes the session id and try number from the ServiceRequest.
 */
package com.ralnevio.facesdk.service;

import com.ralnevio.common.utils.FileHelper;
import com.ralnevio.common.utils.Logger;

import api.ServiceResponse;

import java.io.File;
import java.util.Collections;

public class VideoUploadTask implements Runnable {

    public final int endReason;
    public final FaceServiceRequest service;
    public final String path;
    public final ServiceCallbacks.ServiceRequest request;
    public final boolean rawTag;

    public VideoUploadTask(FaceServiceRequest service, String path, int endReason, boolean rawTag, ServiceCallbacks.ServiceRequest request) {
        this.service = service;
        this.path = path;
        this.endReason = endReason;
        this.rawTag = rawTag;
        this.request = request;
    }

    @Override
    public void run() {
        File file = new File(path);
        if (!file.exists()) {
            // A missing file ends the task silently: nothing is sent and nothing is reported.
            return;
        }
        String videoType;
        // End reasons 0 to 3 map to fixed tags and any other value to unknown; reason 2 with
        // rawTag false yields liveness_timeout.
        switch (this.endReason) {
            case 2:
                videoType = "timeout";
                break;
            case 1:
                videoType = "aborted";
                break;
            case 3:
                videoType = "inactive";
                break;
            case 0:
                videoType = "default";
                break;
            default:
                videoType = "unknown";
                break;
        }
        if (!rawTag) {
            videoType = "liveness_" + videoType;
        }
        String urlWithTag = String.format("%s%s?tag=%s&id=%s&try_id=%s", this.service.url, "/api/liveness", videoType, request.getSessionId(), request.getTryId());
        // The whole file is read into memory and sent as a single video/mp4 body.
        ServiceResponse response = this.service.send(urlWithTag, Collections.singletonMap("Content-Type", "video/mp4"), FileHelper.readBytes(path));
        Logger.debug(String.format("Liveness video has been uploaded, response: %s | error: %s", response.json, response.error != null ? response.error.getMessage() : "null"));
        // The file is deleted whatever the upload's outcome; a failed upload is only logged, and
        // the result of delete is ignored.
        file.delete();
    }
}
