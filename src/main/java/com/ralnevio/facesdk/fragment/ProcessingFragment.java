/*
 * Shows a purple spinner while a capture is processed. It inflates a fixed layout without calling
 * bindViews and offers no exit button, so the only user action here is waiting.
 */
package com.ralnevio.facesdk.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ralnevio.facesdk.R;

/**
 * Fragment showing a progress indicator while capture is processed
 */
public final class ProcessingFragment extends BaseFragment<UiListener> {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.facesdk_fragment_capture_processing, container, false);
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.reg_purple), PorterDuff.Mode.SRC_ATOP);
        return view;
    }

    @Override
    public View findExitButton(View parent) {
        // Null tells BaseFragment.bindViews to skip the exit listener, because the processing
        // layout has no way out.
        return null;
    }
}
