/*
 * Static helpers: a test that a string is neither null nor empty, and a dp to pixel conversion by
 * display density.
 */
package com.movieplayer.util;

import android.content.Context;

public class Utils {
    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * The result is not rounded: 16 dp at density 2.0 gives 32.0 px, and at 1.5 gives 24.0 px.
     */
    public static float dpToPx(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
