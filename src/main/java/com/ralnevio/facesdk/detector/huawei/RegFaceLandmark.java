package com.ralnevio.facesdk.detector.huawei;

import android.graphics.PointF;

import androidx.annotation.Keep;

import com.ralnevio.common.utils.Logger;

import landmark.LandmarkPoint;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

class RegFaceLandmark {
    @Keep
    public int type;
    @Keep
    public PointF point;

    // Copies the public fields of each list item into a RegFaceLandmark by name
    public static List<LandmarkPoint> parseLandmarks(Object value) {
        // A value that is not a List gives an empty list, not null.
        ArrayList<LandmarkPoint> parsed = new ArrayList<>();
        if (value instanceof List) {
            for (int i = 0; i < ((List) value).size(); i++) {
                Object item = ((List) value).get(i);
                RegFaceLandmark retItem = new RegFaceLandmark();
                for (Field field : item.getClass().getFields()) {
                    try {
                        // A source field with no same-named public field here is logged and
                        // skipped; any field left unset stays null or 0.
                        Field destField = RegFaceLandmark.class.getField(field.getName());
                        destField.set(retItem, field.get(item));
                    } catch (IllegalAccessException | NoSuchFieldException e) {
                        Logger.log(e);
                    }
                }
                // Built even if nothing was copied, so each source item always yields one
                // LandmarkPoint.
                parsed.add(new LandmarkPoint(retItem.point, retItem.type));
            }
        }
        return parsed;
    }

    public RegFaceLandmark() {}
}
