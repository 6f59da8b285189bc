/*
 * A process-wide singleton. load binds it to the application's preferences and registers one
 * receiver. The receiver updates currentQt on the login broadcast and clears the matching flag on
 * each no-new-message broadcast, and the two has methods read those flags. load must run before
 * either getter, because prefs is null until then.
 */
package com.qihoo.gamecenter.sdk.suspend.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import com.qihoo.gamecenter.sdk.login.plugin.helper.PluginLoginHelper;
import com.qihoo.gamecenter.sdk.suspend.personal.BroadcastHelper;

/**
 * Local state of the floating panel: the current login token and the new-message flags (the red
 * dots), kept in the preferences "360float_data". The page's no-new-message broadcasts clear them.
 */
public class QLocalService {
    public static final String PREFS = "360float_data";
    public static final String KEY_SYSTEM = "new_system_message";
    public static final String KEY_SERVICE = "new_service_message";
    /**
     * Static and written only by the login broadcast, so it stays null until the first such
     * broadcast arrives after load.
     */
    public static String currentQt;
    private static QLocalService instance;
    private SharedPreferences prefs;
    private Context context;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (BroadcastHelper.ACTION_LOGIN.equals(intent.getAction())) {
                currentQt = PluginLoginHelper.getQt();
            } else if ("action_no_new_system_message".equals(intent.getAction())) {
                // apply updates the in-memory preferences at once and writes to disk later, so the
                // getters return false right after the broadcast.
                prefs.edit().putBoolean(KEY_SYSTEM, false).apply();
            } else if ("action_no_new_service_message".equals(intent.getAction())) {
                prefs.edit().putBoolean(KEY_SERVICE, false).apply();
            }
        }
    };

    public static synchronized QLocalService getInstance() {
        if (instance == null) {
            instance = new QLocalService();
        }
        return instance;
    }

    /** Reads the flags of this application and listens for the broadcasts that change them. */
    public void load(Context ctx) {
        Context app = ctx.getApplicationContext();
        // prefs is re-read on every call, but the receiver is registered only when the application
        // context differs from the one kept, so repeated load calls do not register it twice.
        prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (app != context) {
            context = app;
            IntentFilter filter = new IntentFilter(BroadcastHelper.ACTION_LOGIN);
            filter.addAction("action_no_new_system_message");
            filter.addAction("action_no_new_service_message");
            // From API 33 the flagged call is used; RECEIVER_EXPORTED lets broadcasts sent by
            // other apps reach this receiver too.
            if (Build.VERSION.SDK_INT >= 33) {
                app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                app.registerReceiver(receiver, filter);
            }
        }
    }

    /**
     * A flag that was never written reads as false.
     */
    public boolean hasNewSystemMessage() {
        return prefs.getBoolean(KEY_SYSTEM, false);
    }

    public boolean hasNewServiceMessage() {
        return prefs.getBoolean(KEY_SERVICE, false);
    }
}
