/*
 * Serializes a MatchFacesRequest into the JSON string body for a face matching call. Each non-null
 * sample becomes an image object with a running index and an age taken from the request's extra
 * data. The threshold, the thumbnails flag and the metadata are added around the images array. Any
 * exception during building is logged and reported as a FaceDetectionException with
 * API_CALL_FAILED.
 */
package api;

import com.ralnevio.common.utils.Logger;
import com.ralnevio.facesdk.enums.FaceDetectionError;
import com.ralnevio.facesdk.enums.ImageSource;
import com.ralnevio.facesdk.exception.FaceDetectionException;
import com.ralnevio.facesdk.model.FaceSample;
import com.ralnevio.facesdk.request.MatchFacesRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RequestJsonBuilder {

    public static String toJson(MatchFacesRequest request) throws FaceDetectionException {
        // The builder only wraps the request, which is read through it once for the thumbnails
        // flag.
        RequestJsonBuilder builder = new RequestJsonBuilder(request);
        String tempJson = null;

        try {
            JSONObject body = new JSONObject();
            JSONArray imagesJson = new JSONArray();

            List<FaceSample> faces = request.getSamples();
            JSONObject extraData = request.getExtraData();
            float threshold = request.getThreshold();

            if (faces != null) {
                // counter advances only for emitted samples, so skipped nulls leave no gaps:
                // samples [a, null, b] get indices 0 and 1.
                int counter = 0;

                for (FaceSample sample : faces) {
                    if (sample == null)
                        continue;

                    // Both ages are read with opt, so a missing key gives null and no age field is
                    // written for that image.
                    Object age = extraData != null ? extraData.opt("age") : null;
                    Object ageAtIssue = extraData != null ? extraData.opt("ageAtIssue") : null;

                    Object targetAge = null;

                    // document images use the age at issue only
                    if (sample.getType() == ImageSource.RFID || sample.getType() == ImageSource.PRINTED)
                        targetAge = ageAtIssue;
                    else
                        targetAge = age;

                    JSONObject sampleJson = new JSONObject();

                    try {
                        // Each image is sent as JPG data from toBase64, with type from the image
                        // source's value and detectAll from isEnabled.
                        sampleJson.put("format", ".JPG");
                        sampleJson.put("type", sample.getType().value);
                        sampleJson.put("detectAll", sample.isEnabled());
                        sampleJson.put("data", sample.toBase64());
                    } catch (Exception ex) {
                        Logger.error(ex);
                        sampleJson = null;
                    }

                    sampleJson.put("index", counter++);

                    if (targetAge != null)
                        sampleJson.put("age", targetAge);

                    imagesJson.put(sampleJson);
                }
            }

            body.put("images", imagesJson);

            if (builder.request.isIncludeSamples()) {
                body.put("thumbnails", true);
            }

            body.put("similarityThreshold", threshold);
            // The whole extra data object, including both age keys, is also sent as metadata.
            if (extraData != null)
                body.put("metadata", extraData);

            tempJson = body.toString();
        } catch (Exception ex) {
            Logger.error(ex);
        }

        // tempJson is still null only when an exception was caught above, and that case becomes
        // the SDK's API call failure.
        if (tempJson == null) {
            throw new FaceDetectionException(FaceDetectionError.API_CALL_FAILED);
        }

        return tempJson;
    }

    public final MatchFacesRequest request;

    public RequestJsonBuilder(MatchFacesRequest request) {
        this.request = request;
    }
}
