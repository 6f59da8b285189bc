package com.qihoo.gamecenter.sdk.suspend.cache.loader;

import android.content.Context;

/** Loads the floating panel's settings kept in the preferences "360float_config". */
public class FloatConfigLoader {
    public static final String PREFS = "360float_config";
    private static int iconStyle;

    public static void init(Context context) {
        iconStyle = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("icon_style", 0);
    }

    public static int getIconStyle() {
        return iconStyle;
    }
}
