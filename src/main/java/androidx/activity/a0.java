package androidx.activity;

import android.view.View;

public final class a0 {
    /**
     * Stores dispatcher on the view under the view_tree_on_back_pressed_dispatcher_owner tag key.
     */
    public static final void a(View viewTag, x dispatcher) {
        viewTag.setTag(y.view_tree_on_back_pressed_dispatcher_owner, dispatcher);
    }
}
