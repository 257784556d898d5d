/*
 * Robolectric tests, with native graphics so that bitmaps really encode and decode. They feed
 * service answers through MatchFacesTask.parseResponse and MatchResponseParser.parseMatchFaces
 * against a fixed request of two 8 × 8 samples. They cover how detections become groups and
 * results become pairs, the split into matched and unmatched pairs, the mapping of service codes,
 * and the answers that count as a failed call.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Base64;

import com.ralnevio.facesdk.enums.FaceDetectionError;
import com.ralnevio.facesdk.enums.ImageSource;
import com.ralnevio.facesdk.model.FaceSample;
import com.ralnevio.facesdk.model.results.matchfaces.DetectedFace;
import com.ralnevio.facesdk.model.results.matchfaces.FaceMatchGroup;
import com.ralnevio.facesdk.model.results.matchfaces.FaceMatchPair;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResult;
import com.ralnevio.facesdk.request.MatchFacesRequest;
import com.ralnevio.facesdk.service.MatchFacesTask;

import imaging.ImageUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The /api/match answer as MatchFacesTask checks it (ApiRequest.parseResponse) and parses it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatchResponseParserTest {

    private final MatchFacesRequest request = new MatchFacesRequest(Arrays.asList(
            new FaceSample(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), ImageSource.LIVE, false),
            new FaceSample(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), ImageSource.PRINTED, false)));

    /**
     * Each call builds a new task. parseResponse judges the status and body, and ServiceResponse
     * carries both on to the parser.
     */
    private MatchFacesResult parse(int status, String body) {
        MatchFacesTask task = new MatchFacesTask(new MatchFacesTask.MatchFacesOptions("http://127.0.0.1", false));
        return MatchResponseParser.parseMatchFaces(request, new ServiceResponse(body, task.parseResponse(status, body)));
    }

    /**
     * Null when the result has no error, so the tests can compare codes directly.
     */
    private static FaceDetectionError errorOf(MatchFacesResult result) {
        return result.getError() == null ? null : result.getError().getErrorCode();
    }

    @Test
    public void parsesGroupsPairsAndFilter() {
        // A real 4 × 6 JPEG, Base64 encoded without line breaks, so the width of the bitmap the
        // parser decodes can be checked.
        String thumbnail = Base64.encodeToString(
                ImageUtils.compress(Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888), 90), Base64.NO_WRAP);
        // Of the five results, only three should survive: the third has no face indexes, and the
        // fourth names image 2, past the two samples.
        String body = "{\"code\":0,"
                + "\"detections\":["
                + "{\"imageIndex\":0,\"status\":0,\"faces\":[{\"faceIndex\":0,\"rotationAngle\":1.5,"
                + "\"landmarks\":[[1,2],[3],[5,6]],\"roi\":[10,20,30,40],\"thumbnail\":\"" + thumbnail + "\"}]},"
                + "{\"imageIndex\":1,\"status\":2,\"faces\":[{\"faceIndex\":0}]}],"
                + "\"results\":["
                + "{\"firstIndex\":0,\"firstFaceIndex\":0,\"secondIndex\":1,\"secondFaceIndex\":0,\"similarity\":0.9,\"score\":0.5},"
                + "{\"firstIndex\":0,\"firstFaceIndex\":0,\"secondIndex\":1,\"secondFaceIndex\":1,\"similarity\":0.3},"
                + "{\"firstIndex\":0,\"secondIndex\":1,\"similarity\":0.99},"
                + "{\"firstIndex\":0,\"firstFaceIndex\":0,\"secondIndex\":2,\"secondFaceIndex\":0,\"similarity\":0.99},"
                + "{\"firstIndex\":0,\"firstFaceIndex\":0,\"secondIndex\":1,\"secondFaceIndex\":0,\"similarity\":0.95,"
                + "\"errorCode\":6,\"errorMsg\":\"licence\"}]}";

        MatchFacesResult result = parse(200, body);

        assertNull(result.getError());
        List<FaceMatchGroup> groups = result.getGroups();
        assertEquals(2, groups.size());
        // Groups follow the request's samples in order and hold the same sample objects.
        assertSame(request.getSamples().get(0), groups.get(0).getSample());
        DetectedFace face = groups.get(0).getFaces().get(0);
        // roi is read as left, top, width, height, so [10, 20, 30, 40] gives Rect(10, 20, 40, 60).
        assertEquals(new Rect(10, 20, 40, 60), face.getBoundingBox());
        // The landmark [3] has only one coordinate and is dropped, which leaves two points.
        assertEquals(Arrays.asList(new Point(1, 2), new Point(5, 6)), face.getLandmarks());
        // rotationAngle is what the face reports as its quality.
        assertEquals(1.5, face.getQuality(), 0);
        assertEquals(4, face.getBitmap().getWidth());
        // a failed detection carries its error and no faces
        assertEquals(FaceDetectionError.FACE_NOT_DETECTED, groups.get(1).getError().getErrorCode());
        assertEquals(0, groups.get(1).getFaces().size());

        // pairs without a face index or with an image index past the samples are dropped
        List<FaceMatchPair> pairs = result.getPairs();
        assertEquals(3, pairs.size());
        // The pair's score is the similarity 0.9, not the score field of 0.5.
        assertEquals(0.9, pairs.get(0).getScore(), 1e-6);
        assertSame(face, pairs.get(0).getFirst().getFace());
        // Image 1 kept no faces, so the second side of this pair has none.
        assertNull(pairs.get(0).getSecond().getFace());
        assertEquals(FaceDetectionError.NO_LICENSE, pairs.get(2).getError().getErrorCode());
        // Pair 2 has similarity 0.95 but carries an error, so it is unmatched just like the 0.3
        // pair.
        assertEquals(Arrays.asList(pairs.get(0)), result.filter.getMatchedPairs());
        assertEquals(Arrays.asList(pairs.get(1), pairs.get(2)), result.filter.getUnmatchedPairs());
    }

    @Test
    public void serviceErrorCodeMapsOntoTheError() {
        // Service code 6 becomes NO_LICENSE even with a 200 status.
        assertEquals(FaceDetectionError.NO_LICENSE, errorOf(parse(200, "{\"code\":6,\"results\":[]}")));
        // a 400 answer is read like a 200 one
        assertEquals(FaceDetectionError.IMAGE_EMPTY, errorOf(parse(400, "{\"code\":1,\"results\":[]}")));
        // a code replaces the missing-results error
        assertEquals(FaceDetectionError.FACE_NOT_DETECTED, errorOf(parse(200, "{\"code\":2}")));
        // Code 0 without results and the unknown code 99 both give PROCESSING_FAILED.
        assertEquals(FaceDetectionError.PROCESSING_FAILED, errorOf(parse(200, "{\"code\":0}")));
        assertEquals(FaceDetectionError.PROCESSING_FAILED, errorOf(parse(200, "{\"code\":99,\"results\":[]}")));
    }

    @Test
    public void unusableAnswerIsApiCallFailed() {
        // A 500 status fails even with a valid body. An HTML body, a body without a code and a
        // null body fail as well.
        assertEquals(FaceDetectionError.API_CALL_FAILED, errorOf(parse(500, "{\"code\":0,\"results\":[]}")));
        assertEquals(FaceDetectionError.API_CALL_FAILED, errorOf(parse(200, "<html>")));
        assertEquals(FaceDetectionError.API_CALL_FAILED, errorOf(parse(200, "{\"results\":[]}")));
        assertEquals(FaceDetectionError.API_CALL_FAILED, errorOf(parse(200, null)));
        // A failed call still returns a result, with an empty group list.
        assertEquals(0, parse(200, "<html>").getGroups().size());
    }

    @Test
    public void mapsOneBasedServiceCodes() {
        // Service codes map one-based: 1 gives IMAGE_EMPTY and 2 gives FACE_NOT_DETECTED in the
        // tests above, and 3, 4, 5 and 10 follow here.
        assertEquals(FaceDetectionError.LANDMARKS_NOT_DETECTED, MatchResponseParser.mapErrorCode(3));
        assertEquals(FaceDetectionError.FACE_ALIGNER_FAILED, MatchResponseParser.mapErrorCode(4));
        assertEquals(FaceDetectionError.PROCESSING_FAILED, MatchResponseParser.mapErrorCode(5));
        assertEquals(FaceDetectionError.IMAGES_COUNT_LIMIT_EXCEEDED, MatchResponseParser.mapErrorCode(10));
        assertEquals(11, ErrorCodes.fromValue(-3));
    }
}
