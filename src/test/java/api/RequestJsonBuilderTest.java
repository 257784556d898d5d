/*
 * Checks how RequestJsonBuilder.toJson turns a MatchFacesRequest into the match request body. Each
 * test builds samples with sample(), passes the request through toJson and parses the returned
 * text with JSONObject. It then checks the images array, the fields of each image, the top-level
 * options, and the exception raised when a sample cannot be written.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.ralnevio.facesdk.enums.FaceDetectionError;
import com.ralnevio.facesdk.enums.ImageSource;
import com.ralnevio.facesdk.exception.FaceDetectionException;
import com.ralnevio.facesdk.model.FaceSample;
import com.ralnevio.facesdk.request.MatchFacesRequest;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The /api/match request body. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RequestJsonBuilderTest {

    /**
     * A blank 6x4 bitmap. Width and height differ, so reading a width of 6 from the decoded JPEG
     * shows the pixels were written at their own size, not swapped or rescaled.
     */
    private static FaceSample sample(ImageSource type, boolean detectAll) {
        return new FaceSample(Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888), type, detectAll);
    }

    @Test
    public void buildsImagesWithAgesAndOptions() throws Exception {
        // The null in the middle is skipped, so three entries give two images and the RFID sample
        // gets index 1, not 2.
        MatchFacesRequest request = new MatchFacesRequest(Arrays.asList(
                sample(ImageSource.LIVE, true), null, sample(ImageSource.RFID, false)));
        request.setExtraData(new JSONObject().put("age", 30).put("ageAtIssue", 25));
        request.setIncludeSamples(true);

        JSONObject json = new JSONObject(RequestJsonBuilder.toJson(request));

        JSONArray images = json.getJSONArray("images");
        assertEquals(2, images.length());
        JSONObject live = images.getJSONObject(0);
        JSONObject rfid = images.getJSONObject(1);
        // indexes count the non-null samples only
        assertEquals(0, live.getInt("index"));
        assertEquals(1, rfid.getInt("index"));
        assertEquals(".JPG", live.getString("format"));
        assertEquals(3, live.getInt("type"));
        assertTrue(live.getBoolean("detectAll"));
        assertFalse(rfid.getBoolean("detectAll"));
        // The data field is Base64 text with no line breaks. Decoding it and reading it back as a
        // bitmap proves it holds real JPEG bytes.
        byte[] jpeg = Base64.decode(live.getString("data"), Base64.NO_WRAP);
        assertEquals(6, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        // a live image gets the age, a document image the age at issue
        assertEquals(30, live.getInt("age"));
        assertEquals(25, rfid.getInt("age"));
        assertTrue(json.getBoolean("thumbnails"));
        // The threshold is never set on the request, so 0.75 is supplied by default.
        assertEquals(0.75, json.getDouble("similarityThreshold"), 1e-6);
        assertEquals(30, json.getJSONObject("metadata").getInt("age"));
    }

    @Test
    public void omitsWhatWasNotAskedFor() throws Exception {
        JSONObject json = new JSONObject(RequestJsonBuilder.toJson(
                new MatchFacesRequest(Arrays.asList(sample(ImageSource.PRINTED, false)))));

        // With no extra data the image has no age and there is no metadata object. With samples
        // not asked for, the thumbnails key is absent, yet the threshold is always written.
        assertFalse(json.getJSONArray("images").getJSONObject(0).has("age"));
        assertFalse(json.has("thumbnails"));
        assertFalse(json.has("metadata"));
        assertTrue(json.has("similarityThreshold"));
    }

    @Test
    public void sampleThatCannotBeWrittenFailsTheCall() {
        try {
            // A sample whose type is null cannot be written, and the builder reports this as
            // FaceDetectionException with API_CALL_FAILED. fail() is reached only if nothing is
            // thrown.
            RequestJsonBuilder.toJson(new MatchFacesRequest(Arrays.asList(sample(null, false))));
            fail();
        } catch (FaceDetectionException e) {
            assertEquals(FaceDetectionError.API_CALL_FAILED, e.getErrorCode());
        }
    }
}
