/*
 * Performs the server-side liveness check for two captured frames. It scales and compresses both
 * frames, detects landmarks on each, gathers device metadata into JSON, packs the frames and the
 * JSON into one length-prefixed binary body, XORs it with a repeating key, and sends it through
 * ApiRequest.send. The reply becomes a ProcessResult: a parsed livenessStatus of 0 gives PASSED
 * and any other value UNKNOWN, while transport or API errors become FaceSessionException values.
 * parseResult and parseError are the ApiRequest hooks that decide whether a response JSON is read
 * as success or as an error.
 */
package com.ralnevio.facesdk.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import com.ralnevio.common.utils.Logger;
import com.ralnevio.facesdk.FaceSdk;
import com.ralnevio.facesdk.LivenessCaptureActivity;
import com.ralnevio.facesdk.enums.FaceQualityError;
import com.ralnevio.facesdk.enums.FaceSessionError;
import com.ralnevio.facesdk.enums.LivenessResult;
import com.ralnevio.facesdk.exception.FaceQualityException;
import com.ralnevio.facesdk.exception.FaceSessionException;
import com.ralnevio.facesdk.listener.ConnectionConfigurer;

import api.ApiRequest;
import api.ArrayUtils;
import api.ResponseException;
import api.ServiceResponse;

import face.detection.DetectorFactory;
import face.detection.BitmapFaceDetector;

import imaging.ImageUtils;
import result.ProcessResult;

import java.nio.ByteBuffer;

import org.json.JSONObject;

public class LivenessTask extends ApiRequest implements BaseFaceService.LivenessExecutor {

    public LivenessTask(LivenessOptions options) {
        super(options.url, options.verbose, options.listener);
    }

    @Override
    public ProcessResult executeLiveness(Context context, Bitmap firstImage, Bitmap secondImage, int targetWidth, String sessionId, int tryId, boolean frontCamera) {
        // The detector is created for each call and released after both frames are processed,
        // before the network request starts.
        BitmapFaceDetector detector = DetectorFactory.createBitmapDetector(context, secure);

        LivenessPayload.LivenessPayloadData payloadData = new LivenessPayload.LivenessPayloadData();

        // encodeImage only rebinds its own parameter, so the landmark detection below still runs
        // on the original, unscaled bitmaps.
        payloadData.firstImage = encodeImage(firstImage, targetWidth);
        payloadData.secondImage = encodeImage(secondImage, targetWidth);
        payloadData.guid = sessionId;
        payloadData.tryId = tryId;
        payloadData.frontCamera = frontCamera;
        payloadData.normalLandmarks = detector.detectFacesInBitmap(firstImage);
        payloadData.scaledLandmarks = detector.detectFacesInBitmap(secondImage);
        // Brightness is read from system settings on a 0–255 scale and turned into a percentage; a
        // stored value of 128 gives (128 / 255) × 100 = 50.19, which is truncated to 50.
        payloadData.displayBrightness = context != null ?
                (int) (((double) Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1) / 255) * 100) : -1;
        // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage.
        payloadData.batteryLevel = ((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE)).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

        detector.release();

        LivenessPayload payload = new LivenessPayload(payloadData);

        // The lengths are taken after encoding, so they describe the compressed bytes actually
        // written into the body.
        byte[] firstLength = payload.toLittleEndianBytes(payload.firstImage.length);
        byte[] secondLength = payload.toLittleEndianBytes(payload.secondImage.length);

        JSONObject requestJson = new JSONObject();
        try {
            JSONObject metadata = new JSONObject();
            // The key "cft" carries the camera flag passed to this method.
            metadata.put("cft", payload.frontCamera);
            metadata.put("platform", "Android");
            metadata.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
            metadata.put("sdkVersion", FaceSdk.getInstance().getVersion());
            metadata.put("hostAppVersion", LivenessCaptureActivity.versionInfo);
            metadata.put("hostAppId", LivenessCaptureActivity.packageName);
            metadata.put("deviceModel", Build.MODEL);
            metadata.put("displayBrightness", payload.displayBrightness);
            metadata.put("batteryLevel", payload.batteryLevel);
            // Location is included only when LivenessCaptureActivity has stored one; longitude and
            // latitude go into a nested object.
            if (LivenessCaptureActivity.lastLocation != null) {
                JSONObject geo = new JSONObject();
                geo.put("lon", LivenessCaptureActivity.lastLocation.getLongitude());
                geo.put("lat", LivenessCaptureActivity.lastLocation.getLatitude());
                metadata.put("location", geo);
            }
            requestJson.put("metadata", metadata);
            // Landmark arrays are added only when they are non-empty, so the server sees the keys
            // missing rather than empty arrays.
            if (payload.normalLandmarks != null && payload.normalLandmarks.size() > 0)
                requestJson.put("landmarksNormal", payload.toLandmarksJson(payload.normalLandmarks));
            if (payload.scaledLandmarks != null && payload.scaledLandmarks.size() > 0)
                requestJson.put("landmarksScaled", payload.toLandmarksJson(payload.scaledLandmarks));
            requestJson.put("guid", payload.guid);
            // try_id is sent as a string in the JSON, while the query string below formats it from
            // the int.
            requestJson.put("try_id", String.valueOf(payload.tryId));
        } catch (Exception e) {
            // A JSON failure is only logged; the body is still sent with whatever fields were put
            // before the failure.
            Logger.logError(e);
        }
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        byte[] dataArray = requestJson.toString().getBytes();
        byte[] jsonLength = payload.toLittleEndianBytes(dataArray.length);

