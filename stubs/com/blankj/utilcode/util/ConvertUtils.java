/*
 * Stand-in for ConvertUtils of the library Blankj AndroidUtilCode, which no registry serves in a form
 * this code compiles against.
 */
package com.blankj.utilcode.util;

import android.content.res.Resources;
import android.util.TypedValue;

public final class ConvertUtils {
    private ConvertUtils() {}

    /**
     * Converts dp to px with the system display metrics, so a density that DisplayScaler writes
     * there is used. The library's dp2px rounds to int; this one returns the float, which the
     * callers round.
     */
    public static float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics());
    }
}
