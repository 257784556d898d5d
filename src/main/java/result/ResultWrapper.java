/*
 * Builds a FaceDetectionResult through its builder from a session string, a ProcessResult's status
 * and error, and an image sequence.
 */
package result;

import android.graphics.Bitmap;

import com.ralnevio.facesdk.model.results.FaceDetectionResult;

public class ResultWrapper {

    public final FaceDetectionResult result;

    public ResultWrapper(String session, ProcessResult sessionResult, Bitmap[] imageSequence) {
        result = new FaceDetectionResult.ResultBuilder()
                .set(session, sessionResult.getStatus(), sessionResult.getError(), imageSequence)
                .build();
    }

}
