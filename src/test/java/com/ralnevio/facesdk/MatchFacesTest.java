/*
 * Exercises FaceSdk.matchFaces and its service URL setting under Robolectric. Each test resets the
 * shared SDK; match then calls matchFaces and pumps the main looper until the callback arrives,
 * checking it runs on the main looper. Face photos are drawn on a canvas so the local service can
 * find and compare faces. Failure cases use a port that was bound and then closed, a denied
 * internet permission or a null request, while the configurer list records the connections the SDK
 * hands the host.
 */
package com.ralnevio.facesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;

import com.ralnevio.facesdk.enums.FaceDetectionError;
import com.ralnevio.facesdk.enums.ImageSource;
import com.ralnevio.facesdk.listener.ConnectionConfigurer;
import com.ralnevio.facesdk.model.FaceSample;
import com.ralnevio.facesdk.model.results.matchfaces.FaceMatchPair;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResult;
import com.ralnevio.facesdk.request.MatchFacesRequest;

import faceservice.FaceServiceStandIn;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** FaceSdk.matchFaces against the face service stand-in, when it cannot get an answer, and its service host setting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatchFacesTest {

    /**
     * Connections the SDK hands to the host configurer; the configurer field keeps the target of
     * the SDK's WeakReference reachable for the whole test.
     */
    private final List<HttpURLConnection> configured = new ArrayList<>();
    private final ConnectionConfigurer configurer = configured::add;

    @Before
    public void newSdk() {
        // Dropping the singleton makes getInstance build a fresh FaceSdk with no URL or listener
        // from an earlier test.
        FaceSdk.sharedInstance = null;
    }

    private static MatchFacesRequest request() {
        // One blank 8×8 bitmap used twice, for requests whose outcome these tests expect to be
        // decided before any face is matched.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        return new MatchFacesRequest(Arrays.asList(
                new FaceSample(bitmap, ImageSource.LIVE, false), new FaceSample(bitmap, ImageSource.LIVE, false)));
    }

    /** Runs matchFaces and waits for its callback on this (the main) looper. */
    private MatchFacesResult match(MatchFacesRequest request) throws InterruptedException {
        MatchFacesResult[] result = new MatchFacesResult[1];
        Looper[] looper = new Looper[1];
        FaceSdk.getInstance().matchFaces(request, r -> {
            result[0] = r;
            looper[0] = Looper.myLooper();
        });
        // Up to 500 rounds of 10 ms of real time, idling the main looper each round so a callback
        // posted to it runs.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result[0]);
        // The callback must arrive on the main looper, not on the thread that did the request.
        assertSame(Looper.getMainLooper(), looper[0]);
        return result[0];
    }

    private static int closedPort() throws Exception {
        // Binds a free loopback port and closes it at once, so, unless something rebinds it,
        // nothing listens there and connections are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    /** A bright face at x = left on a dark photo; the other person's face has a nose bar instead of a mouth. */
    private static Bitmap face(int left, boolean other) {
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(20, 20, 20));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(230, 200, 180));
        // Oval 40 wide and 56 tall from (left, 20); the mouth bar spans y 58 to 64, while the
        // other person's nose bar covers x left+16 to left+24, y 28 to 60.
        canvas.drawOval(left, 20, left + 40, 76, paint);
        paint.setColor(Color.rgb(30, 20, 20));
        canvas.drawRect(other ? new Rect(left + 16, 28, left + 24, 60) : new Rect(left + 8, 58, left + 32, 64), paint);
        return bitmap;
    }

    @Test
    public void matchesTwoPhotosOfOneFaceAndNotAThird() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        FaceServiceStandIn service = new FaceServiceStandIn();
        FaceSdk.getInstance().setServiceUrl(service.start());
        try {
            MatchFacesResult result = match(new MatchFacesRequest(Arrays.asList(new FaceSample(face(10, false), ImageSource.LIVE, false),
                    new FaceSample(face(50, false), ImageSource.LIVE, false), new FaceSample(face(10, true), ImageSource.LIVE, false))));

            assertNull(result.getError());
            // The second photo's oval was drawn at left 50, so its bounds (50, 20) to (90, 76) are
            // the expected box.
            assertEquals(new Rect(50, 20, 90, 76), result.getGroups().get(1).getFaces().get(0).getBoundingBox());
            List<FaceMatchPair> pairs = result.getPairs(); // 0-1, 0-2, 1-2
            // Only photos 0 and 1 show the same drawing shifted; both pairs with photo 2 involve
            // the other person's face.
            assertEquals(Arrays.asList(pairs.get(0)), result.filter.getMatchedPairs());
            assertEquals(Arrays.asList(pairs.get(1), pairs.get(2)), result.filter.getUnmatchedPairs());
            assertEquals(2, pairs.get(2).getSecond().getIndex());

            // a host set later is the one asked next
            FaceSdk.getInstance().setServiceUrl("http://127.0.0.1:" + closedPort());
            assertEquals(FaceDetectionError.API_CALL_FAILED, match(request()).getError().getErrorCode());
        } finally {
            service.stop();
        }
    }

    @Test
    public void nullRequestIsProcessingFailed() throws Exception {
        assertEquals(FaceDetectionError.PROCESSING_FAILED, match(null).getError().getErrorCode());
    }

    @Test
    public void noServerIsApiCallFailed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        int port = closedPort();
        FaceSdk.getInstance().setServiceUrl("http://127.0.0.1:" + port + "/");
        FaceSdk.getInstance().listenerRef = new WeakReference<>(configurer);

        MatchFacesResult result = match(request());

        assertEquals(FaceDetectionError.API_CALL_FAILED, result.getError().getErrorCode());
        // the host's configurer saw the connection to <serviceUrl>/api/match
        assertEquals(1, configured.size());
        // The stored URL has no trailing slash, as invalidServiceUrlFallsBackToTheDefaultHost
        // shows, so /api/match is appended without a double slash.
        assertEquals("http://127.0.0.1:" + port + "/api/match", configured.get(0).getURL().toString());
    }

    @Test
    public void noInternetPermissionIsApiCallFailed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.INTERNET);
        FaceSdk.getInstance().listenerRef = new WeakReference<>(configurer);

        assertEquals(FaceDetectionError.API_CALL_FAILED, match(request()).getError().getErrorCode());
        // No connection reached the configurer, so the permission check comes before any
        // connection is opened.
        assertEquals(0, configured.size());
    }

    @Test
    public void invalidServiceUrlFallsBackToTheDefaultHost() {
        FaceSdk sdk = FaceSdk.getInstance();
        sdk.setServiceUrl("http://127.0.0.1:8080/");
        assertEquals("http://127.0.0.1:8080", sdk.getServiceUrl());
        sdk.setServiceUrl("not a url");
        // A string that is not a URL leaves an empty service URL.
        assertEquals("", sdk.getServiceUrl());
    }
}
