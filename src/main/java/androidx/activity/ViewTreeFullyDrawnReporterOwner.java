/*
 * Attaches a FullyDrawnReporterOwner to a view as a keyed tag; passing null replaces any owner
 * stored earlier.
 */
package androidx.activity;

import android.view.View;

public final class ViewTreeFullyDrawnReporterOwner {
    /**
     * Stores reportDrawn on the view under the report_drawn tag key.
     */
    public static final void set(View viewTag, FullyDrawnReporterOwner reportDrawn) {
        viewTag.setTag(ViewTagIds.report_drawn, reportDrawn);
    }
}
