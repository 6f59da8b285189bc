package com.zentero.framework.net;

import android.content.Context;
import android.text.TextUtils;

import com.zentero.framework.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Base of the http requests. HttpMethod.POST is a post request, HttpMethod.GET
 * is a get request.
 */
public abstract class BaseHttpRequest<T> {

	public enum HttpMethod {
		POST, GET
	}

	/**
	 * Builder state for a request. Method defaults to POST. Each setter returns this as Object, so
	 * chained calls need a cast back to the concrete builder.
	 */
	abstract static class Builder {
		Context mContext;
		RequestParams mParams;
		HttpMethod mMethod = HttpMethod.POST;
		BaseResponseHandler mResponseHandler;
		String mUrl;
		Map<String, String> mHeaders;

		public Builder(Context context) {
			mContext = context;
		}

		public final Object setHeaders(Map<String, String> headers) {
			mHeaders = headers;
			return this;
		}

		public final Object setHttpMethod(HttpMethod httpMethod) {
			mMethod = httpMethod;
			return this;
		}

		public final Object setParams(RequestParams params) {
			mParams = params;
			return this;
		}

		public final Object setResponseHandler(
				BaseResponseHandler responseHandler) {
			mResponseHandler = responseHandler;
			return this;
		}

		public final Object setUrl(String url) {
			mUrl = url;
			return this;
		}

	}

	private static final int SLEEP_TIME_WHILE_REQUEST_FAILED = 1000;
	private static final String TAG = "BaseHttpRequest";
	private static final String CHARSET = "Charset";
	private static final String CONTENT_TYPE = "Content-Type";
	private static final String RANGE = "Range";
	private static final int DEFAULT_TRY_COUNT = 0;
	Context mContext;
	private int mConnectTimeout = 30 * 1000;
	private int mRequestTimeout = PPHttpRequest.NO_REQUEST_TIMEOUT;
	private int mRetryCount = DEFAULT_TRY_COUNT;
	private int mRetrySleepTime = SLEEP_TIME_WHILE_REQUEST_FAILED;
	private boolean mIsHttpsRetry = true;

	// in order to support break-point continuing transfer.the default
	// download/upload range is unlimited
	private int mRangeStart = 0;
	/**
	 * Any end <= 0 leaves the range open-ended, so the defaults send "bytes=0-".
	 */
	private int mRangeEnd = -1;

	public BaseHttpRequest(Context context) {
		this(context, DEFAULT_TRY_COUNT);
	}

	/**
	 * create a new BaseHttpRequest
	 * 
	 * @param context
	 * @param retryCount
	 *            number of retried request,default 0
	 */
	public BaseHttpRequest(Context context, int retryCount) {
		mContext = context;
		setRetryCount(retryCount);
	}

	/**
	 * encode the blank spaces of the url and append the parameters to it,
	 * adding "?" or "&" where needed
	 * 
	 * @param url
	 * @param params
	 * @return deal-finished url
	 */
	private String getEncodeUrl(String url, RequestParams params) {
		// Only spaces are percent-encoded; every other character passes through as given, e.g. "a
		// b" becomes "a%20b".
		url = url.replace(" ", "%20");
		if (null != params) {
			String paramStr = params.getParamString().trim();
			if (!TextUtils.isEmpty(paramStr)) {
				if (!url.endsWith("?") && !url.endsWith("&")) {
					url += (url.contains("?")) ? "&" : "?";
				}
				url += paramStr;
			}
		}
		return url;
	}

	/**
	 * make a http request ,add header to httprequest and make send the request
	 * by PPHttpRequest
	 * 
	 * @param httpRequest
	 * @param headers
	 * @param responseHandler
	 * @return
	 */
	private PPHttpRequest makeRequest(HttpRequestBase httpRequest, Map<String, String> headers,
			IResponseHandle responseHandler) {
		// Keys and values must be Strings; any other type throws ClassCastException, which
		// get/post catch and turn into the empty result.
		if (headers != null && !headers.isEmpty()) {
			for (Object objKey : headers.entrySet()) {
				Map.Entry entry = (Map.Entry) objKey;
				// Content-Type and Charset are set by get/post before this copy, and setHeader
				// replaces existing values, so caller copies are skipped to keep them. Other keys,
				// Range included, do replace what get/post set.
				if (!TextUtils.equals((CharSequence) entry.getKey(), CONTENT_TYPE)
						&& !TextUtils.equals((CharSequence) entry.getKey(), CHARSET)) {
					httpRequest.setHeader((String) entry.getKey(),
							(String) entry.getValue());
				}
			}
		}

		// Only the application context is handed on, never the context given to the constructor.
		return new PPHttpRequest(mContext.getApplicationContext(), httpRequest,
				responseHandler, mConnectTimeout, mRetryCount, mRetrySleepTime,
				mIsHttpsRetry, mRequestTimeout);
	}

