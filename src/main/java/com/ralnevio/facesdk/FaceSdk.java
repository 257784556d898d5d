/*
 * Provides a public singleton facade that checks arguments and then either starts a camera
 * activity for face capture or liveness, or runs face matching through a cached service. Capture
 * and liveness share the inherited launched flag: while it is set, a second start reports
 * IN_PROGRESS_ALREADY through the given callback instead of launching. Each mode keeps its
 * callback in its own inherited field, cleared by the matching release method;
 * LivenessCaptureActivity reads resultCallback, serviceUrl and listenerRef when it reports or
 * builds its own service. Matching rebuilds its cached service whenever the host, verbose flag or
 * listener differs.
 */
package com.ralnevio.facesdk;

import android.content.Context;
import android.util.Patterns;

import app.liveness.FaceCaptureLauncher;
import com.ralnevio.common.utils.Logger;
import com.ralnevio.facesdk.callback.MatchFacesResultCallback;
import com.ralnevio.facesdk.callback.ModelResultCallback;
import com.ralnevio.facesdk.callback.SessionResultCallback;
import com.ralnevio.facesdk.configuration.FaceCaptureConfiguration;
import com.ralnevio.facesdk.configuration.LivenessConfiguration;
import com.ralnevio.facesdk.configuration.MatchFaceConfiguration;
import com.ralnevio.facesdk.enums.CaptureError;
import com.ralnevio.facesdk.enums.FaceDetectionError;
import com.ralnevio.facesdk.enums.FaceSessionError;
import com.ralnevio.facesdk.exception.CaptureException;
import com.ralnevio.facesdk.exception.FaceDetectionException;
import com.ralnevio.facesdk.exception.FaceSessionException;
import com.ralnevio.facesdk.listener.ConnectionConfigurer;
import com.ralnevio.facesdk.model.results.FaceDetectionResult;
import com.ralnevio.facesdk.model.results.ProcessingResult;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResult;
import com.ralnevio.facesdk.request.MatchFacesRequest;
import com.ralnevio.facesdk.service.BaseFaceService;
import com.ralnevio.facesdk.service.LivenessService;
import com.ralnevio.facesdk.service.ServiceCallbacks;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/** Entry point to the face capture, liveness and face matching features */
public final class FaceSdk extends FaceCaptureLauncher {
    /**
     * Request sample of face image with the default configuration.
     *
     * @param context  Current activity context
     * @param callback Received result callback
     */
    public void startDefaultFaceCapture(Context context, ModelResultCallback callback) {
        // Overlay on with timeout -1, the same defaults startDefaultLiveness passes.
        startFaceCapture(context, new FaceCaptureConfiguration.Builder()
                .setShowOverlay(true).setTimeout(-1).build(), callback);
    }

    /**
     * Request sample of face image.
     *
     * @param context       Current activity context
     * @param configuration Configuration which set some additional parameters of capturing mode
     * @param callback Received result callback
     */
    public void startFaceCapture(Context context, FaceCaptureConfiguration configuration,
                                 ModelResultCallback callback) {
        // A null callback leaves nothing to report to, so the call only logs and returns without
        // launching.
        if (callback == null) {
            Logger.log("Completion is null");
            return;
        }

        // Context is checked before the launched flag, so a null context reports CONTEXT_IS_NULL
        // even while another session runs.
        if (context == null) {
            Logger.log("Context is null");
            ProcessingResult result = new ProcessingResult();
            result.error = new CaptureException(CaptureError.CONTEXT_IS_NULL);
            callback.onResult(result);
            return;
        }

        if (launched) {
            Logger.log("Is detecting face already");
            ProcessingResult result = new ProcessingResult();
            result.error = new CaptureException(CaptureError.IN_PROGRESS_ALREADY);
            callback.onResult(result);
            return;
        }

        // The callback is stored before the camera starts and stays until releaseFaceCapture
        // clears it.
        livenessCallback = callback;
        startCamera(context, configuration, FaceCaptureActivity.class);
    }

    /**
     * Start the liveness session with the default configuration.
     * Can be call only once at a time.
     *
     * @param context  Current activity context
     * @param callback Received result callback
     */
    public void startDefaultLiveness(Context context, SessionResultCallback callback) {
        startLiveness(context, new LivenessConfiguration.Builder()
                .setShowOverlay(true).setTimeout(-1).build(), callback);
    }

