package com.quabevan.codybones;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class CbUtils {

    /**
     * Whole numbers without decimals: 160.0 gives "160", 159.5 gives "159.5".
     */
    public static String NiceDoubleToString(double value) {
        if (value == Math.rint(value) && !Double.isInfinite(value))
            return Long.toString((long) value);
        return Double.toString(value);
    }

    /**
     * Sets the colour of a plain colour background; false for any other kind.
     */
    public static boolean SetDrawableBackgroundColor(Drawable bkgd, int color) {
        if (bkgd instanceof ColorDrawable) {
            ((ColorDrawable) bkgd).setColor(color);
            return true;
        }
        return false;
    }

    /**
     * Text that is not a whole number gives ifBad.
     */
    public static long convertStringValToLong(String text, long ifBad) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException ex) {
            return ifBad;
        }
    }

    /**
     * The value at a list position, such as a spinner's; a position outside the values gives
     * ifOutside.
     */
    public static String convert_ArrayPositionToValue(int position, String[] values, String ifOutside) {
        if (position < 0 || position >= values.length)
            return ifOutside;
        return values[position];
    }

}
