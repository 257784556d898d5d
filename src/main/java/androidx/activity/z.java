package androidx.activity;

import android.view.View;

public final class z {
    /**
     * Stores reportDrawn on the view under the report_drawn tag key.
     */
    public static final void a(View viewTag, t reportDrawn) {
        viewTag.setTag(y.report_drawn, reportDrawn);
    }
}
