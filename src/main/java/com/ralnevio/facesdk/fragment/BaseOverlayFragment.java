package com.ralnevio.facesdk.fragment;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralnevio.common.utils.Logger;
import com.ralnevio.facesdk.view.NotificationTextView;

/**
 * Base overlay fragment with swap camera, light and exit buttons and a notification text
 */
public abstract class BaseOverlayFragment extends BaseFragment<BaseOverlayFragment.OverlayListener> {
    /**
     * Set in onCreateView before bindViews, which reads them; each may be null when the layout
     * lacks the view.
     */
    private View swapCameraButton;
    private View exitButton;
    private View lightButton;
    private TextView notificationText;

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        if (swapCameraButton != null) {
            swapCameraButton.setOnClickListener(this::onSwapCameraClicked);
        }

        if (lightButton != null) {
            lightButton.setOnClickListener(this::onLightClicked);
        }

        if (notificationText != null) {
            // Hidden until text is first set.
            notificationText.setVisibility(View.GONE);
        }

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Blinking animation is off unless the argument is set; without arguments the view
            // keeps its own setting.
            boolean showHelpTextAnimation = arguments.getBoolean("showHelpTextAnimation", false);
            if (notificationText != null && notificationText instanceof NotificationTextView) {
                ((NotificationTextView) notificationText).setShowBlinkingAnimation(showHelpTextAnimation);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Find methods run before bindViews because bindViews wires listeners to the fields they
        // fill.
        if (view != null) {
            swapCameraButton = findSwapCameraButton(view);
            lightButton = findLightButton(view);
            notificationText = findNotificationText(view);
            exitButton = findExitButton(view);
        }
        bindViews(view);
        return view;
    }

    /**
     * Updates position of notification
     * @param previewFrame desired visible part of screen
     */
    public void moveNotification(RectF previewFrame) {
        // no op for now
    }

    /**
     * Called with the capture state of the activity, e.g. 4 when the front camera is in use
     * @param state state code
     */
    public void setState(int state) {
        // no op for now
    }

    /**
     * Shows or hides the guide
     */
    public void setGuideVisible(boolean visible) {
        // no op for now
    }

    /**
     * Hides the guide
     */
    public void hideGuide() {
        // no op for now
    }

    /**
     * Clear current text displayed on notification
     */
    public void clearNotification() {
        if (notificationText == null) {
            return;
        }
        // For NotificationTextView, visibility is left to setHintText; a plain TextView is cleared
        // and hidden here.
        if (notificationText instanceof NotificationTextView) {
            ((NotificationTextView) notificationText).setHintText(null);
        } else {
            notificationText.setText(null);
            notificationText.setVisibility(View.GONE);
        }
    }

    /**
     * Displays text on notification
     */
    public void setNotificationText(String text) {
        if (notificationText == null) {
            return;
        }
        if (notificationText instanceof NotificationTextView) {
            ((NotificationTextView) notificationText).setHintText(text);
        } else {
            notificationText.setText(text);
            notificationText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests the listener to switch the torch
     * @param flash torch status to set
     */
    public void setFlash(boolean flash) {
        if (listener == null) {
            Logger.debug("BaseUiFragment#UiListener interface is not implemented in Activity");
            return;
        }
        listener.setTorch(flash);
    }

    /**
     * Called when the torch status changes
     *
     * @param isTorchOn torch status
     */
    public void onTorchChanged(boolean isTorchOn) {
        // no op for now
    }

    /**
     * Changes brightness of activity
     *
     * <p>
     * If {@link OverlayListener#isTorchOn() isTorchOn()} is true sets brightness to 1.0f,
     * otherwise applies the passed value
     *
     * @param brightness brightness value
     */
    public void setScreenBrightness(float brightness) {
        if (listener == null) {
            Logger.debug("BaseUiFragment#UiListener interface is not implemented in Activity");
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // While the torch is on the screen stays at full brightness 1.0f; otherwise the passed
            // value applies, where a negative value means the system default.
            lp.screenBrightness = listener.isTorchOn() ? 1.0f : brightness;
            activity.getWindow().setAttributes(lp);
        }

        // Runs even without an activity, so overlay colors follow the torch state.
        onTorchChanged(listener.isTorchOn());
    }

    /**
     * Sets clickable state of swap camera button
     */
    public void setSwapCameraEnabled(boolean enabled) {
        if (swapCameraButton == null) {
            return;
        }
        swapCameraButton.setEnabled(enabled);
    }

    /**
     * Sets visibility state of swap camera button
     *
     * @param visibility is one from {@link View#VISIBLE}, {@link View#INVISIBLE}, or {@link View#GONE}.
     */
    public void setSwapCameraVisibility(int visibility) {
        if (swapCameraButton == null) {
            return;
        }
        swapCameraButton.setVisibility(visibility);
    }

    /**
     * Sets visibility state of {@link #findExitButton(View)}
     *
     * @param visibility is one from {@link View#VISIBLE}, {@link View#INVISIBLE}, or {@link View#GONE}.
     */
    public void setExitVisibility(int visibility) {
        if (exitButton == null) {
            return;
        }
        exitButton.setVisibility(visibility);
    }

    /**
     * Sets visibility state of light button
     *
     * @param visibility is one from {@link View#VISIBLE}, {@link View#INVISIBLE}, or {@link View#GONE}.
     */
    public void setLightVisibility(int visibility) {
        if (lightButton == null) {
            return;
        }
        lightButton.setVisibility(visibility);
    }

    /**
     * Click listener of the swap camera button, invokes {@link OverlayListener#onSwapCamera()}
     */
    private void onSwapCameraClicked(View view) {
        if (listener == null) {
            Logger.debug("BaseUiFragment#UiListener interface is not implemented in Activity");
            return;
        }
        listener.onSwapCamera();
    }

    /**
     * Click listener of the light button, toggles the torch
     */
    private void onLightClicked(View view) {
        // Requests the opposite of the current torch state; without a listener setFlash only logs.
        setFlash(listener != null && !listener.isTorchOn());
    }

    public interface OverlayListener extends UiListener {
        boolean isTorchOn();

        void onSwapCamera();

        void setTorch(boolean isOn);
    }

    public abstract int getLayoutId();

    /**
     * Finds the button which will invoke {@link OverlayListener#onSwapCamera()}
     * @param parent drawn view of Fragment
     * @return clickable button or null
     */
    public abstract View findSwapCameraButton(View parent);

    /**
     * Finds the button which will toggle the torch
     * @param parent drawn view of Fragment
     * @return clickable button or null
     */
    public abstract View findLightButton(View parent);

    public abstract TextView findNotificationText(View parent);

}
