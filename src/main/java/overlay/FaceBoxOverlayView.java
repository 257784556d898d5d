package overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import landmark.FaceResult;

/**
 * Draws the latest face box and its center, plus the frame's center.
 */
public final class FaceBoxOverlayView extends OverlayView {
    public volatile FaceResult face;
    public Paint centerPaint;
    public Paint boxPaint;
    public Paint frameCenterPaint;

    public FaceBoxOverlayView(Context context) {
        super(context);
        initPaints();
    }

    @Override
    public void initPaints() {
        centerPaint = new Paint();
        centerPaint.setColor(Color.RED);
        frameCenterPaint = new Paint();
        frameCenterPaint.setColor(Color.YELLOW);
        boxPaint = new Paint();
        boxPaint.setColor(Color.RED);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(5);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // face is volatile. Reading it once keeps the whole draw on one value.
        FaceResult faceResult = face;
        if (faceResult == null)
            return;

        Rect rect = mapFaceToRect(faceResult);
        canvas.drawCircle(rect.centerX(), rect.centerY(), 10, centerPaint); // red dot in the face's center
        // This subclass's initPaints does not call updateRects, so innerRect stays null until
        // setZoomScale or updateRects runs.
        if (innerRect != null) {
            canvas.drawCircle(innerRect.centerX(), innerRect.centerY(), 10, frameCenterPaint); // yellow dot in frame's center
        }
        canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, boxPaint); // red box around the face
    }
}
