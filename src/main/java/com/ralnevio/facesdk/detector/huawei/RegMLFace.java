package com.ralnevio.facesdk.detector.huawei;

import android.graphics.PointF;
import android.graphics.Rect;

import androidx.annotation.Keep;

import landmark.LandmarkPoint;

import java.util.List;

/**
 * A data class that contains attributes of a detected face,
 * including the location of the face frame, posture, and face feature point information.
 */
class RegMLFace {
    @Keep
    public Rect border;
    @Keep
    public float height;
    @Keep
    public float width;
    @Keep
    public float rotationAngleX;
    @Keep
    public float rotationAngleY;
    @Keep
    public float rotationAngleZ;
    @Keep
    public List<LandmarkPoint> landmarks;
    @Keep
    public int trackingId;
    @Keep
    public PointF coordinatePoint;

    public RegMLFace() {}
}
