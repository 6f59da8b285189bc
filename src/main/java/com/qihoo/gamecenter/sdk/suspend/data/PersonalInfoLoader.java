package com.qihoo.gamecenter.sdk.suspend.data;

import android.content.Context;

import com.qihoo.gamecenter.sdk.suspend.data.model.PersonalResponse;
import com.zentero.framework.net.AsyncHttpRequest;
import com.zentero.framework.net.RequestParams;
import com.zentero.framework.net.handler.JSONObjectResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Loads the player's data for a game and a login token from the personal-info service, off the main
 * thread; the callback runs on the main thread with the answer, or null when the load failed.
 */
public class PersonalInfoLoader {
    // The service is not named in the code: the framework's HTTP layer sends this request to the
    // server that the setting "zentero.server" names, keeping the path and query.
    private static final String INFO_URL = "http://localhost/personal/info";
    private final AsyncHttpRequest request;
    // The framework holds a response handler only weakly, so the loader keeps its own.
    private final JSONObjectResponseHandler handler;

    public PersonalInfoLoader(Context context, final PersonalInfoCallback callback) {
        this.request = new AsyncHttpRequest(context);
        this.handler = new JSONObjectResponseHandler() {
            @Override
            public void onSuccess(Header[] headers, JSONObject json) {
                callback.onPersonalInfoLoaded(json == null ? null : new PersonalResponse(json));
            }

            @Override
            public void onFailed(int errorCode) {
                callback.onPersonalInfoLoaded(null);
            }
        };
    }

    public void load(String packageName, String qt) {
        RequestParams params = new RequestParams();
        params.add("pkg_name", packageName);
        params.add("qt", qt);
        request.get(INFO_URL, params, handler);
    }
}
