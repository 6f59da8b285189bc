package com.qihoo.gamecenter.sdk.support.log;

import android.util.Log;

/** Log wrapper of the SDK's support code. */
public class SupportLogger {

    public static void error(String tag, String msg, String detail) {
        Log.e(tag, msg + ": " + detail);
    }
}
