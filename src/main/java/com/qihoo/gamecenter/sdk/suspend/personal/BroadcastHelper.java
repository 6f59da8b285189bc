/*
 * Registers and unregisters a receiver for the login action, choosing the flagged registration
 * call on API 33 and later.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/** Registers the personal page for the login broadcast (extra login_success). */
public class BroadcastHelper {

    public static final String ACTION_LOGIN = "com.qihoo.gamecenter.sdk.action.LOGIN";

    public static void register(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(ACTION_LOGIN);
        if (Build.VERSION.SDK_INT >= 33) {
            // With NOT_EXPORTED, only broadcasts from this app reach the receiver, unlike
            // QLocalService's exported registration.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        // Android throws IllegalArgumentException for a receiver that is not registered, so each
        // call must follow a register.
        context.unregisterReceiver(receiver);
    }
}
