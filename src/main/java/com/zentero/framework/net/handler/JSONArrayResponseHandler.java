package com.zentero.framework.net.handler;

import com.zentero.framework.LogUtil;
import com.zentero.framework.net.BaseResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Handler responsible for handling JSONArray data type responses.
 */
public class JSONArrayResponseHandler extends BaseResponseHandler {

    private static final String TAG = "JSONArrayResponseHandler";

    public JSONArrayResponseHandler() {}

    public JSONArrayResponseHandler(String encoding) {
        super(encoding);
    }

    @Override
    public JSONArray processResponse(Header[] headers, HttpEntity entity) {
        try {
            // Malformed JSON is logged together with the raw body and yields null instead of an
            // exception.
            return getEntityJSONArray(entity);
        } catch (JSONException e) {
            LogUtil.w(TAG, e);
            LogUtil.w(TAG, "wrong json format : " + getEntityString(entity));
            return null;
        }
    }

    @Override
    public void onSuccess(Header[] headers, Object responseBody) {
        // A null body passes the cast, so the typed callback also runs when parsing failed.
        onSuccess(headers, (JSONArray)responseBody);
    }

    @Override
    public void onFailed(int errorCode) {
        // does nothing by default
    }

    /**
     * response body callback, called when successfully
     *  get a 200 HTTP response
     * @param headers network response header
     * @param jsonArray JSONArray of the response body, null when doing JSON parse occurs exception.
     */
    public void onSuccess(Header[] headers, JSONArray jsonArray) {
        // does nothing by default
    }

}