	/**
	 * Hook run on every get/post. The map is never null here, because a null argument is replaced
	 * by an empty HashMap first.
	 */
	protected void addExtraHeaders(Map<String, String> headers) {
	}

	/**
	 * Hook run on every get/post. Params are never null here, because a null argument is replaced
	 * by an empty RequestParams first.
	 */
	protected void addExtraParams(RequestParams params) {
	}

	/**
	 * Returned when the url is empty or when building or sending the request throws.
	 */
	abstract T getEmptyResult();

	/**
	 * make get request
	 * 
	 * @param url
	 *            request url
	 * @param responseHandler
	 *            response callback
	 */
	public final T get(String url, BaseResponseHandler responseHandler) {
		return this.get(url, null, null, responseHandler);
	}

	/**
	 * make get request
	 * 
	 * @param url
	 *            request url
	 * @param params
	 *            request params
	 * @param responseHandler
	 *            response callback
	 */
	public final T get(String url, RequestParams params,
			BaseResponseHandler responseHandler) {
		return this.get(url, null, params, responseHandler);
	}

	/**
	 * make get request
	 * 
	 * @param url
	 *            request url
	 * @param headers
	 *            request headers
	 * @param responseHandler
	 *            response callback
	 */
	public final T get(String url, Map<String, String> headers,
			BaseResponseHandler responseHandler) {
		return this.get(url, headers, null, responseHandler);
	}

	/**
	 * make get request
	 * 
	 * @param url
	 *            request url
	 * @param headers
	 *            request headers
	 * @param params
	 *            request params
	 * @param responseHandler
	 *            response callback
	 */
	public T get(String url, Map<String, String> headers, RequestParams params,
			BaseResponseHandler responseHandler) {
		// The url is checked before the handler, so an empty url with a null handler returns the
		// empty result instead of throwing.
		if (TextUtils.isEmpty(url)) {
			LogUtil.e(TAG, "http get request url cannot be empty");
			return getEmptyResult();
		}
		if (responseHandler == null) {
			throw new UnsupportedOperationException(
					"IResponseHandle cannot be null");
		}
		// remove the blank spaces of the url
		url = url.trim();
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		addExtraHeaders(headers);
		if (params == null) {
			params = new RequestParams();
		}
		addExtraParams(params);
		try {
			// For GET the params travel in the query string, appended by getEncodeUrl.
			HttpGet httpGet = new HttpGet(getEncodeUrl(url, params));
			// set the default Content-Type
			httpGet.setHeader(CONTENT_TYPE,
					"application/x-www-form-urlencoded");

			if (params != null) {
				httpGet.setHeader(CHARSET, params.getContentEncoding());
			}
			// The Range header is always sent. For example, start 100 and end -1 give
			// "bytes=100-", while start 0 and end 499 give "bytes=0-499".
			String buildedRange = "bytes=" + mRangeStart + "-";
			if (mRangeEnd > 0) {
				buildedRange += mRangeEnd;
			}
			httpGet.setHeader(RANGE, buildedRange);
			LogUtil.d(TAG, "request url: " + url);
			if (headers != null && headers.size() > 0) {
				LogUtil.d(TAG, "request headers: " + headers.toString());
			}
			if (params != null) {
				LogUtil.d(TAG, "request params: " + params.toString());
			}
			LogUtil.d(TAG, "request method: GET");
			PPHttpRequest request = makeRequest(httpGet, headers,
					responseHandler);
			return getResult(request, responseHandler);
		} catch (Exception e) {
			// Any failure here, including a bad header type, is logged and ends in the empty
			// result below.
			LogUtil.w(TAG, e);
		}
		return getEmptyResult();
	}

	abstract T getResult(PPHttpRequest request,
			BaseResponseHandler responseHandler);

	/**
	 * make post request
	 * 
	 * @param url
	 *            request url
	 * @param responseHandler
	 *            response callback
	 */
	public final T post(String url, BaseResponseHandler responseHandler) {
		return this.post(url, null, null, responseHandler);
	}

	/**
	 * make post request
	 * 
	 * @param url
	 *            request url
	 * @param params
	 *            request params
	 * @param responseHandler
	 *            response callback
	 */
	public final T post(String url, RequestParams params,
			BaseResponseHandler responseHandler) {
		return this.post(url, null, params, responseHandler);
	}

