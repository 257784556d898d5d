/*
 * Collects what a liveness upload carries: two encoded frames, the session id, the try number, a
 * camera flag, screen brightness, battery level and two landmark lists. It offers two helpers that
 * LivenessTask uses to build the request body: a 4-byte little-endian length encoder and a
 * converter from landmark points to a JSON array. Values arrive through the mutable
 * LivenessPayloadData holder and are copied field by field in the constructor.
 */
package com.ralnevio.facesdk.service;

import landmark.LandmarkPoint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LivenessPayload {

    public byte[] firstImage;
    public byte[] secondImage;
    public int tryId;
    public String guid;
    public boolean frontCamera;
    public int displayBrightness;
    public int batteryLevel;
    public List<LandmarkPoint> normalLandmarks;
    public List<LandmarkPoint> scaledLandmarks;

    /**
     * Returns exactly four bytes, lowest-order first; for example, 300 becomes 2C 01 00 00.
     * LivenessTask writes these bytes before each block of the body.
     */
    public final byte[] toLittleEndianBytes(int value) {
        ByteBuffer buffer = ByteBuffer.allocate(Integer.BYTES);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(value);
        return buffer.array();
    }

    /**
     * Emits one object per landmark with a type name and the point's x and y. An empty list gives
     * an empty array, and a null list throws NullPointerException; LivenessTask checks for null
     * and empty before calling.
     */
    public JSONArray toLandmarksJson(List<LandmarkPoint> landmarks) throws JSONException {
        JSONArray landmarksArray = new JSONArray();
        for (LandmarkPoint currentLandmark : landmarks) {
            JSONObject currentLandmarkObject = new JSONObject();
            String landmarkType = null;
            // Type codes 0 to 11 map to fixed names. Any other code leaves landmarkType null, and
            // Android's JSONObject.put with a null value leaves the type key out of that object.
            switch (currentLandmark.type) {
                case 0:
                    landmarkType = "BOTTOM_MOUTH";
                    break;
                case 1:
                    landmarkType = "LEFT_CHEEK";
                    break;
                case 2:
                    landmarkType = "LEFT_EAR_TIP";
                    break;
                case 3:
                    landmarkType = "LEFT_EAR";
                    break;
                case 4:
                    landmarkType = "LEFT_EYE";
                    break;
                case 5:
                    landmarkType = "LEFT_MOUTH";
                    break;
                case 6:
                    landmarkType = "NOSE_BASE";
                    break;
                case 7:
                    landmarkType = "RIGHT_CHEEK";
                    break;
                case 8:
                    landmarkType = "RIGHT_EAR_TIP";
                    break;
                case 9:
                    landmarkType = "RIGHT_EAR";
                    break;
                case 10:
                    landmarkType = "RIGHT_EYE";
                    break;
                case 11:
                    landmarkType = "RIGHT_MOUTH";
                    break;
            }
            currentLandmarkObject.put("type", landmarkType);
            // Coordinates are read from point, so a landmark whose point is null throws here.
            currentLandmarkObject.put("x", currentLandmark.point.x);
            currentLandmarkObject.put("y", currentLandmark.point.y);
            landmarksArray.put(currentLandmarkObject);
        }
        return landmarksArray;
    }

    public LivenessPayload(LivenessPayloadData data) {
        // Copies references only; the byte arrays and lists are shared with the data object.
        this.firstImage = data.firstImage;
        this.secondImage = data.secondImage;
        this.guid = data.guid;
        this.tryId = data.tryId;
        this.frontCamera = data.frontCamera;
        this.displayBrightness = data.displayBrightness;
        this.batteryLevel = data.batteryLevel;
        this.normalLandmarks = data.normalLandmarks;
        this.scaledLandmarks = data.scaledLandmarks;
    }

    public static class LivenessPayloadData {
        public byte[] firstImage;
        public byte[] secondImage;
        public int tryId;
        public String guid;
        /**
         * frontCamera defaults to true in the holder, while the numeric fields default to zero and
         * the references to null.
         */
        public boolean frontCamera = true;
        public int displayBrightness;
        public int batteryLevel;
        public List<LandmarkPoint> normalLandmarks;
        public List<LandmarkPoint> scaledLandmarks;
    }
}
