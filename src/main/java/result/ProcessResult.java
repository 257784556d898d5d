/*
 * Holds a face session outcome: a liveness status that starts as UNKNOWN and an optional session
 * exception, both exposed through getters.
 */
package result;

import com.ralnevio.facesdk.enums.LivenessResult;
import com.ralnevio.facesdk.exception.FaceSessionException;

public class ProcessResult {
    public LivenessResult status = LivenessResult.UNKNOWN;
    public FaceSessionException error;

    public ProcessResult(FaceSessionException error) {
        this.error = error;
    }

    public ProcessResult() {
    }

    public FaceSessionException getError() {
        return error;
    }

    public LivenessResult getStatus() {
        return status;
    }
}
