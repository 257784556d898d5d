/*
 * Constant ints, inlined at compile time into callers, naming the base card view style and its
 * dark and light variants.
 */
package androidx.cardview;

/**
 * Style resource ids for the card view and its dark and light variants.
 */
public final class StyleIds {
    public static final int Base_CardView = 2131951630;
    public static final int CardView = 2131951897;
    public static final int CardView_Dark = 2131951898;
    public static final int CardView_Light = 2131951899;
}
