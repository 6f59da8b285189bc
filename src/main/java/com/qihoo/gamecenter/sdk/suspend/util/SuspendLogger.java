package com.qihoo.gamecenter.sdk.suspend.util;

import android.util.Log;

/** Log wrapper of the floating panel. */
public class SuspendLogger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
