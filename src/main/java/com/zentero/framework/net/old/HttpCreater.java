/*
 * Wraps AsyncHttpRequest into one-shot GET or POST loads whose text responses are parsed as JSON
 * and reported through a single callback with a status code. The create overloads build an
 * HttpLoadThread holding the URL, mode, headers, the params wrapped in RequestParams, the HTTPS
 * retry flag and the timeouts. start() sends the request once and keeps the handle so that
 * cancel() can abort it. The nested response handlers turn outcomes into codes: a body that parses
 * as a JSON object gives HTTP_OTHER_SUC, failures and unparsable bodies give error codes, and a
 * cancelled POST gives HTTP_USER_CANCEL.
 */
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
    /**
     * Status codes passed to HttpLoaderCallback.callback. Transport failure codes at or below
     * HTTP_OTHER_ERROR pass through unchanged, and larger ones collapse to it.
     */
    static final int HTTP_OTHER_ERROR = 5;
    static final int HTTP_OTHER_SUC = 1;
    static final int HTTP_USER_CANCEL = -1;

    /**
     * Receives every outcome of a load; json is non-null only when code is HTTP_OTHER_SUC.
     */
    public interface HttpLoaderCallback {
        void callback(int code, JSONObject json);
    }

    public enum HttpRequestMode {
        POST,
        GET
    }

    /**
     * Holds one request's configuration and, after start(), its live handle; the asynchronous work
     * itself is done by AsyncHttpRequest.
     */
    public static class HttpLoadThread {
        /**
         * Zero (the default) keeps AsyncHttpRequest's own timeout, because start() applies only
         * positive values.
         */
        private int mConnectTimeout = 0;
        private Context mContext;
        HttpLoaderCallback mCallback;
        /**
         * Passed to setAllowHttpsRetry; it stays true unless the overload taking isHttpsRetry sets
         * it.
         */
        private boolean mIsHttpsRetry = true;
        private HttpRequestMode mMode;
        private Map mHeaders;
        private RequestParams mParams;
        /**
         * Null until start() issues a request. Once set, it blocks further starts and is the
         * object cancel() acts on.
         */
        private IRequestHandle mRequestHandler;
        private int mRequestTimeout = 0;
        private String mUrl;

        class GetResponseHandler extends TextResponseHandler {
            /**
             * Maps transport failures to callback codes. For example, errorCode 3 stays 3,
             * errorCode 12 becomes HTTP_OTHER_ERROR (5), and negative codes pass through
             * unchanged.
             */
            public void onFailed(int errorCode) {
                int code = HttpCreater.HTTP_OTHER_ERROR;
                if (errorCode <= HttpCreater.HTTP_OTHER_ERROR) {
                    code = errorCode;
                }
                HttpLoadThread.this.mCallback.callback(code, null);
            }

            /**
             * A body that is not a JSON object, such as an empty string or a JSON array, is
             * reported as HTTP_OTHER_ERROR with null json.
             */
            public void onSuccess(Header[] headers, String body) {
                try {
                    HttpLoadThread.this.mCallback.callback(HttpCreater.HTTP_OTHER_SUC, new JSONObject(body));
                } catch (JSONException e) {
                    HttpLoadThread.this.mCallback.callback(HttpCreater.HTTP_OTHER_ERROR, null);
                }
            }
        }

        /**
         * Uses the same failure and success mapping as GetResponseHandler but adds onCancel. The
         * GET handler does not override onCancel, so a cancelled GET follows TextResponseHandler's
         * inherited behaviour.
         */
        class PostResponseHandler extends TextResponseHandler {
            public void onCancel() {
                HttpLoadThread.this.mCallback.callback(HttpCreater.HTTP_USER_CANCEL, null);
            }

            public void onFailed(int errorCode) {
                int code = HttpCreater.HTTP_OTHER_ERROR;
                if (errorCode <= HttpCreater.HTTP_OTHER_ERROR) {
                    code = errorCode;
                }
                HttpLoadThread.this.mCallback.callback(code, null);
            }

            public void onSuccess(Header[] headers, String body) {
                try {
                    HttpLoadThread.this.mCallback.callback(HttpCreater.HTTP_OTHER_SUC, new JSONObject(body));
                } catch (JSONException e) {
                    HttpLoadThread.this.mCallback.callback(HttpCreater.HTTP_OTHER_ERROR, null);
                }
            }
        }

        private HttpLoadThread(Context context, HttpRequestMode httpRequestMode, String url, Map params, Map headers, HttpLoaderCallback callback) {
            this.mContext = context;
            this.mUrl = url;
            this.mMode = httpRequestMode;
            // The raw map is wrapped once here, and clone() reuses this same RequestParams object
            // rather than wrapping it again.
            this.mParams = new RequestParams(params);
            this.mHeaders = headers;
            this.mCallback = callback;
        }

        private HttpLoadThread(Context context, HttpRequestMode httpRequestMode, String url, Map params, Map headers, HttpLoaderCallback callback, boolean isHttpsRetry) {
            this.mContext = context;
            this.mUrl = url;
            this.mMode = httpRequestMode;
            this.mParams = new RequestParams(params);
            this.mHeaders = headers;
            this.mCallback = callback;
            this.mIsHttpsRetry = isHttpsRetry;
        }

        private HttpLoadThread(Context context, HttpRequestMode httpRequestMode, String url, Map params, Map headers, HttpLoaderCallback callback, boolean isHttpsRetry, int connectTimeout, int requestTimeout) {
            this.mContext = context;
            this.mUrl = url;
            this.mMode = httpRequestMode;
            this.mParams = new RequestParams(params);
            this.mHeaders = headers;
            this.mCallback = callback;
            this.mIsHttpsRetry = isHttpsRetry;
            this.mConnectTimeout = connectTimeout;
            this.mRequestTimeout = requestTimeout;
        }

        /**
         * Copy constructor used by clone(). It shares the params object, headers map, callback and
         * context with the source but leaves mRequestHandler null, so the copy can be started even
         * after the source was.
         */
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

        /**
         * Does nothing before start(), since there is no handle to cancel yet.
         */
        public void cancel() {
            if (this.mRequestHandler != null) {
                this.mRequestHandler.cancel();
            }
        }

        public HttpLoadThread clone() {
            return new HttpLoadThread(this);
        }

        /**
         * Runs at most once per instance because the handle set below turns later calls into
         * no-ops; sending the same load again takes clone().start().
         */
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
                // Any mode other than GET, including a null mMode, is sent as POST.
                if (this.mMode == HttpRequestMode.GET) {
                    this.mRequestHandler = asyncHttpRequest.get(this.mUrl, this.mHeaders, this.mParams, new GetResponseHandler());
                } else {
                    this.mRequestHandler = asyncHttpRequest.post(this.mUrl, this.mHeaders, this.mParams, new PostResponseHandler());
                }
            }
        }
    }

    /**
     * Factory overloads. The shortest one keeps HTTPS retry on and both timeouts at 0, which
     * leaves the library defaults in place.
     */
    public HttpLoadThread create(Context context, HttpRequestMode httpRequestMode, String url, Map params, Map headers, HttpLoaderCallback callback) {
        return new HttpLoadThread(context, httpRequestMode, url, params, headers, callback);
    }

    public HttpLoadThread create(Context context, HttpRequestMode httpRequestMode, String url, Map params, Map headers, HttpLoaderCallback callback, boolean isHttpsRetry) {
        return new HttpLoadThread(context, httpRequestMode, url, params, headers, callback, isHttpsRetry);
    }

    public HttpLoadThread create(Context context, HttpRequestMode httpRequestMode, String url, Map params, Map headers, HttpLoaderCallback callback, boolean isHttpsRetry, int connectTimeout, int requestTimeout) {
        return new HttpLoadThread(context, httpRequestMode, url, params, headers, callback, isHttpsRetry, connectTimeout, requestTimeout);
    }
}