        // Body layout: [len][first image][len][second image][len][json], lengths little-endian
        ByteBuffer bufferBlock = ByteBuffer.wrap(new byte[firstLength.length + payload.firstImage.length +
                secondLength.length +  payload.secondImage.length + jsonLength.length + dataArray.length]);

        // The reader depends on this order, with each 4-byte length followed by exactly that many
        // bytes. For frames of 5000 and 6000 bytes and a 300-byte JSON, the body is
        // 4+5000+4+6000+4+300 = 11312 bytes.
        bufferBlock.put(firstLength);
        bufferBlock.put(payload.firstImage);
        bufferBlock.put(secondLength);
        bufferBlock.put(payload.secondImage);
        bufferBlock.put(jsonLength);
        bufferBlock.put(dataArray);

        // The buffer wraps the array it was created with, so array() returns the filled body
        // without copying.
        dataArray = bufferBlock.array();

        byte[] key = Adb.a().getBytes();

        // The output has the same length as the body, because XOR changes the bytes but not the
        // size.
        byte[] output = new byte[dataArray.length];

        // XOR the whole body with the repeating key
        for(int j=0;j<dataArray.length;j++) {

            output[j] = (byte) (dataArray[j] ^ key[j % key.length]);
        }

        // The session id and try number also go into the query string, under the liveness 3d path
        // appended to the base URL.
        String url_with_guid = String.format("%s%s?id=%s&try_id=%s", url, "/api/liveness/3d", sessionId, tryId);

        // No headers are passed here, unlike the match request, which sets a JSON content type.
        ServiceResponse response = send(url_with_guid, null, output);

        // On success, a missing or empty body still yields an API_CALL_FAILED error.
        if (response.error == null) {
            String json = response.json;
            ProcessResult result = new ProcessResult();
            if (json != null && !json.isEmpty()) {
                try {
                    JSONObject object = new JSONObject(json);
                    ProcessResult faceCaptureResult = new ProcessResult();
                    JSONObject results = object.optJSONObject("results");
                    if (results != null) {
                        // A missing livenessStatus defaults to 1, so only an explicit 0 passes;
                        // when results is absent, the status is left unset.
                        faceCaptureResult.status = results.optInt("livenessStatus", 1) == 0 ? LivenessResult.PASSED : LivenessResult.UNKNOWN;
                    }
                    result = faceCaptureResult;
                } catch (Exception e) {
                    // When parsing throws, result is still the empty ProcessResult created above,
                    // and the error is attached to it.
                    result.error = new FaceSessionException(FaceSessionError.API_CALL_FAILED, e.getMessage());
                    Logger.logError(e);
                }
            } else {
                result.error = new FaceSessionException(FaceSessionError.API_CALL_FAILED);
            }
            return result;
        } else {
            FaceSessionException faceSessionException = null;
            // The error code is mapped through ArrayUtils.toIndex. Indexes 0 and 2 to 6 all become
            // API_CALL_FAILED, index 1 casts the cause to FaceQualityException, and any other
            // index leaves the exception null.
            switch (ArrayUtils.toIndex(response.error.code)) {
                case 0:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    faceSessionException = new FaceSessionException(FaceSessionError.API_CALL_FAILED);
                    break;
                case 1:
                    FaceQualityException exception = (FaceQualityException) response.error.cause;
                    FaceSessionError error = FaceSessionError.PROCESSING_FAILED;
                    // A NO_LICENSE quality error is raised to the session-level NO_LICENSE; every
                    // other quality error becomes PROCESSING_FAILED.
                    if (exception.getErrorCode() == FaceQualityError.NO_LICENSE) {
                        error = FaceSessionError.NO_LICENSE;
                    }
                    faceSessionException = new FaceSessionException(error, response.error.getMessage(), exception);
                    break;
            }
            return new ProcessResult(faceSessionException);
        }
    }

    public final byte[] encodeImage(Bitmap image, int targetWidth) {
        int height = image.getHeight();
        // The scale is the target width divided by the frame's height; a 1280-high frame with
        // targetWidth 640 gives 0.5. A target equal to the height skips scaling.
        float scale = (float) targetWidth / height;
        if (scale != 1.0) {
            image = ImageUtils.scale(image, scale);
        }
        Logger.debug("Image size after scale: " + image.getHeight() + "x" + image.getWidth());
        // Compresses at quality 80, compared with 100 in FaceSample.toBase64.
        return ImageUtils.compress(image, 80);
    }

    @Override
    public ResponseException parseResult(JSONObject object) {
        // A response object without a code key becomes a ResponseException with code 7 and the raw
        // JSON as its message; one that has the key yields null.
        if (!object.has("code")) {
            return new ResponseException(7, object.toString());
        }
        return null;
    }

    @Override
    public Exception parseError(JSONObject jsonObject) {
        int errorCode = jsonObject.optInt("code");
        // Code 0 means no error. Any other value is looked up by its numeric value in
        // FaceQualityError, with UNDEFINED used when none matches, and wrapped in a
        // FaceQualityException.
        if (errorCode != 0) {
            FaceQualityError errorName = FaceQualityError.UNDEFINED;
            for (FaceQualityError e : FaceQualityError.values())
                if (e.value == errorCode) {
                    errorName = e;
                    break;
                }
            return new FaceQualityException(errorName);
        }
        return null;
    }

    /**
     * The option values are passed into ApiRequest's constructor, so reassigning these fields
     * afterwards does not change an existing task.
     */
    public static class LivenessOptions {
        public String url;
        public boolean verbose;
        public ConnectionConfigurer listener;

        public LivenessOptions(String url, boolean verbose) {
            this.url = url;
            this.verbose = verbose;
        }
    }
}
