package com.zentero.framework.net.handler;

import com.zentero.framework.LogUtil;
import com.zentero.framework.net.BaseResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Handler responsible for handling text data type responses.
 *
 * @see com.zentero.framework.net.BaseResponseHandler
 */
public class TextResponseHandler extends BaseResponseHandler {

    private static final String TAG = "TextResponseHandler";

    public TextResponseHandler() {
        super();
    }

    public TextResponseHandler(String encoding) {
        super(encoding);
    }

    @Override
    public String processResponse(Header[] headers, HttpEntity entity) {
        String str = getEntityString(entity);
        // The whole body is logged at debug level on every response, however large it is.
        LogUtil.d(TAG, str);
        return str;
    }

    @Override
    public void onSuccess(Header[] headers, Object responseBody) {
        // Bridges to the typed callback; a body that is not a String throws ClassCastException
        // here.
        onSuccess(headers, (String)responseBody);
    }

    @Override
    public void onFailed(int errorCode) {
        // does nothing by default
    }

    /**
     * response body callback, called when successfully
     *  get a 200 HTTP response
     * @param headers network response header
     * @param responseBody String of the response body
     */
    public void onSuccess(Header[] headers, String responseBody) {
        // does nothing by default
    }

}
