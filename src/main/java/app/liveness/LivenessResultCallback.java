/*
 * Service callback for one liveness check of a capture activity. It supplies the activity's
 * session and try ids, and isRetryable reports the recordVideo flag given at construction. In
 * deliverResult it decides whether to show a retry screen with hint texts or report the final
 * result.
 */
package app.liveness;

import com.ralnevio.common.utils.Logger;
import com.ralnevio.facesdk.R;
import com.ralnevio.facesdk.LivenessCaptureActivity;
import com.ralnevio.facesdk.enums.FaceSessionError;
import com.ralnevio.facesdk.enums.LivenessResult;
import com.ralnevio.facesdk.exception.FaceQualityException;
import com.ralnevio.facesdk.service.ServiceCallbacks;
import result.ResultWrapper;

public class LivenessResultCallback implements ServiceCallbacks.ServiceRequest {
    public final LivenessCaptureActivity activity;
    public final boolean recordVideo;

    public LivenessResultCallback(LivenessCaptureActivity activity, boolean recordVideo) {
        this.activity = activity;
        this.recordVideo = recordVideo;
    }

    @Override
    public String getSessionId() {
        return activity.sessionId;
    }

    @Override
    public boolean isRetryable() {
        return recordVideo;
    }

    @Override
    public int getTryId() {
        return activity.tryId;
    }

    @Override
    public void deliverResult(ResultWrapper wrapper) {
        // The flag is cleared before the early returns, so it is reset even when the result is
        // dropped.
        LivenessCaptureActivity.setLivenessRunning(activity, false);
        if (!activity.isResultPending) return;
        if (activity.finished) {
            Logger.log("Activity has already finished");
            return;
        }

        // The result is stored even when it is then shown as a retry, so the activity keeps the
        // latest outcome.
        activity.result = wrapper.result;

        // A pass, or an API-call or license failure, goes straight to notifyResult. For example, a
        // non-passed status whose quality error is LOW_QUALITY gives notify false and takes the
        // retry branch if canRetry() holds.
        boolean notify = activity.result.getStatus() == LivenessResult.PASSED
                || activity.result.getError() != null && (activity.result.getError().getErrorCode() == FaceSessionError.API_CALL_FAILED || activity.result.getError().getErrorCode() == FaceSessionError.NO_LICENSE);

        if (!notify && activity.canRetry()) {
            // This stays null when there is no error, no quality exception, or a code not listed
            // below; that null is passed to showResults as is.
            int[] texts = null;
            if (wrapper.result.getError() != null) {
                FaceQualityException e = wrapper.result.getError().getQualityException();
                if (e != null) {
                    // Maps the quality problem to retry hints: environment codes, subject codes,
                    // or both when the cause is undefined or falls in the last group.
                    switch (e.getErrorCode()) {
                        case TRACK_BREAK:
                        case LOW_QUALITY:
                        case HIGH_ASYMMETRY:
                            texts = new int[]{R.string.livenessRetry_text_environment};
                            break;
                        case SMALL_AGE:
                        case HEADDRESS_DETECTED:
                        case ART_MASK_DETECTED:
                        case MEDICINE_MASK_DETECTED:
                        case SUNGLASSES_DETECTED:
                        case FOREHEAD_GLASSES_DETECTED:
                        case CLOSED_EYES_DETECTED:
                        case MOUTH_OPENED:
                        case OCCLUSION_DETECTED:
                        case FACE_OVER_EMOTIONAL:
                            texts = new int[]{R.string.livenessRetry_text_subject};
                            break;
                        case UNDEFINED:
                            texts = new int[]{R.string.livenessRetry_text_environment, R.string.livenessRetry_text_subject};
                            break;
                        case NOT_MATCHED:
                        case WRONG_VIEW:
                        case WRONG_GEO:
                        case WRONG_OF:
                        case ELECTRONIC_DEVICE_DETECTED:
                        case IMAGES_COUNT_LIMIT_EXCEEDED:
                            texts = new int[]{R.string.livenessRetry_text_environment, R.string.livenessRetry_text_subject};
                            break;
                    }

                }
            }
            activity.showResults(texts);
        } else
            activity.notifyResult(activity.result);
    }
}
