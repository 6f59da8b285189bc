package com.zentero.framework.net.handler;

import com.zentero.framework.net.BaseResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Handler responsible for handling JSONObject data type responses.
 */
public class JSONObjectResponseHandler extends BaseResponseHandler {

    private static final String TAG = "JSONObjectResponseHandler";

    public JSONObjectResponseHandler() {}

    public JSONObjectResponseHandler(String encoding) {
        super(encoding);
    }

    @Override
    public JSONObject processResponse(Header[] headers, HttpEntity entity) {
        // Malformed JSON is logged and yields null rather than an exception.
        return getEntityJSONObject(entity);
    }

    @Override
    public void onSuccess(Header[] headers, Object responseBody) {
        // The cast lets null through, so the typed callback still runs after a parse failure.
        onSuccess(headers, (JSONObject)responseBody);
    }

    @Override
    public void onFailed(int errorCode) {
        // does nothing by default
    }

    /**
     * response body callback, called when successfully
     *  get a 200 HTTP response
     * @param headers network response header
     * @param jsonObject JSONObject of the response body, null when doing JSON parse occurs exception.
     */
    public void onSuccess(Header[] headers, JSONObject jsonObject) {
        // does nothing by default
    }

}
