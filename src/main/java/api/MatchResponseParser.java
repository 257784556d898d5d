/*
 * Turns a face-matching service response into a MatchFacesResult. parseMatchFaces reads per-image
 * detections from the JSON body first. It then reads pairwise match entries and resolves each
 * side's face against those detections through findFace, so detections must be parsed before
 * matches. Both parsers parse the same JSON string on their own and return empty lists when the
 * body is null, malformed or lacks its array. A response error is mapped to a
 * FaceDetectionException and attached next to whatever was parsed, with mapErrorCode turning
 * numeric service codes into FaceDetectionError values.
 */
package api;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Base64;

import com.ralnevio.facesdk.enums.FaceDetectionError;
import com.ralnevio.facesdk.exception.FaceDetectionException;
import com.ralnevio.facesdk.model.FaceSample;
import com.ralnevio.facesdk.model.results.matchfaces.DetectedFace;
import com.ralnevio.facesdk.model.results.matchfaces.FaceMatchGroup;
import com.ralnevio.facesdk.model.results.matchfaces.FaceMatchPair;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResult;
import com.ralnevio.facesdk.model.results.matchfaces.MatchedFace;
import com.ralnevio.facesdk.request.MatchFacesRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MatchResponseParser {

    /**
     * Gets results of {@link MatchFacesRequest}
     */
    public static MatchFacesResult parseMatchFaces(MatchFacesRequest request, ServiceResponse response) {
        // The body is parsed even when an error is present, so a partial response still yields
        // groups and matches.
        ArrayList<FaceMatchGroup> groups = parseDetections(request, response.json);
        // Runs second because each pair looks up its faces in the groups just built.
        List<FaceMatchPair> matches = parseMatches(request, groups, response.json);
        if (response.error == null) {
            return new MatchFacesResult(groups, matches, null);
        }

        FaceDetectionException error = null;

        // Chooses the error by ArrayUtils.toIndex of the response error code: index 1 expects an
        // ApiException cause holding a service code, indices 0 and 2 to 6 become API_CALL_FAILED,
        // and any other index leaves error null.
        switch (ArrayUtils.toIndex(response.error.code)) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                error = new FaceDetectionException(FaceDetectionError.API_CALL_FAILED);
                break;
            case 1:
                // the service answered with its own error code
                FaceDetectionError errorCode = mapErrorCode(((ApiException) response.error.cause).code);
                // Keeps the response error's message next to the mapped code.
                error = new FaceDetectionException(errorCode, response.error.getMessage());
                break;
        }

        return new MatchFacesResult(groups, matches, error);
    }

    /**
     * Codes are 1-based: subtracting 1 picks the case, so 1 gives IMAGE_EMPTY, 6 gives NO_LICENSE
     * and 10 gives IMAGES_COUNT_LIMIT_EXCEEDED, while 5, 7 to 9, anything above 10 and anything
     * below 0 fall to PROCESSING_FAILED. Zero throws NullPointerException instead of mapping.
     */
    public static FaceDetectionError mapErrorCode(int errorCode) {
        if (errorCode == 0)
            throw new NullPointerException();

        switch (errorCode - 1) {
            case 0:
                return FaceDetectionError.IMAGE_EMPTY;
            case 1:
                return FaceDetectionError.FACE_NOT_DETECTED;
            case 2:
                return FaceDetectionError.LANDMARKS_NOT_DETECTED;
            case 3:
                return FaceDetectionError.FACE_ALIGNER_FAILED;
            case 5:
                return FaceDetectionError.NO_LICENSE;
            case 9:
                return FaceDetectionError.IMAGES_COUNT_LIMIT_EXCEEDED;
            default:
                return FaceDetectionError.PROCESSING_FAILED;
        }
    }

    /**
     * Builds one FaceMatchGroup per detection entry, keyed by imageIndex and linked to the request
     * sample at that index.
     */
    private static ArrayList<FaceMatchGroup> parseDetections(MatchFacesRequest request, String json) {
        ArrayList<FaceMatchGroup> results = new ArrayList<>();
        JSONObject responseJson;
        // A null body, unparsable JSON or a missing detections array each yield an empty list
        // rather than an error.
        if (json == null)
            return results;

        try {
            responseJson = new JSONObject(json);
        } catch (JSONException e) {
            return results;
        }

        JSONArray data = responseJson.optJSONArray("detections");
        if (data == null)
            return results;

        for (int i = 0; i < data.length(); i++) {
            JSONObject object = data.optJSONObject(i);
            if (object == null)
                continue;

            // optInt returns 0 for an absent key, so an entry without imageIndex maps to the first
            // sample and one without status counts as a success.
            int index = object.optInt("imageIndex");
            int errorCode = object.optInt("status");
            FaceSample source = request.getSamples().get(index);
            FaceMatchGroup result = new FaceMatchGroup(index, source);
            // A failed image keeps its error and gets no faces; status goes through
            // ErrorCodes.fromValue before mapErrorCode.
            if (errorCode != 0) {
                FaceDetectionError error = mapErrorCode(ErrorCodes.fromValue(errorCode));
                result.error = new FaceDetectionException(error);
            } else {
                JSONArray faces = object.optJSONArray("faces");
                // A successful entry with no faces array is still added, without any faces.
                if (faces == null) {
                    results.add(result);
                    continue;
                }

                for (int j = 0; j < faces.length(); j++) {
                    JSONObject face = faces.optJSONObject(j);
                    if (face == null)
                        continue;

                    int faceIndex = face.optInt("faceIndex");
                    // Boxed so that an absent rotationAngle stays null instead of reading as 0.
                    Double angle = null;
                    if (face.has("rotationAngle")) {
                        angle = face.optDouble("rotationAngle");
                    }
                    JSONArray landmarksJson = face.optJSONArray("landmarks");
                    ArrayList<Point> landmarks = new ArrayList<>();
                    if (landmarksJson != null) {
                        for (int k = 0; k < landmarksJson.length(); k++) {
                            JSONArray c = landmarksJson.optJSONArray(k);
                            // Only two-element [x, y] entries become landmarks; other entries are
                            // skipped without dropping the face.
                            if (c == null || c.length() != 2)
                                continue;

                            landmarks.add(new Point(c.optInt(0), c.optInt(1)));
                        }
                    }
                    JSONArray roiJson = face.optJSONArray("roi");
                    Rect roi = null;
                    // roi arrives as [x, y, width, height] and becomes edge coordinates, so [10,
                    // 20, 30, 40] gives left 10, top 20, right 40, bottom 60; any other length
                    // leaves roi null.
                    if (roiJson != null && roiJson.length() == 4) {
                        roi = new Rect(
                                roiJson.optInt(0),
                                roiJson.optInt(1),
                                roiJson.optInt(0) + roiJson.optInt(2),
                                roiJson.optInt(1) + roiJson.optInt(3)
                        );
                    }
                    DetectedFace faceResult = new DetectedFace(faceIndex, angle, landmarks, roi);

                    // optString gives an empty string for a missing thumbnail, which skips
                    // decoding; otherwise the base64 text is decoded without line wrapping and
                    // turned into a bitmap.
                    String image = face.optString("thumbnail");
                    if (!image.isEmpty()) {
                        byte[] bytes = Base64.decode(image, Base64.NO_WRAP);
                        faceResult.bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }

                    result.faces.add(faceResult);
                }
            }

            results.add(result);
        }
        return results;
    }

    /**
     * Reads pairwise comparisons from the results array, each naming two image and face positions,
     * and attaches each side's detected face from the groups built by parseDetections.
     */
    private static List<FaceMatchPair> parseMatches(MatchFacesRequest request, ArrayList<FaceMatchGroup> detections, String json) {
        ArrayList<FaceMatchPair> results = new ArrayList<>();

        JSONObject responseJson;
        if (json == null)
            return results;

        try {
            responseJson = new JSONObject(json);
        } catch (JSONException e) {
            return results;
        }

        JSONArray data = responseJson.optJSONArray("results");
        if (data == null)
            return results;

        for (int i = 0; i < data.length(); i++) {
            JSONObject object = data.optJSONObject(i);
            if (object == null)
                continue;

            // Similarity and score stay null when their key is absent, so a missing value is not
            // read as zero.
            Float similarity = null;
            if (object.has("similarity"))
                similarity = (float) object.optDouble("similarity");

            Float score = null;
            if (object.has("score"))
                score = (float) object.optDouble("score");

            FaceMatchPair faceSimilarityResult = null;

            try {
                // getInt throws when any of the four indices is missing or not numeric, and the
                // catch below then drops the whole entry.
                int identicalIndex = object.getInt("firstIndex");
                int identicalFace = object.getInt("firstFaceIndex");
                int faceToCompareIndex = object.getInt("secondIndex");
                int faceToCompareFace = object.getInt("secondFaceIndex");

                // Pairs pointing at or past the number of request samples are skipped.
                if (identicalIndex >= request.getSamples().size() || faceToCompareIndex >= request.getSamples().size())
                    continue;

                // findFace returns null when the groups hold no such face, so a MatchedFace can
                // carry no detection.
                DetectedFace identicalDetection = findFace(detections, identicalIndex, identicalFace);
                DetectedFace faceToCompareDetection = findFace(detections, faceToCompareIndex, faceToCompareFace);
                MatchedFace identical = new MatchedFace(identicalIndex, request.getSamples().get(identicalIndex), identicalFace, identicalDetection);
                MatchedFace faceToCompare = new MatchedFace(faceToCompareIndex, request.getSamples().get(faceToCompareIndex), faceToCompareFace, faceToCompareDetection);

                FaceDetectionException error = null;

                // A per-pair errorCode is mapped the same way as detection statuses and paired
                // with errorMsg, which is empty when absent.
                if (object.has("errorCode")) {
                    FaceDetectionError errorCode = mapErrorCode(ErrorCodes.fromValue(object.optInt("errorCode")));
                    String errorMsg = object.optString("errorMsg");
                    error = new FaceDetectionException(errorCode, errorMsg);
                }
                faceSimilarityResult = new FaceMatchPair(identical, faceToCompare, error, similarity, score);
            } catch (JSONException ignored) {
            }

            if (faceSimilarityResult != null)
                results.add(faceSimilarityResult);
        }
        return results;
    }

    /**
     * Scans every group whose index matches and returns the first face there with the given face
     * index, or null when none matches.
     */
    public static DetectedFace findFace(List<FaceMatchGroup> processFacesResults, int index, int faceIndex) {
        for (FaceMatchGroup result : processFacesResults) {
            if (result.getIndex() == index) {
                for (DetectedFace face : result.getFaces()) {
                    if (face.getIndex() == faceIndex)
                        return face;
                }
            }
        }

        return null;
    }

    /**
     * A missing results array gives code 11, a nonzero code field replaces that with its
     * ErrorCodes.fromValue result, and a body with results and a zero or absent code gives null. A
     * body with code 3 and no results yields the mapped code 3, not 11.
     */
    public static ApiException parseErrorResult(JSONObject json) {
        ApiException apiException = null;
        if (json.optJSONArray("results") == null)
            apiException = new ApiException(11); // response without results

        int code = json.optInt("code");

        if (code != 0)
            apiException = new ApiException(ErrorCodes.fromValue(code));

        return apiException;
    }
}
