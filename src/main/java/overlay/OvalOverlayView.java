/*
 * Draws an oval guide frame over the camera preview: a stroked border around innerRect and,
 * outside the slightly larger outerRect, a fill in dimPaint's color. The ovals come from the
 * inherited updateRects, which runs during paint setup and again after each preview layout change.
 */
package overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.ralnevio.facesdk.R;

public final class OvalOverlayView extends OverlayView {

    public boolean maskEnabled = true;
    public final Path maskPath = new Path();
    public Paint dimPaint;
    public Paint borderPaint;
    public Paint fillPaint;

    public OvalOverlayView(Context context) {
        super(context);
        initPaints();
    }

    @Override
    public void setPreviewLayout(int imageWidth, int imageHeight, int newPreviewWidth, int newPreviewHeight, int fitMode, float ratio, float dimension) {
        super.setPreviewLayout(imageWidth, imageHeight, newPreviewWidth, newPreviewHeight, fitMode, ratio, dimension);
        // Must follow the super call, since updateRects reads the preview size stored there;
        // invalidate then redraws with the new ovals.
        updateRects();
        invalidate();
    }

    @Override
    public void initPaints() {
        fillPaint = new Paint();
        fillPaint.setColor(Color.TRANSPARENT);
        dimPaint = new Paint();
        dimPaint.setColor(Color.BLACK);
        borderPaint = new Paint();
        borderPaint.setColor(getResources().getColor(R.color.facesdk_overlay_border_default));
        borderPaint.setStrokeWidth(20f);
        borderPaint.setStyle(Paint.Style.STROKE);

        updateRects();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!maskEnabled)
            return;

        // INVERSE_EVEN_ODD makes the path cover everything outside the outer oval, so clipping to
        // it keeps drawColor to that area. The border is drawn before the clip so it is not cut
        // off.
        maskPath.reset();
        maskPath.addOval(outerRect, Path.Direction.CW);
        maskPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);

        canvas.drawOval(innerRect, borderPaint);
        canvas.drawOval(innerRect, fillPaint);
        canvas.drawPath(maskPath, fillPaint);
        canvas.clipPath(maskPath);
        canvas.drawColor(dimPaint.getColor());
    }

}
