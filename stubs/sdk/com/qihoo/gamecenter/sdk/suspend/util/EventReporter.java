package com.qihoo.gamecenter.sdk.suspend.util;

import android.content.Context;
import android.util.Log;

/** Stand-in for the 360 floating panel's analytics (not rebuilt): logs each event, tag EventReporter. */
public class EventReporter {

    public static void report(String eventId, String packageName, Context context) {
        Log.i("EventReporter", eventId + " " + packageName);
    }
}