	/**
	 * make post request
	 * 
	 * @param url
	 *            request url
	 * @param headers
	 *            request headers
	 * @param responseHandler
	 *            response callback
	 */
	public final T post(String url, Map<String, String> headers,
			BaseResponseHandler responseHandler) {
		return this.post(url, headers, null, responseHandler);
	}

	/**
	 * make post request
	 * 
	 * @param url
	 *            request url
	 * @param headers
	 *            request headers
	 * @param params
	 *            request params
	 * @param responseHandler
	 *            response callback
	 */
	public T post(String url, Map<String, String> headers, RequestParams params,
			BaseResponseHandler responseHandler) {
		if (TextUtils.isEmpty(url)) {
			LogUtil.e(TAG, "http post request url cannot be empty");
			return getEmptyResult();
		}
		if (responseHandler == null) {
			throw new UnsupportedOperationException(
					"IResponseHandle cannot be null");
		}
		// remove the blank spaces of the url
		url = url.trim();
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		addExtraHeaders(headers);
		if (params == null) {
			params = new RequestParams();
		}
		addExtraParams(params);
		try {
			PPHttpRequest request;
			// For POST the url is used as given after trim; params go in the entity body, not the
			// query string.
			HttpPost httpPost = new HttpPost(url);
			if (params != null) {
				// The entity's own Content-Type, such as a multipart boundary, is set here.
				// makeRequest never overwrites it with a caller header.
				HttpEntity entity = params.getParamEntity(responseHandler);
				httpPost.setHeader(entity.getContentType());
				httpPost.setHeader(CHARSET, params.getContentEncoding());
				httpPost.setEntity(entity);

			}

			String buildedRange = "bytes=" + mRangeStart + "-";
			if (mRangeEnd > 0) {
				buildedRange += mRangeEnd;
			}
			httpPost.setHeader(RANGE, buildedRange);

			LogUtil.d(TAG, "request url: " + url);
			if (headers != null && headers.size() > 0) {
				LogUtil.d(TAG, "request headers: " + headers.toString());
			}
			if (params != null) {
				LogUtil.d(TAG, "request params: " + params.toString());
			}
			LogUtil.d(TAG, "request method: POST");
			request = makeRequest(httpPost, headers, responseHandler);
			return getResult(request, responseHandler);
		} catch (Exception e) {
			LogUtil.e(TAG, "write params an error occurred", e);
		}
		return getEmptyResult();
	}

	/**
	 * 设置https请求失败后是否允许重试，默认为true
	 * 
	 * @param isAllowRetry
	 *            whether allow to retry https request
	 * 
	 */
	public void setAllowHttpsRetry(boolean isAllowRetry) {
		mIsHttpsRetry = isAllowRetry;
	}

	/**
	 * Set the connection timeout by milliseconds,it does not mean the
	 * asynchronous call can be cancelled. Default is 30 * 1000.
	 * 
	 * @param timeout
	 *            int Timeout in millisecond to set connection timeout.
	 */
	public final void setConnectTimeout(int timeout) {
		mConnectTimeout = timeout;
	}

	/**
	 * set the http request range
	 * 
	 * @param start
	 *            Requested range start.
	 */
	public final void setRange(int start) {
		// Open-ended range starting at start.
		setRange(start, -1);
	}

	/**
	 * set the http request range
	 * 
	 * @param start
	 *            Requested range start.
	 * @param end
	 *            Requested range end.
	 */
	public final void setRange(int start, int end) {
		// A negative start is clamped to 0, while end is kept as given. For example, setRange(-5,
		// 0) sends "bytes=0-".
		mRangeStart = Math.max(start, 0);
		mRangeEnd = end;
	}

	/**
	 * set the timeout limit of the http request ,unit is ms,DO NOT set the use
	 * way as setConnectTimeout,which is the connection timeout of the http
	 * connection
	 * 
	 * @param timeout
	 */
	public final void setRequestTimeout(int timeout) {
		mRequestTimeout = timeout;
	}

	/**
	 * set the retry count when the http request is failed to execute
	 * 
	 * @param retryCount
	 */
	public final void setRetryCount(int retryCount) {
		mRetryCount = retryCount;
	}

	/**
	 * set the retry interval time ,unit is ms.
	 * 
	 * @param sleepTime
	 */
	public final void setRetrySleepTime(int sleepTime) {
		mRetrySleepTime = sleepTime;
	}
}
