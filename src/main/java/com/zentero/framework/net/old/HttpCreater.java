package com.zentero.framework.net.old;

import android.content.Context;

import com.zentero.framework.net.AsyncHttpRequest;
import com.zentero.framework.net.IRequestHandle;
import com.zentero.framework.net.RequestParams;
import com.zentero.framework.net.handler.TextResponseHandler;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpCreater {
    static final int HTTP_OTHER_ERROR = 5;
    static final int HTTP_OTHER_SUC = 1;
    static final int HTTP_USER_CANCEL = -1;

    public interface HttpLoaderCallback {
        void callback(int i, JSONObject jSONObject);
    }

    public enum HttpRequestMode {
        POST,
        GET
    }

    public static class HttpLoadThread {
        private int mConnectTimeout = 0;
        private Context mContext;
        HttpLoaderCallback mCallback;
        private boolean mIsHttpsRetry = true;
        private HttpRequestMode mMode;
        private Map mHeaders;
        private RequestParams mParams;
        private IRequestHandle mRequestHandler;
        private int mRequestTimeout = 0;
        private String mUrl;

        class GetResponseHandler extends TextResponseHandler {
            GetResponseHandler() {
            }

            public void onFailed(int i) {
                HttpLoadThread httpLoadThread = HttpLoadThread.this;
                int i2 = HttpCreater.HTTP_OTHER_ERROR;
                if (i <= HttpCreater.HTTP_OTHER_ERROR) {
                    i2 = i;
                }
                httpLoadThread.mCallback.callback(i2, null);
            }

            public void onSuccess(Header[] headerArr, String str) {
                try {
                    JSONObject jSONObject = new JSONObject(str);
                    HttpLoadThread.this.mCallback.callback(HttpCreater.HTTP_OTHER_SUC, jSONObject);
                } catch (JSONException e) {
                    HttpLoadThread.this.mCallback.callback(HttpCreater.HTTP_OTHER_ERROR, null);
                }
            }
        }

        class PostResponseHandler extends TextResponseHandler {
            PostResponseHandler() {
            }

            public void onCancel() {
                HttpLoadThread.this.mCallback.callback(HttpCreater.HTTP_USER_CANCEL, null);
            }

            public void onFailed(int i) {
                HttpLoadThread httpLoadThread = HttpLoadThread.this;
                int i2 = HttpCreater.HTTP_OTHER_ERROR;
                if (i <= HttpCreater.HTTP_OTHER_ERROR) {
                    i2 = i;
                }
                httpLoadThread.mCallback.callback(i2, null);
            }

            public void onSuccess(Header[] headerArr, String str) {
                try {
                    JSONObject jSONObject = new JSONObject(str);
                    HttpLoadThread.this.mCallback.callback(HttpCreater.HTTP_OTHER_SUC, jSONObject);
                } catch (JSONException e) {
                    HttpLoadThread.this.mCallback.callback(HttpCreater.HTTP_OTHER_ERROR, null);
                }
            }
        }

        private HttpLoadThread(Context context, HttpRequestMode httpRequestMode, String str, Map map, Map map2, HttpLoaderCallback HttpLoaderCallback) {
            this.mContext = context;
            this.mUrl = str;
            this.mMode = httpRequestMode;
            this.mParams = new RequestParams(map);
            this.mHeaders = map2;
            this.mCallback = HttpLoaderCallback;
        }

        private HttpLoadThread(Context context, HttpRequestMode httpRequestMode, String str, Map map, Map map2, HttpLoaderCallback HttpLoaderCallback, boolean z) {
            this.mContext = context;
            this.mUrl = str;
            this.mMode = httpRequestMode;
            this.mParams = new RequestParams(map);
            this.mHeaders = map2;
            this.mCallback = HttpLoaderCallback;
            this.mIsHttpsRetry = z;
        }

        private HttpLoadThread(Context context, HttpRequestMode httpRequestMode, String str, Map map, Map map2, HttpLoaderCallback HttpLoaderCallback, boolean z, int i, int i2) {
            this.mContext = context;
            this.mUrl = str;
            this.mMode = httpRequestMode;
            this.mParams = new RequestParams(map);
            this.mHeaders = map2;
            this.mCallback = HttpLoaderCallback;
            this.mIsHttpsRetry = z;
            this.mConnectTimeout = i;
            this.mRequestTimeout = i2;
        }

        private HttpLoadThread(HttpLoadThread httpLoadThread) {
            this.mContext = httpLoadThread.mContext;
            this.mUrl = httpLoadThread.mUrl;
            this.mMode = httpLoadThread.mMode;
            this.mParams = httpLoadThread.mParams;
            this.mHeaders = httpLoadThread.mHeaders;
            this.mCallback = httpLoadThread.mCallback;
            this.mIsHttpsRetry = httpLoadThread.mIsHttpsRetry;
            this.mConnectTimeout = httpLoadThread.mConnectTimeout;
            this.mRequestTimeout = httpLoadThread.mRequestTimeout;
        }

        public void cancel() {
            if (this.mRequestHandler != null) {
                this.mRequestHandler.cancel();
            }
        }

        public HttpLoadThread clone() {
            return new HttpLoadThread(this);
        }

        public void start() {
            if (this.mRequestHandler == null) {
                AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(this.mContext);
                asyncHttpRequest.setAllowHttpsRetry(this.mIsHttpsRetry);
                if (this.mConnectTimeout > 0) {
                    asyncHttpRequest.setConnectTimeout(this.mConnectTimeout);
                }
                if (this.mRequestTimeout > 0) {
                    asyncHttpRequest.setRequestTimeout(this.mRequestTimeout);
                }
                if (this.mMode == HttpRequestMode.GET) {
                    this.mRequestHandler = asyncHttpRequest.get(this.mUrl, this.mHeaders, this.mParams, new GetResponseHandler());
                } else {
                    this.mRequestHandler = asyncHttpRequest.post(this.mUrl, this.mHeaders, this.mParams, new PostResponseHandler());
                }
            }
        }
    }

    public HttpLoadThread create(Context context, HttpRequestMode httpRequestMode, String str, Map map, Map map2, HttpLoaderCallback HttpLoaderCallback) {
        return new HttpLoadThread(context, httpRequestMode, str, map, map2, HttpLoaderCallback);
    }

    public HttpLoadThread create(Context context, HttpRequestMode httpRequestMode, String str, Map map, Map map2, HttpLoaderCallback HttpLoaderCallback, boolean z) {
        return new HttpLoadThread(context, httpRequestMode, str, map, map2, HttpLoaderCallback, z);
    }

    public HttpLoadThread create(Context context, HttpRequestMode httpRequestMode, String str, Map map, Map map2, HttpLoaderCallback HttpLoaderCallback, boolean z, int i, int i2) {
        return new HttpLoadThread(context, httpRequestMode, str, map, map2, HttpLoaderCallback, z, i, i2);
    }
}
