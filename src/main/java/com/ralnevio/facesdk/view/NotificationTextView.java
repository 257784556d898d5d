/*
 * Shows short hints with fade animations and an optional pulsing blink, all scheduled on a Handler
 * bound to the main looper. setHintText is the entry point: each call pushes back the hide timer,
 * and new text restarts the fade-in and schedules the blink. The posted runnables share the
 * blinking, animating and hintText fields with setHintText.
 */
package com.ralnevio.facesdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import androidx.appcompat.widget.AppCompatTextView;

import com.ralnevio.facesdk.R;

import overlay.HideAction;

public final class NotificationTextView extends AppCompatTextView {

    /**
     * Last text shown. New text is compared against it to skip repeats, and hideRunnable sets it
     * to null.
     */
    public String hintText = "";
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean blinking;
    /**
     * True while the blink animation set runs, so blinkRunnable does not start a second one on
     * top.
     */
    public boolean animating;

    public NotificationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public NotificationTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Pulses the scale toward the parent's width, capped at 1.5x. A 300 px wide view in a 600 px
     * parent gives a ratio of 2.0, so it scales to 1.5; in a 360 px parent it scales to 1.2. Scale
     * runs 1000 ms and alpha 300 ms per direction, and both reverse indefinitely until cleared.
     */
    public final Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            if (blinking && !animating) {
                animating = true;

                View parent = (View) getParent();
                float widthRatio = (float) parent.getWidth() / getWidth();
                float scale = Math.min(widthRatio, 1.5f);

                Animation scaleAnim = new ScaleAnimation(
                        1, scale, 1, scale,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnim.setDuration(1000);
                scaleAnim.setRepeatMode(Animation.REVERSE);
                scaleAnim.setRepeatCount(Animation.INFINITE);

                AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
                alphaAnim.setDuration(300);
                alphaAnim.setRepeatMode(Animation.REVERSE);
                alphaAnim.setRepeatCount(Animation.INFINITE);

                // false lets each animation keep its own interpolator.
                AnimationSet set = new AnimationSet(false);
                set.addAnimation(alphaAnim);
                set.addAnimation(scaleAnim);

                startAnimation(set);
            }
        }
    };

    /**
     * Ends any blink, cancels a pending one, then fades to transparent over 250 ms before
     * HideAction runs.
     */
    public final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (blinking) {
                animating = false;
                clearAnimation();
            }

            stopBlink();
            // Forgotten once hidden, so the same hint set again shows again.
            hintText = null;

            NotificationTextView.this.animate()
                    .withEndAction(new HideAction(NotificationTextView.this))
                    .alpha(0)
                    .setDuration(250)
                    .start();
        }
    };


    public final void stopBlink() {
        handler.removeCallbacks(blinkRunnable);
    }

    /**
     * Reads the XML attribute, defaulting to no blinking; the array is recycled in finally.
     */
    public final void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray array = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.NotificationTextView, 0, 0);

        try {
            boolean showBlinkingAnimation = array.getBoolean(R.styleable.NotificationTextView_facesdk_showBlinkingAnimation, false);
            setShowBlinkingAnimation(showBlinkingAnimation);
        } finally {
            array.recycle();
        }
    }

    public void setShowBlinkingAnimation(boolean val) {
        blinking = val;
    }

    /**
     * Every call, even one repeating the current text, reschedules the hide to 1000 ms later,
     * while the blink waits 1500 ms. Text set at 0 ms with no further calls hides at 1000 ms, and
     * hideRunnable cancels the pending blink. So blinking starts only if the same text is set
     * again before the hide fires, pushing the hide past 1500 ms.
     */
    public void setHintText(String text) {
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 1000);

        if (hintText != null && hintText.equals(text))
            return;

        hintText = text;

        // Stops a running blink so the new text starts without the pulse.
        if (blinking) {
            animating = false;
            clearAnimation();
        }

        stopBlink();

        handler.postDelayed(blinkRunnable, 1500);

        // Fades in over 250 ms and only then swaps in the text and makes the view visible.
        if (text != null && !text.isEmpty()) {
            animate()
                    .withEndAction(() -> {
                        setText(text);
                        setVisibility(View.VISIBLE);
                    })
                    .alpha(1)
                    .setDuration(250)
                    .start();
        } else {
            // Null or empty text hides the view at once and cancels both runnables scheduled just
            // above.
            stopBlink();
            handler.removeCallbacks(hideRunnable);

            setAlpha(0);
            setVisibility(View.GONE);
        }

    }
}
