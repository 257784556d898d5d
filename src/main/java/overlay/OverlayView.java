/*
 * Base view for drawings over a camera preview. It keeps the preview size, the image-to-view scale
 * factors and two frame rectangles, the outer one 10 pixels larger on each side. setPreviewLayout
 * stores sizes and derives the scales, updateRects and setZoomScale place the frame centered in
 * the visible area, and mapFaceToRect converts a face from image coordinates to view coordinates.
 * The visible area is the smaller of view and preview on each axis.
 */
package overlay;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import landmark.FaceResult;

public abstract class OverlayView extends View {

    /**
     * Static, so every OverlayView shares one value; set by setZoomScale and read by getMaxZoom.
     */
    public static float zoomScale = 1f;
    public float scaleX = 1;
    public float scaleY = 1;
    public RectF innerRect;
    public RectF outerRect;
    public int previewHeight;
    public int previewWidth;
    public float ratio = 0.6f;
    public int fitMode = 1;

    public OverlayView(Context context) {
        super(context);
        // Runs the subclass override before the subclass's field initializers; both subclasses
        // call initPaints again once this returns.
        initPaints();
    }

    /**
     * 1.25 times zoomScale, never below 1: a zoomScale of 0.5 gives 0.625, so 1 is returned.
     */
    public float getMaxZoom() {
        float maxZoom = zoomScale * 1.25f;
        return maxZoom < 1 ? 1 : maxZoom;
    }

    public void setZoomScale(float dimension) {
        float maxHeight = Math.min(getHeight(), previewHeight);
        float maxWidth = Math.min(getWidth(), previewWidth);

        // Clamps the frame height to the visible height and records the shrink: visible height
        // 1000 and dimension 1250 give zoomScale 0.8, a height of 1000 and a width of 650.
        if (dimension > maxHeight) {
            zoomScale = maxHeight / dimension;
            dimension = maxHeight;
        } else
            zoomScale = 1f;

        float length = dimension * 0.65f;
        if (length > maxWidth)
            length = maxWidth;
        float height = dimension;
        // Centers within the visible height and then shifts by half the gap between view and
        // preview heights, which is nonzero only when they differ.
        float top = (maxHeight - height + (getHeight() - previewHeight)) / 2;
        float left = (maxWidth - length + (getWidth() - previewWidth)) / 2;

        innerRect = new RectF(left, top, left + length, top + height);
        outerRect = new RectF(left - 10, top - 10, left + length + 10, top + height + 10);
    }

    public void setPreviewLayout(int imageWidth, int imageHeight, int newPreviewWidth, int newPreviewHeight, int fitMode, float ratio, float dimension) {
        this.fitMode = fitMode;
        previewWidth = newPreviewWidth;
        previewHeight = newPreviewHeight;

        // The scales map image pixels onto the visible area, the smaller of view and preview on
        // each side.
        int width = getWidth() > previewWidth ? previewWidth : getWidth();
        int height = getHeight() > previewHeight ? previewHeight : getHeight();

        // A zero image side would divide by zero, so the previous scales are kept.
        if (imageWidth != 0 && imageHeight != 0) {
            scaleX = (float) width / (float) imageWidth;
            scaleY = (float) height / (float) imageHeight;
        }
    }

    public abstract void initPaints();

    public Rect mapFaceToRect(FaceResult face) {
        // Face center in image pixels; when mirrored, x is reflected across the visible width, so
        // visible width 1080, scaleX 2 and center 100 give 1080 - 200 = 880.
        float centerX = face.position.x + face.width / 2;
        if (fitMode == 1) { // horizontally mirrored preview
            centerX = Math.min(getWidth(), previewWidth) - centerX * scaleX;
        } else {
            centerX *= scaleX;
        }

        if (getWidth() > previewWidth) {
            // Integer division, so an odd gap rounds down.
            centerX += (getWidth() - previewWidth) / 2;
        }

        float centerY = face.position.y + face.height / 2;
        centerY *= scaleY;

        if (getHeight() > previewHeight)
            centerY += (getHeight() - previewHeight) / 2;


        // Half sizes use separate scales, so the box can stretch unevenly.
        float halfOfHeight = face.height * 0.5f * scaleY;
        float halfOfWidth = face.width * 0.5f * scaleX;

        return new Rect((int) (centerX - halfOfWidth), (int) (centerY - halfOfHeight), (int) (centerX + halfOfWidth), (int) (centerY + halfOfHeight));
    }

    /**
     * Fits the frame to ratio times the shorter visible side at a 0.65 aspect. Portrait 1080x1920 with ratio 0.6 gives 648 wide, about 997 high, left 216 and top about 462.
     */
    public void updateRects() {
        float dimension = ratio;
        int width = getWidth() <= previewWidth ? getWidth() : previewWidth;
        int height = getHeight() <= previewHeight ? getHeight() : previewHeight;
        float left, top, frameHeight, frameWidth;

        // In landscape the height drives the frame: a 1920x1080 preview with ratio 0.6 gives
        // height 648, width 421.2, top 216 and left 749.4; the width is capped at the visible
        // width.
        if (height < width) { // landscape
            frameHeight = height * dimension;
            frameWidth = frameHeight * 0.65f;
            if (frameWidth > width)
                frameWidth = width;
            top = (height - frameHeight + (getHeight() - previewHeight)) / 2;
            left = (width - frameWidth + (getWidth() - previewWidth)) / 2;
        } else {
            // In portrait the width drives the frame and the height is capped at the visible
            // height.
            frameWidth = width * dimension;
            frameHeight = frameWidth / 0.65f;
            if (frameHeight > height)
                frameHeight = height;
            top = (height - frameHeight + (getHeight() - previewHeight)) / 2;
            left = (width - frameWidth + (getWidth() - previewWidth)) / 2;
        }

        innerRect = new RectF(left, top, left + frameWidth, top + frameHeight);
        outerRect = new RectF(left - 10, top - 10, left + frameWidth + 10, top + frameHeight + 10);
    }

}
