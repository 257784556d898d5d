/*
 * Sets the given view to GONE when run, so the view is hidden and also stops taking layout space.
 */
package overlay;

import android.view.View;

/**
 * Hides the given view (end action of a fade-out).
 */
public final class HideAction implements Runnable {
    private final View view;

    public HideAction(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setVisibility(View.GONE);
    }
}
