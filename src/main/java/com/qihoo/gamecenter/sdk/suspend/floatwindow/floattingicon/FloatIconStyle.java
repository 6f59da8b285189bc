package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;

import com.qihoo.gamecenter.sdk.suspend.cache.loader.FloatConfigLoader;

/** Style of the floating icon: 0 default, 1 and 2 the larger panel headers. */
public class FloatIconStyle {

    public static int getStyle(Context context) {
        return FloatConfigLoader.getIconStyle();
    }
}
