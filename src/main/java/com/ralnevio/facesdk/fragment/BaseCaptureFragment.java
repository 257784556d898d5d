package com.ralnevio.facesdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevio.common.utils.Logger;

/**
 * The type Base capture fragment.
 */
public abstract class BaseCaptureFragment extends BaseFragment<BaseCaptureFragment.CaptureListener> {
    /**
     * Both stay null until bindViews runs. showProcessing and showResult dereference them, so
     * findProcessingLayout and findResultLayout must return non-null views and the view must be
     * created first.
     */
    private View processingLayout;
    private View resultLayout;

    /**
     * Inflates without attaching to the container, because the fragment manager adds the returned
     * view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        bindViews(view);
        return view;
    }

    /**
     * Calls super first so the exit button is wired as well.
     */
    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        View retryBtn = findRetryButton(view);
        if (retryBtn != null) {
            retryBtn.setOnClickListener(this::onRetryClicked);
        }

        View cancelBtn = findCancelButton(view);
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(this::onCancelClicked);
        }

        processingLayout = findProcessingLayout(view);
        resultLayout = findResultLayout(view);
    }

    /**
     * Populates display message with passed errors
     * @param errorCodes list of string resource ids
     */
    public abstract void setErrorMessages(int[] errorCodes);

    /**
     * Finds the button which will invoke {@link CaptureListener#onRetry()}
     * @param view drawn view of Fragment
     * @return clickable button or null
     */
    public abstract View findRetryButton(View view);

    /**
     * Finds the button which will invoke {@link CaptureListener#onCancel()}
     * @param parent drawn view of Fragment
     * @return clickable button or null
     */
    public abstract View findCancelButton(View parent);

    /**
     * Collects current processing state view
     * @param parent drawn view of Fragment
     * @return view displaying waiting state
     */
    public abstract View findProcessingLayout(View parent);

    /**
     * Collects result state view
     * @param parent drawn view of Fragment
     * @return view displaying result state
     */
    public abstract View findResultLayout(View parent);

    /**
     * <p>
     * Defines layout file
     *
     * <p>
     * Layout file has to contain views, that will show the processing state
     * or the result state.
     * @return int id value of layout file
     */
    public abstract int getLayoutId();

    private void onCancelClicked(View view) {
        if (listener == null) {
            Logger.debug("BaseUiFragment#UiListener interface is not implemented in Activity");
            return;
        }
        listener.onCancel();
    }

    private void onRetryClicked(View view) {
        if (listener == null) {
            Logger.debug("BaseUiFragment#UiListener interface is not implemented in Activity");
            return;
        }
        listener.onRetry();
    }

    /**
     * Changes screen to waiting state
     */
    public final void showProcessing() {
        processingLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Changes screen to result state
     */
    public final void showResult(int[] errors) {
        // Messages are filled in before the result view is made visible.
        setErrorMessages(errors);
        processingLayout.setVisibility(View.INVISIBLE);
        resultLayout.setVisibility(View.VISIBLE);
    }

    public interface CaptureListener extends UiListener {
        void onRetry();

        void onCancel();
    }
}
