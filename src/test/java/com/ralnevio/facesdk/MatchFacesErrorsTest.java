package com.ralnevio.facesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Looper;

import com.ralnevio.facesdk.enums.FaceDetectionError;
import com.ralnevio.facesdk.enums.ImageSource;
import com.ralnevio.facesdk.listener.ConnectionConfigurer;
import com.ralnevio.facesdk.model.FaceSample;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResult;
import com.ralnevio.facesdk.request.MatchFacesRequest;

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

/** FaceSdk.matchFaces when it cannot get an answer, and its service host setting. */
@RunWith(RobolectricTestRunner.class)
public class MatchFacesErrorsTest {

    private final List<HttpURLConnection> configured = new ArrayList<>();
    private final ConnectionConfigurer configurer = configured::add;

    @Before
    public void newSdk() {
        FaceSdk.sharedInstance = null;
    }

    private static MatchFacesRequest request() {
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
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result[0]);
        assertSame(Looper.getMainLooper(), looper[0]);
        return result[0];
    }

    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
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
        assertEquals("http://127.0.0.1:" + port + "/api/match", configured.get(0).getURL().toString());
    }

    @Test
    public void noInternetPermissionIsApiCallFailed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.INTERNET);
        FaceSdk.getInstance().listenerRef = new WeakReference<>(configurer);

        assertEquals(FaceDetectionError.API_CALL_FAILED, match(request()).getError().getErrorCode());
        assertEquals(0, configured.size());
    }

    @Test
    public void invalidServiceUrlFallsBackToTheDefaultHost() {
        FaceSdk sdk = FaceSdk.getInstance();
        sdk.setServiceUrl("http://127.0.0.1:8080/");
        assertEquals("http://127.0.0.1:8080", sdk.getServiceUrl());
        sdk.setServiceUrl("not a url");
        assertEquals("", sdk.getServiceUrl());
    }
}
