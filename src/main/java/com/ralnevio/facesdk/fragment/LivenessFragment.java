/*
 * Liveness result screen on top of BaseCaptureFragment. It supplies the layout, the lookups for
 * its exit, cancel and retry buttons and its processing and result panels, and turns a list of
 * string resource ids into bulleted guidance text. The base class calls the find methods while
 * binding views in onCreateView. showResult calls setErrorMessages before it swaps panels.
 */
package com.ralnevio.facesdk.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnevio.common.utils.Logger;
import com.ralnevio.facesdk.R;

public final class LivenessFragment extends BaseCaptureFragment {
    public TextView guidelinesText;

    @Override
    public View findExitButton(View parent) {
        return parent.findViewById(R.id.exitBtn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            return null;
        }

        // Looked up only after super.onCreateView has inflated and bound the view;
        // setErrorMessages writes to this field, so it must not run before onCreateView.
        guidelinesText = view.findViewById(R.id.guidelinesTxt);

        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        // Tints the spinner's indeterminate animation with the SDK purple, drawing the colour over
        // its pixels with SRC_ATOP.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.reg_purple), PorterDuff.Mode.SRC_ATOP);
        return view;
    }

    @Override
    public void setErrorMessages(int[] errorCodes) {
        final StringBuilder message = new StringBuilder();
        // A null list means the cause is unknown, so the two general retry hints, environment and
        // subject, are shown instead.
        if (errorCodes == null) {
            Logger.debug("Not defined error caught");

            errorCodes = new int[]{ R.string.livenessRetry_text_environment, R.string.livenessRetry_text_subject };
        }
        for (int errorCode : errorCodes) {
            // Each id becomes one line: two ids give "- first\n- second\n", and an empty array
            // leaves the text blank.
            message.append(String.format("- %s\n", getString(errorCode)));
        }
        guidelinesText.setText(message);
    }

    @Override
    public View findCancelButton(View parent) {
        return parent.findViewById(R.id.cancelBtn);
    }

    @Override
    public View findProcessingLayout(View parent) {
        return parent.findViewById(R.id.processingLayout);
    }

    @Override
    public int getLayoutId() {
        return R.layout.facesdk_fragment_liveness_processing;
    }

    @Override
    public View findRetryButton(View view) {
        return view.findViewById(R.id.retryBtn);
    }

    @Override
    public View findResultLayout(View parent) {
        return parent.findViewById(R.id.resultLayout);
    }

}
