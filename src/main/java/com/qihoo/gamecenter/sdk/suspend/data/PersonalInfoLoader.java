package com.qihoo.gamecenter.sdk.suspend.data;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qihoo.gamecenter.sdk.suspend.data.model.PersonalResponse;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Loads the player's data for a game and a login token from the personal-info service, off the main
 * thread; the callback runs on the main thread with the answer, or null when the load failed.
 */
public class PersonalInfoLoader {
    private static final String TAG = "PersonalInfoLoader";
    private final Context context;
    private final PersonalInfoCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PersonalInfoLoader(Context context, PersonalInfoCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void load(String packageName, String qt) {
        final String url = serverUrl("/personal/info") + "?pkg_name=" + Uri.encode(packageName == null ? "" : packageName)
                + "&qt=" + Uri.encode(qt == null ? "" : qt);
        new Thread(new Runnable() {
            @Override
            public void run() {
                PersonalResponse res = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        res = new PersonalResponse(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                    }
                } catch (Exception e) {
                    Log.w(TAG, "load failed: " + e);
                }
                final PersonalResponse result = res;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPersonalInfoLoaded(result);
                    }
                });
            }
        }).start();
    }

    // TEMPORARY until the framework's HTTP stack compiles: the service is not named in the code, so
    // its address is the server setting "zentero.server".
    private static String serverUrl(String path) {
        return System.getProperty("zentero.server") + path;
    }
}
