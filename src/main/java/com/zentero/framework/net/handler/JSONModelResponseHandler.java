package com.zentero.framework.net.handler;

import com.zentero.framework.LogUtil;
import com.zentero.framework.net.BaseResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler responsible for handling data type responses, which will be handled with JSONModelResponseHandler only.
 */
public abstract class JSONModelResponseHandler extends BaseResponseHandler {

    private static final String TAG = "JSONModelResponseHandler";

    /**
     * Final, so subclasses supply only parseJSONObject. On a parse failure that method is never
     * called and null is returned.
     */
    @Override
    public final Object processResponse(Header[] headers, HttpEntity entity) {
        try {
            return parseJSONObject(headers, getEntityJSONObject(entity));
        } catch (JSONException e) {
            LogUtil.w(TAG, e);

            return null;
        }
    }

    /**
     * Parse the entity to {@link JSONObject} is allowed only.
     * The responseBody will be null when parse exception occurs.
     */
    protected abstract Object parseJSONObject(Header[] headers, JSONObject json) throws JSONException;

    /**
     * Receives whatever parseJSONObject returned, or null when parsing failed.
     */
    @Override
    public void onSuccess(Header[] headers, Object responseBody) {
    }

    @Override
    public void onFailed(int errorCode) {
        // does nothing by default
    }

}
