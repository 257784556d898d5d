package com.ralnevio.facesdk.fragment;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ralnevio.common.utils.Logger;

/**
 * Holds the hosting activity as listener while attached; it is null before onAttach and after
 * onDetach.
 */
public abstract class BaseFragment<T extends UiListener> extends Fragment {
    public T listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        // Only UiListener is checked and the cast to T is unchecked, so the activity must also
        // implement the subclass's listener type or a later call fails with ClassCastException.
        if (activity instanceof UiListener) {
            listener = (T) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so callbacks after detach do not reach the old activity.
        listener = null;
    }

    /**
     * Informs the attached activity that the fragment requests to exit.
     */
    public void notifyExit() {
        if (listener == null) {
            Logger.debug("BaseUiFragment#UiListener interface is not implemented in Activity");
            return;
        }
        listener.onExit();
    }

    /**
     * Finds the button which will invoke {@link #notifyExit()}
     * @param parent drawn view of Fragment
     * @return clickable button or null
     */
    public abstract View findExitButton(View parent);

    /**
     * Default click listener for {@link BaseFragment#findExitButton(View)} button
     * @param view clicked view
     */
    private void onExitClicked(View view) {
        notifyExit();
    }

    /**
     * Binds click listeners to the views of the passed Fragment content
     * @param view Fragment content
     */
    public void bindViews(View view) {
        View exitBtn = findExitButton(view);
        if (exitBtn != null) {
            exitBtn.setOnClickListener(this::onExitClicked);
        }
    }
}
