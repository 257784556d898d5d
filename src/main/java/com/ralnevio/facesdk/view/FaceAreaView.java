/*
 * Hosts an oval overlay and a face box overlay, stacked full-size inside a ConstraintLayout, and
 * forwards sizing, visibility and color changes to them. Constructors read the themed overlay
 * colors first and then build the layout. Every setter dereferences ovalView or frameView, so
 * setters can be used only after construction. The oval overlay owns the dim paint, border paint
 * and inner rectangle that the getters and color setters work on.
 */
package com.ralnevio.facesdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralnevio.facesdk.R;

import overlay.FaceBoxOverlayView;
import overlay.OvalOverlayView;

/**
 *  This class is a view that shows a dimmed background with an area scaled according to the {@link #setFaceAreaSize(float)} method.
 */
public final class FaceAreaView extends FrameLayout {

    /**
     * Themed overlay colors, falling back to the defaults in readStyle; setLightState picks
     * between them.
     */
    public int darkColor;
    public int whiteColor;
    /**
     * When false, setLightState forces the dim paint to full opacity.
     */
    public boolean backgroundTransparent;
    /**
     * When true, setLightState uses the fixed default colors instead of the themed ones.
     */
    public boolean customColors;

    public OvalOverlayView ovalView;
    public FaceBoxOverlayView frameView;

    public FaceAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyle(context);
        buildLayout();
    }

    public FaceAreaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readStyle(context);
        buildLayout();
    }

    /**
     * The face box is added after the oval, so it draws above it.
     */
    public final void buildLayout() {
        ConstraintLayout layout = new ConstraintLayout(getContext());
        layout.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT
        ));

        ovalView = new OvalOverlayView(getContext());
        frameView = new FaceBoxOverlayView(getContext());

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        );

        ovalView.setLayoutParams(params);
        frameView.setLayoutParams(params);

        layout.addView(ovalView);
        layout.addView(frameView);

        addView(layout);
    }

    /**
     * Reads from the fixed FaceOverlayStyle rather than the view's XML attributes, so layout
     * attributes don't change these colors. The TypedArray is recycled even if reading fails.
     */
    public final void readStyle(Context context) {
        TypedArray array = context.getTheme()
                .obtainStyledAttributes(R.style.FaceSdkTheme_FaceOverlayStyle, R.styleable.FaceSdk);

        try {
            darkColor = array.getColor(R.styleable.FaceSdk_facesdk_colorOverlayBackgroundDark, Color.parseColor("#A6000000"));
            whiteColor = array.getColor(R.styleable.FaceSdk_facesdk_colorOverlayBackgroundWhite, Color.parseColor("#F0FFFFFF"));
        } finally {
            array.recycle();
        }
    }

    /**
     * Takes effect on the next setLightState call; this setter does not redraw anything.
     */
    public void setBackgroundOverlayTransparent(boolean val) {
        backgroundTransparent = val;
    }

    /**
     * Multiplies the requested size by 1.25 before passing it on, so a faceSize of 0.8 gives both
     * overlays a zoom of 1.0.
     */
    public void setFaceAreaSize(float faceSize) {
        // set zoomScale for both frame and oval overlays
        float zoomScale = 1.25f * faceSize;
        ovalView.setZoomScale(zoomScale);
        frameView.setZoomScale(zoomScale);
    }


    /**
     * The oval's pixel height divided by the overlay's scaleY. If scaleY is 0 the result
     * is infinite or NaN.
     */
    public float getOvalHeight() {
        return ovalView.innerRect.height() / ovalView.scaleY;
    }

    /**
     * Returns a copy, so callers cannot move the oval's inner rectangle.
     */
    public RectF getOvalRectF() {
        return new RectF(ovalView.innerRect);
    }

    public void setFaceViewVisibility(int visibility) {
        frameView.setVisibility(visibility);
    }

    /**
     * Only toggles the oval's mask flag; it does not call invalidate.
     */
    public void setActive(boolean isActive) {
        ovalView.maskEnabled = isActive;
    }

    /**
     * Switches the oval's border between the active and default colors and redraws the oval.
     */
    public void setFaceIntoFrame(boolean val) {
        int color = val ? getResources().getColor(R.color.facesdk_overlay_border_active) : getResources().getColor(R.color.facesdk_overlay_border_default);
        ovalView.borderPaint.setColor(color);
        ovalView.invalidate();
    }

    /**
     * Chooses the light or dark dim color, applies it to the oval's dim paint and redraws.
     */
    public void setLightState(boolean isLight) {
        int color;
        if (customColors) {
            color = isLight ? Color.parseColor("#F0FFFFFF") : Color.parseColor("#A6000000");
        } else {
            color = isLight ? whiteColor : darkColor;
        }

        ovalView.dimPaint.setColor(color);
        // an opaque overlay ignores the alpha of the chosen color
        if (!backgroundTransparent) {
            ovalView.dimPaint.setAlpha(255);
        }
        ovalView.invalidate();
    }
}
