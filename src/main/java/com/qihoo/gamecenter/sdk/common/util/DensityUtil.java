/*
 * Converts a length in dp to whole pixels using the current display density.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

public class DensityUtil {

    public static int dipToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
        // 0.5 gives 5, where truncation alone would give 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
