/*
 * Constant int fields, so the Java compiler inlines their values into code that reads them; four
 * consecutive ids for card view colors.
 */
package androidx.cardview;

/**
 * Color resource ids for card view backgrounds and shadow gradient ends.
 */
public final class ColorIds {
    public static final int cardview_dark_background = 2131099696;
    public static final int cardview_light_background = 2131099697;
    public static final int cardview_shadow_end_color = 2131099698;
    public static final int cardview_shadow_start_color = 2131099699;
}
