/*
 * Attaches the given object to a view as a keyed tag; a second call on the same view replaces the
 * first value.
 */
package androidx.activity;

import android.view.View;

public final class ViewTreeOnBackPressedDispatcherOwner {
    /**
     * Stores dispatcher on the view under the view_tree_on_back_pressed_dispatcher_owner tag key.
     */
    public static final void set(View viewTag, x dispatcher) {
        viewTag.setTag(ViewTagIds.view_tree_on_back_pressed_dispatcher_owner, dispatcher);
    }
}
