/*
 * Uploads a recorded liveness video once recording ends. onVideoRecorded builds a service request
 * for the activity's session and this try id, and reads the video source's flag state and
 * encryption. It then runs a VideoUploadTask on its own thread. The upload's callback deletes the
 * local file when a result is delivered.
 */
package app.liveness;

import android.content.Intent;

import com.ralnevio.common.utils.Logger;
import com.ralnevio.common.video.VideoRecorder;
import com.ralnevio.facesdk.BaseCaptureActivity;
import com.ralnevio.facesdk.FaceSdk;
import com.ralnevio.facesdk.listener.ConnectionConfigurer;
import com.ralnevio.facesdk.service.FaceServiceRequest;
import com.ralnevio.facesdk.service.ServiceCallbacks;
import com.ralnevio.facesdk.service.VideoUploadTask;
import result.ResultWrapper;

import java.io.File;
import java.lang.ref.Reference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LivenessUploadCallback implements VideoRecorder.OnVideoRecordedListener {
    public final BaseCaptureActivity activity;
    public final int tryId;

    public LivenessUploadCallback(BaseCaptureActivity activity, int tryId) {
        this.activity = activity;
        this.tryId = tryId;
    }

    @Override
    public void onVideoRecorded(int resultCode, final String videoFilePath) {
        // The resultCode is not checked; only the file's existence decides whether the upload goes
        // ahead.
        final File videoFile = new File(videoFilePath);
        if (!videoFile.exists())
            return;

        Intent intent = activity.getIntent();
        String url = FaceSdk.getInstance().serviceUrl;
        // The serviceUrl extra from the launching intent takes precedence over the SDK's
        // configured URL whenever an intent is present.
        if (intent != null)
            url = intent.getStringExtra("serviceUrl");
        FaceServiceRequest.RequestBuilder builder = new FaceServiceRequest.RequestBuilder(url);
        Reference<ConnectionConfigurer> listenerRef = FaceSdk.getInstance().listenerRef;
        // The configurer may be absent, and get() can also return null if the referent was
        // cleared.
        if (listenerRef != null)
            builder.listener = listenerRef.get();
        FaceServiceRequest vRequest = new FaceServiceRequest(builder);

        final int flag = BaseCaptureActivity.getVideoSource(activity).getFlagState();
        final boolean isEncrypted = BaseCaptureActivity.getVideoSource(activity).isEncrypted();
        ServiceCallbacks.ServiceRequest serviceRequest = new ServiceCallbacks.ServiceRequest() {
            @Override
            public String getSessionId() {
                return activity.sessionId;
            }

            @Override
            public boolean isRetryable() {
                // Upload results are never retried; the file is deleted after the first result.
                return false;
            }

            @Override
            public int getTryId() {
                return tryId;
            }

            // Deletion does not look at the wrapper, so the video is removed whatever outcome is
            // delivered.
            @Override
            public void deliverResult(ResultWrapper wrapper) {
                //remove recorded file after uploading
                videoFile.delete();
            }
        };
        Logger.log("Start uploading liveness video with flag state: " + flag);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // Each recording gets a fresh single-thread executor, so uploads never run on the calling
        // thread; it is shut down once the upload is queued, so its thread ends after the upload.
        executorService.execute(new VideoUploadTask(vRequest, videoFilePath, flag, isEncrypted, serviceRequest));
        executorService.shutdown();
    }
}