    /**
     * Request some frames with face image on device to check it for liveness.
     * Can be call only once at a time.
     *
     * @param context       Current activity context
     * @param configuration Configuration which set some additional parameters of capturing mode
     * @param callback      Received result callback
     */
    public void startLiveness(Context context, LivenessConfiguration configuration,
                              SessionResultCallback callback) {
        if (callback == null) {
            Logger.log("Completion is null");
            return;
        }

        if (context == null) {
            Logger.log("Context is null");
            FaceDetectionResult result = new FaceDetectionResult();
            result.error = new FaceSessionException(FaceSessionError.CONTEXT_IS_NULL);
            callback.onResult(result);
            return;
        }

        if (launched) {
            Logger.log("Is detecting face already");
            FaceDetectionResult result = new FaceDetectionResult();
            result.error = new FaceSessionException(FaceSessionError.IN_PROGRESS_ALREADY);
            callback.onResult(result);
            return;
        }

        // LivenessCaptureActivity.notifyResult calls this callback once, then clears it and the
        // launched flag.
        resultCallback = callback;
        startCamera(context, configuration, LivenessCaptureActivity.class);
    }

    /**
     * Request matching for two face images with the default configuration.
     * @param request  Data with first and second images
     * @param callback Received result callback
     */
    public void matchFaces(MatchFacesRequest request, MatchFacesResultCallback callback) {
        // An empty builder gives the default matching configuration.
        matchFacesWithConfig(request, new MatchFaceConfiguration.Builder().build(), callback);
    }

    /**
     * Request matching for two face images.
     * @param request       Data with first and second images
     * @param configuration Configuration specifies some additional parameters of matching faces
     * @param callback      Received result callback
     */
    public void matchFacesWithConfig(MatchFacesRequest request,
                                           MatchFaceConfiguration configuration,
                                           MatchFacesResultCallback callback) {
        if (callback == null) {
            Logger.log("Completion is null");
            return;
        }

        // A null request is answered with PROCESSING_FAILED before any service is built or reused.
        if (request == null) {
            MatchFacesResult result = new MatchFacesResult();
            result.error = new FaceDetectionException(FaceDetectionError.PROCESSING_FAILED,
                    "Input request cannot be null");
            callback.onResult(result);
            return;
        }

        // A cached service is built again when the host, the verbose flag or the listener changed.
        LivenessService cached = (LivenessService) faceService;
        // The listener is compared by identity with the weak reference's current target; a
        // collected target reads as null, so a service built with a listener is rebuilt once that
        // listener is gone.
        if (cached == null || !cached.url.equals(serviceUrl) || cached.verbose != configuration.isVerbose()
                || cached.listener != (listenerRef != null ? listenerRef.get() : null)) {
            boolean verbose = configuration.isVerbose();
            // The listener is set only when a reference exists; otherwise the new service keeps
            // its own default.
            Reference<ConnectionConfigurer> listener = listenerRef;
            LivenessService service = new LivenessService(serviceUrl, verbose);
            if (listener != null) {
                service.listener = listener.get();
            }
            faceService = service;
        }

        ((BaseFaceService) faceService).matchAsync(request, callback::onResult);
    }

    /**
     * @return SDK current version in string representation
     */
    public String getVersion() {
        return "3.2.1688";
    }

    /** Return current service host, or an empty string when the default host is used */
    public String getServiceUrl() {
        // Compares with the same default host that setServiceUrl falls back to, so after a
        // rejected URL the getter returns an empty string.
        return this.serviceUrl.equals("https://faceapi.example") ? "" : this.serviceUrl;
    }

    /**
     * Set custom host for web service to perform matching.
     * Falls back to the default host if the value is not a valid URL; a trailing slash is removed.
     *
     * @param url Custom host of service to perform matching
     */
    public void setServiceUrl(String url) {
        // An invalid value resets the host to the default rather than keeping the previous custom
        // host.
        if (!Patterns.WEB_URL.matcher(url).matches()) {
            serviceUrl = "https://faceapi.example";
            return;
        }
        // Only one trailing slash is removed: "host/" becomes "host", while "host//" becomes
        // "host/".
        serviceUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** Stop capture process and remove the face capture callback. */
    public void releaseFaceCapture(Context context) {
        // Both release methods stop the same camera, whichever session started it.
        stopCamera(context);
        livenessCallback = null;
    }

    /** Stop liveness process and remove the liveness callback. */
    public void releaseLiveness(Context context) {
        stopCamera(context);
        resultCallback = null;
    }

    /**
     * Created lazily on first call; the public static field can also be assigned directly.
     */
    public static FaceSdk getInstance() {
        if (sharedInstance == null)
            sharedInstance = new FaceSdk();
        return sharedInstance;
    }

    public static FaceSdk sharedInstance;

    /** Listener of connection events passed to the services */
    public WeakReference<ConnectionConfigurer> listenerRef;
    /**
     * Cached matching service reused across matchFacesWithConfig calls until its host, verbose
     * flag or listener no longer matches.
     */
    public ServiceCallbacks faceService;
}
