/*
 * Calls FaceSdk.matchFaces against a local face service twice. The first request has three drawn
 * photos: two of one face at other sizes and positions, and one of a different face. The second
 * has a blank grey image beside a face. face draws the photos on a Canvas, and match waits for the
 * answer by pumping the main looper. print lists each group with its detected faces, then each
 * pair with its score, threshold and whether the result's filter counts it as matched. The service
 * URL is set before any request, and the service is stopped in finally.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;

import com.ralnevio.facesdk.FaceSdk;
import com.ralnevio.facesdk.enums.ImageSource;
import com.ralnevio.facesdk.model.FaceSample;
import com.ralnevio.facesdk.model.results.matchfaces.DetectedFace;
import com.ralnevio.facesdk.model.results.matchfaces.FaceMatchGroup;
import com.ralnevio.facesdk.model.results.matchfaces.FaceMatchPair;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResult;
import com.ralnevio.facesdk.request.MatchFacesRequest;

import faceservice.FaceServiceStandIn;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A host app's use of FaceSdk.matchFaces: three photos (two of one face, one of another), then a photo without a face. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatchFacesExample {

    @Test
    public void matchFaces() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        FaceServiceStandIn service = new FaceServiceStandIn();
        FaceSdk.getInstance().setServiceUrl(service.start());
        try {
            System.out.println("SDK " + FaceSdk.getInstance().getVersion() + ", service " + FaceSdk.getInstance().getServiceUrl());

            // the same person photographed twice (other size and place in the frame), and someone else
            MatchFacesRequest request = new MatchFacesRequest(Arrays.asList(
                    new FaceSample(face(240, 320, 60, 70, 120, 170, false), ImageSource.LIVE, false),
                    new FaceSample(face(320, 240, 150, 30, 100, 140, false), ImageSource.PRINTED, false),
                    new FaceSample(face(240, 320, 60, 70, 120, 170, true), ImageSource.LIVE, false)));
            // age 34 and ageAtIssue 29 travel with the request as one JSON object.
            request.setExtraData(new JSONObject().put("age", 34).put("ageAtIssue", 29));
            request.setIncludeSamples(true);
            print(match(request));

            // a photo without a face: a flat grey image
            Bitmap blank = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
            // A flat colour with nothing drawn on it, paired in the request with a normal face.
            blank.eraseColor(Color.GRAY);
            print(match(new MatchFacesRequest(Arrays.asList(
                    new FaceSample(blank, ImageSource.LIVE, false),
                    new FaceSample(face(240, 320, 60, 70, 120, 170, false), ImageSource.LIVE, false)))));
        } finally {
            service.stop();
        }
    }

    /**
     * A bright oval face (left, top, width, height) on a dark background, with dark eyes and
     * mouth; the other person has wide-set eyes, a nose and a smaller mouth.
     */
    private static Bitmap face(int width, int height, float left, float top, float w, float h, boolean other) {
        // Worked example for face(240, 320, 60, 70, 120, 170, false): the oval spans (60,70) to
        // (180,240). The eyes are circles of radius 12 at x 98.4 and 141.6, y 129.5. The mouth bar
        // runs from x 90 to 150 and from y 185.6 to 199.2.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(25, 25, 30));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(235, 205, 180));
        canvas.drawOval(new RectF(left, top, left + w, top + h), paint);
        paint.setColor(Color.rgb(40, 30, 30));
        // Every position is a fraction of the oval's width and height, so the same face drawn at
        // another size or place keeps its proportions. The other face has smaller eyes (radius
        // 0.07 w), set wider (0.22 from each side) and lower (0.45 h).
        float eyeX = other ? 0.22f : 0.32f, eyeY = other ? 0.45f : 0.35f, eye = other ? 0.07f : 0.1f;
        canvas.drawCircle(left + w * eyeX, top + h * eyeY, w * eye, paint);
        // The second eye mirrors the first about the oval's vertical centre line.
        canvas.drawCircle(left + w * (1 - eyeX), top + h * eyeY, w * eye, paint);
        if (other) {
            // A vertical nose bar from 0.2 h to 0.62 h, then a mouth bar 0.2 w wide.
            canvas.drawRect(left + w * 0.45f, top + h * 0.2f, left + w * 0.55f, top + h * 0.62f, paint);
            canvas.drawRect(left + w * 0.4f, top + h * 0.78f, left + w * 0.6f, top + h * 0.83f, paint);
        } else {
            canvas.drawRect(left + w * 0.25f, top + h * 0.68f, left + w * 0.75f, top + h * 0.76f, paint);
        }
        return bitmap;
    }

    /** matchFaces as a host app calls it; the answer comes on this (the main) looper. */
    private static MatchFacesResult match(MatchFacesRequest request) throws InterruptedException {
        // A one-element array, because the lambda can only capture effectively final locals.
        MatchFacesResult[] result = new MatchFacesResult[1];
        FaceSdk.getInstance().matchFaces(request, r -> result[0] = r);
        // Up to 1000 rounds of 10 ms, about 10 s. Each idle runs whatever was posted to the main
        // looper, and the callback can arrive that way. Returns null if no answer came in time.
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    private static void print(MatchFacesResult result) {
        if (result.getError() != null) {
            System.out.println("Error: " + result.getError().getErrorCode() + " \"" + result.getError().getMessage() + "\"");
        }
        for (FaceMatchGroup group : result.getGroups()) {
            StringBuilder line = new StringBuilder("Image " + group.getIndex() + ":");
            // When a group has an error code, it is printed after the image index and before the
            // faces.
            if (group.getError() != null) {
                line.append(" ").append(group.getError().getErrorCode());
            }
            for (DetectedFace face : group.getFaces()) {
                // toShortString prints the box as [left,top][right,bottom]. A thumbnail size is
                // printed only for faces that carry a bitmap.
                line.append(" face ").append(face.getIndex()).append(" roi ").append(face.getBoundingBox().toShortString())
                        .append(", ").append(face.getLandmarks().size()).append(" landmarks")
                        .append(face.getBitmap() == null ? "" : ", thumbnail " + face.getBitmap().getWidth() + "x" + face.getBitmap().getHeight());
            }
            System.out.println(line);
        }
        for (FaceMatchPair pair : result.getPairs()) {
            // matched or unmatched depends on membership in result.filter.getMatchedPairs(), not
            // on comparing the score with the threshold here.
            System.out.printf("Pair %d/%d: similarity %.3f (threshold %.2f) -> %s%n", pair.getFirst().getIndex(),
                    pair.getSecond().getIndex(), pair.getScore(), pair.getThreshold(),
                    result.filter.getMatchedPairs().contains(pair) ? "matched" : "unmatched");
        }
    }
}
