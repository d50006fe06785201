/*
 * Stand-in for the library Blankj AndroidUtilCode (its ConvertUtils, under the shortened name the
 * app calls), which no registry serves in a form this code compiles against.
 */
package com.blankj.utilcode.util;

import android.content.res.Resources;
import android.util.TypedValue;

public final class d {
    private d() {}

    /**
     * Converts dp to px with the system display metrics, so a density that DisplayScaler writes
     * there is used.
     */
    public static float a(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics());
    }
}
