/*
 * Holds resource ids for View.setTag(int, Object), which throws IllegalArgumentException for keys
 * that are not application resource ids.
 */
package androidx.activity;

public final class ViewTagIds {
    /**
     * Resource ids used as view tag keys by ViewTreeFullyDrawnReporterOwner and
     * ViewTreeOnBackPressedDispatcherOwner.
     */
    public static final int report_drawn = 2131362479;
    public static final int view_tree_on_back_pressed_dispatcher_owner = 2131362923;
}
