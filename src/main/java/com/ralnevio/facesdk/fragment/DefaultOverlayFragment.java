package com.ralnevio.facesdk.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;

import com.ralnevio.facesdk.R;
import com.ralnevio.facesdk.DrawableIds;

/**
 * Default overlay fragment
 */
public class DefaultOverlayFragment extends BaseOverlayFragment {
    /**
     * Cached copies of the views returned by the find methods. They are null until onCreateView
     * runs those methods, and the tint and theme setters do nothing while null.
     */
    private TextView notificationText;
    private View exitButton;
    private View swapCameraButton;
    private View lightButton;

    @Override
    public void moveNotification(RectF previewFrame) {
        final View view = getView();
        // There is no view before onCreateView or after onDestroyView, so nothing to move.
        if (view == null) {
            return;
        }

        // Places the notification 20% of the frame height below the frame top, with the top
        // truncated first. Example: top 100.7 and height 500 give 100 + 100 = 200 px.
        double notificationTop = (int) previewFrame.top + previewFrame.height() * 0.2d;

        final Guideline notificationGuideline = view.findViewById(R.id.notificationGuideline);
        if (notificationGuideline != null) {
            notificationGuideline.setGuidelineBegin((int) notificationTop);
        }
    }

    /**
     * The icon follows the requested state even when super returns early without a listener.
     */
    @Override
    public void setFlash(boolean flashOn) {
        super.setFlash(flashOn);

        updateFlashIcon(flashOn);
    }

    /**
     * Black icons while the torch is on, white while off; the notification theme switches with
     * them.
     */
    @Override
    public void onTorchChanged(boolean isOn) {
        int iconTintColor = getIconColor(isOn);
        setExitTint(iconTintColor);
        setSwapCameraTint(iconTintColor);
        setLightTint(iconTintColor);
        applyNotificationTheme(isOn);
    }

    /**
     * <p>
     * Function used during toggle of flash torch modules
     *
     * <p>
     * Implementation of DefaultOverlayFragment changes color of swapCamera, exitBtn and lightBtn icons
     *
     * @param isTorchOn Torch status
     * @return value of "int" components of tint color
     */
    public int getIconColor(boolean isTorchOn) {
        return isTorchOn ? Color.BLACK : Color.WHITE;
    }

    /**
     * Collects component to be displayed behind notificationTextView element
     *
     * <p>
     * Does not affect text or text color properties
     *
     * @param context Stored attributes of the Application environment
     * @param isTorchOn Torch status
     * @return component that will be drawn behind notificationTextView
     */
    public Drawable getNotificationBackground(Context context, boolean isTorchOn) {
        return isTorchOn ?
                ContextCompat.getDrawable(context, DrawableIds.facesdk_notification_view_background_dark) :
                ContextCompat.getDrawable(context, DrawableIds.facesdk_notification_view_background_white);
    }

    /**
     * Collects component to be used as color of text of notificationTextView element
     * @param isTorchOn Torch status
     * @return color value
     */
    public int getNotificationTextColor(boolean isTorchOn) {
        // getResources needs the fragment attached, otherwise it throws IllegalStateException.
        return getResources().getColor(isTorchOn ?
                R.color.facesdk_notification_view_text_color_light_on:
                R.color.facesdk_notification_view_text_color_light_off);
    }

    /**
     * <p>
     * Changes tint color of swapCamera element
     *
     * <p>
     * Does nothing if the button is null or not an ImageButton
     *
     * @param color Color to be applied as tint color
     */
    public void setSwapCameraTint(int color) {
        if (swapCameraButton instanceof ImageButton) {
            ((ImageButton) swapCameraButton).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * <p>
     * Changes tint color of exitBtn element
     *
     * <p>
     * Does nothing if the button is null or not an ImageButton
     *
     * @param color Color to be applied as tint color
     */
    public void setExitTint(int color) {
        if (exitButton instanceof ImageButton) {
            ((ImageButton) exitButton).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * <p>
     * Changes flash icon of element
     *
     * <p>
     * Does nothing if the light button is null or not an ImageButton.
     * reg_flash_on and reg_flash_off drawables are used as icons
     *
     * @param flashOn torch status
     */
    public void updateFlashIcon(boolean flashOn) {
        // A detached fragment has no resources for the icon.
        if (lightButton == null || getContext() == null) {
            return;
        }
        if (lightButton instanceof ImageButton) {
            ((ImageButton) lightButton).setImageDrawable(getResources().getDrawable(flashOn ? DrawableIds.reg_flash_on : DrawableIds.reg_flash_off));
        }
    }

    /**
     * <p>
     * Changes tint color of light element
     *
     * <p>
     * Does nothing if the button is null or not an ImageButton
     *
     * @param color Color to be applied as tint color
     */
    public void setLightTint(int color) {
        if (lightButton instanceof ImageButton) {
            ((ImageButton) lightButton).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * <p>
     * Changes background view content of notificationTextView
     *
     * <p>
     * Does nothing if the notification text view is null
     *
     * @param drawable Component to draw behind notificationTextView
     */
    public void setNotificationBackground(Drawable drawable) {
        if (notificationText == null) {
            return;
        }
        notificationText.setBackground(drawable);
    }

    /**
     * <p>
     * Defines default theme for notificationTextView
     *
     * <p>(sets color of text and background resources)
     *
     * @param isTorchOn Torch status
     */
    public void applyNotificationTheme(boolean isTorchOn) {
        // Without a context the fragment is detached: both the background and the text color,
        // which needs the fragment attached, are skipped.
        Context context = getContext();
        if (context != null) {
            final Drawable background = getNotificationBackground(context, isTorchOn);
            setNotificationBackground(background);

            final int textColor = getNotificationTextColor(isTorchOn);
            setNotificationTextColor(textColor);
        }
    }

    /**
     * <p>
     * Changes text color of notificationTextView
     *
     * <p>
     * Does nothing if the notification text view is null
     *
     * @param color Text color to apply for notificationTextView
     */
    public void setNotificationTextColor(int color) {
        if (notificationText == null) {
            return;
        }
        notificationText.setTextColor(color);
    }

    /**
     * Each find method also stores its result so the tint setters can reach the view later.
     */
    @Override
    public View findSwapCameraButton(View parent) {
        swapCameraButton = parent.findViewById(R.id.swapCameraBtn);
        return swapCameraButton;
    }

    @Override
    public View findLightButton(View parent) {
        lightButton = parent.findViewById(R.id.lightBtn);
        return lightButton;
    }

    @Override
    public TextView findNotificationText(View parent) {
        notificationText = parent.findViewById(R.id.notificationTv);
        return notificationText;
    }

    /**
     * Called from both onCreateView and BaseFragment.bindViews; both calls store the same view.
     */
    @Override
    public View findExitButton(View parent) {
        exitButton = parent.findViewById(R.id.exitBtn);
        return exitButton;
    }

    @Override
    public int getLayoutId() {
        return R.layout.facesdk_fragment_default_ui;
    }
}
