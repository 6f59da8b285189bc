package com.zentero.framework.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zentero.framework.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to intercept and handle the request responses. For asynchronous
 * requests the ResponseHandler's corresponding methods are called in the
 * context of the UI thread. Subclasses must implement onSuccess(), onFailed()
 * and processResponse().
 */

public abstract class BaseResponseHandler implements IResponseHandle {

	/** All the normal state code for the responses */
	private static final int MSG_CODE_START = 100;
	/**
	 * Message codes must stay distinct: handleMessage dispatches on them.
	 */
	private static final int MSG_CODE_SUCCESS = 101;
	private static final int MSG_CODE_FAILED = 102;
	private static final int MSG_CODE_FINISH = 103;
	private static final int MSG_CODE_RETRY = 104;
	private static final int MSG_CODE_CANCEL = 105;
	private static final int MSG_CODE_UP_P = 106;
	private static final int MSG_CODE_DOWN_P = 107;
	private static final int MSG_CODE_CUSTOM = 108;

	private static final String TAG = "BaseResponseHandler";
	/**
	 * Up- and download progress share mLastNotifyTime, so together they post at most one message
	 * per 1000 ms.
	 */
	private static final int NOTIFY_INTERVAL = 1000;

	/** Used in the main UI thread */
	private ResponseSyncHandler mUISyncHandler;
	private boolean mIsAsyncRequest;
	private String mCharset;

	/**
	 * record the last notify time,in order to avoid the frequency of main
	 * thread processing too many messages
	 */
	private long mLastNotifyTime;

	/**
	 * Holds the response handler, so queued messages keep it alive until they are delivered (callers
	 * pass anonymous handlers that nothing else holds). It is bound to the main looper, so it can be
	 * made on any thread.
	 */
	private static class ResponseSyncHandler extends Handler {
		private BaseResponseHandler mResponseHandler;

		ResponseSyncHandler(BaseResponseHandler parent) {
			super(Looper.getMainLooper());
			mResponseHandler = parent;
		}

		@Override
		public void handleMessage(Message msg) {
			mResponseHandler.handleMessage(msg);
		}
	}

	public BaseResponseHandler() {
		this("UTF-8");
	}

	/**
	 * set the charset of the handler,which will effect the conversation of the
	 * http response srting ,default charset is UTF-8
	 * 
	 * @param charset
	 */
	public BaseResponseHandler(String charset) {
		if (TextUtils.isEmpty(charset)) {
			mCharset = "UTF-8";
		} else {
			mCharset = charset;
		}
	}

	@SuppressWarnings("unchecked")
	private void handleMessage(Message msg) {
		// Every message carries an Object[]. The casts below depend on the argument order used by
		// the matching send method.
		Object response[] = (Object[]) msg.obj;
		switch (msg.what) {
		case MSG_CODE_START:
			onStart();
			break;
		case MSG_CODE_SUCCESS:
			onSuccess((Header[]) response[0], response[1]);
			break;
		case MSG_CODE_FAILED:
			onFailed((Integer) response[0]);
			break;
		case MSG_CODE_RETRY:
			onRetry((Integer) response[0], (Exception) response[1]);
			break;
		case MSG_CODE_FINISH:
			onFinish();
			break;
		case MSG_CODE_UP_P:
			onUploadProgress((Integer) response[0], (Integer) response[1]);
			break;
		case MSG_CODE_DOWN_P:
			onDownloadProgress((Integer) response[0], (Integer) response[1]);
			break;
		case MSG_CODE_CANCEL:
			onCancel();
			break;
		case MSG_CODE_CUSTOM:
			onMessageRecieve((Message) response[0]);
			break;
		}
	}

	/**
	 * set the message a new obtain message for the request
	 * 
	 * @param responseMessageId
	 * @param responseBody
	 * @return
	 */
	private Message obtainMessage(int responseMessageId, Object... responseBody) {
		Message msg = null;
		if (mIsAsyncRequest) {
			// The obtained message targets mUISyncHandler. setIsAsyncRequest must run before any
			// send, or the handler is still null.
			msg = Message.obtain(mUISyncHandler);
		} else {
			// prevent nullPointException when use synchronized http request
			msg = new Message();
		}
		msg.what = responseMessageId;
		msg.obj = responseBody;
		return msg;
	}

	/**
	 * the process method of response message
	 * 
	 * @param msg
	 */
	private void postMessage(Message msg) {
		if (!mIsAsyncRequest) {
			// Synchronous mode runs the callback immediately on the calling thread.
			handleMessage(msg);
		} else {
			// judge if the current working thread is interrupt ,the
			// corresponding UI thread will not be interrupt
			if (!Thread.currentThread().isInterrupted()
					&& Thread.currentThread().isAlive()) {
				// If the worker thread is interrupted, the message is dropped, not queued.
				mUISyncHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Returns response body as byte array
	 * 
	 * @param entity
	 * @return
	 */
	protected final byte[] getEntityByteArray(HttpEntity entity) {
		InputStream inputStream = null;
		byte[] entityBytes = null;
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] tmp = new byte[512];
			// Content length is -1 when unknown, and the int cast does not fit lengths above
			// Integer.MAX_VALUE.
			int l, count = 0, totalCount = (int) entity.getContentLength();
			inputStream = entity.getContent();
			while ((l = inputStream.read(tmp)) > 0) {
				buffer.write(tmp, 0, l);
				count += l;
				// Throttled like every progress message, and delivered on the UI thread for an
				// asynchronous request.
				sendResponseProgressMessage(count, totalCount);
			}
			entityBytes = buffer.toByteArray();
		} catch (IOException e) {
			// The IOException reaches the caller unchecked, even though no throws clause declares
			// it.
			throw sneakyThrow(e);
		}
		return entityBytes;
	}

	/**
	 * Returns response body as JSONArray
	 * 
	 * @param entity
	 * @return
	 * @throws JSONException
	 */
	protected final JSONArray getEntityJSONArray(HttpEntity entity)
			throws JSONException {
		// Unlike getEntityJSONObject, invalid json throws here instead of returning null.
		return new JSONArray(getEntityString(entity));
	}

	/**
	 * Returns response body as JSONObject, or null if it is not valid json
	 * 
	 * @param entity
	 * @return
	 */
	protected final JSONObject getEntityJSONObject(HttpEntity entity) {
		JSONObject entityJSON = null;
		String entityString = getEntityString(entity);
		try {
			entityJSON = new JSONObject(entityString);
		} catch (JSONException e) {
			LogUtil.w(TAG, "wrong json format : " + entityString);
		}
		return entityJSON;
	}

	/**
	 * Returns response body as String
	 * 
	 * @param entity
	 * @return
	 */
	protected final String getEntityString(HttpEntity entity) {
		try {
			// mCharset applies only when the entity declares no charset of its own.
			return EntityUtils.toString(entity, mCharset);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * onCancel method will be called the current asynchronous call is cancelled
	 * */
	public void onCancel() {
	}

	/**
	 * called with the download progress
	 * 
	 * @param downloaded
	 *            downloaded size
	 * @param total
	 *            whole size
	 */
	public void onDownloadProgress(int downloaded, int total) {

	}

	/**
	 * called when a request returns an error
	 * 
	 * @param errorCode
	 *            error code of the failed request, not an http status.
	 * */
	public abstract void onFailed(int errorCode);

	/** onFinish method will be called the current asynchronous value is finish */
	public void onFinish() {
	}

	/** Fired when a custom async send message recieved. */
	public void onMessageRecieve(Message msg) {

	}

	/** onRetry method will be called the current asynchronous call is retry */
	public void onRetry(int retryNo, Exception e) {

	}

	/** onStart method will be called the current asynchronous start */
	public void onStart() {

	}

	/**
	 * called when a request succeeds
	 * 
	 * @param headers
	 *            response headers
	 * @param response
	 *            content value
	 */
	public abstract void onSuccess(Header[] headers, Object response);

	/**
	 * called with the upload progress
	 * 
	 * @param written
	 *            uploaded size
	 * @param total
	 *            whole size
	 */
	public void onUploadProgress(int written, int total) {

	}

	/**
	 * gives an opportunity to process the provided parameters :headers and
	 * response (HttpEntity)
	 * 
	 * @param headers
	 * @param response
	 * @return the processed response
	 */
	public abstract Object processResponse(Header[] headers, HttpEntity response);

	/**
	 * post the cancel message
	 */
	public final void sendCancelMessage() {
		postMessage(obtainMessage(MSG_CODE_CANCEL));
	}

	/**
	 * post the failed message
	 * 
	 * @param errorCode
	 *            error code of the failed request
	 */
	public void sendFailedMessage(int errorCode) {
		postMessage(obtainMessage(MSG_CODE_FAILED, errorCode));
	}

	/**
	 * post the finish message
	 */
	public final void sendFinishMessage() {
		postMessage(obtainMessage(MSG_CODE_FINISH));
	}

	/**
	 * custom the way to send an message to the UI thread
	 * 
	 * @param msg
	 */
	protected final void sendMessage(Message msg) {
		postMessage(obtainMessage(MSG_CODE_CUSTOM, msg));
	}

	/**
	 * post the upload progress message
	 * 
	 * @param written
	 * @param total
	 */
	public final void sendRequestProgressMessage(int written, int total) {
		// Nothing is posted while the total is unknown (<= 0), so a -1 content length yields no
		// upload progress.
		if ((total > 0 && written >= 0)
				&& (System.currentTimeMillis() - mLastNotifyTime >= NOTIFY_INTERVAL)) {
			mLastNotifyTime = System.currentTimeMillis();
			postMessage(obtainMessage(MSG_CODE_UP_P, written, total));
		}
	}

	/**
	 * post the downloading progress messsage
	 * 
	 * @param written
	 * @param total
	 */
	public final void sendResponseProgressMessage(int written, int total) {
		if ((total > 0 && written >= 0)
				&& (System.currentTimeMillis() - mLastNotifyTime >= NOTIFY_INTERVAL)) {
			mLastNotifyTime = System.currentTimeMillis();
			postMessage(obtainMessage(MSG_CODE_DOWN_P, written, total));
		}
	}

	/**
	 * post the retry message
	 * 
	 * @param retryNo
	 * @param e
	 */
	public final void sendRetryMessage(int retryNo, Exception e) {
		postMessage(obtainMessage(MSG_CODE_RETRY, retryNo, e));
	}

	/**
	 * send a runnable
	 * 
	 * @param runnable
	 */
	protected final void sendRunnable(Runnable runnable) {
		if (!mIsAsyncRequest) {
			runnable.run();
		} else {
			// judge if the current working thread is interrupt ,the
			// corresponding UI thread will not be interrupt
			if (!Thread.currentThread().isInterrupted()
					&& Thread.currentThread().isAlive()) {
				// Same dispatch rules as postMessage: the runnable runs inline when synchronous
				// and is dropped on an interrupted thread when asynchronous.
				mUISyncHandler.post(runnable);
			}
		}
	}

	/**
	 * post the start message
	 */
	public final void sendStartMessage() {
		postMessage(obtainMessage(MSG_CODE_START));
	}

	/**
	 * post the success message
	 * 
	 * @param returnVal
	 *            return data from http response handler
	 */
	public void sendSuccessMessage(Header[] headers, Object returnVal) {
		postMessage(obtainMessage(MSG_CODE_SUCCESS, headers, returnVal));
	}

	void setIsAsyncRequest(boolean isAsyn) {
		// Async mode is allowed only when called on the main looper's thread; from any other
		// thread with isAsyn true it throws. Synchronous mode has no such check.
		if (!(Looper.myLooper() != null
				&& Looper.getMainLooper() == Looper.myLooper())
				&& isAsyn) {
			LogUtil.e(TAG,
					"can not handle the asyncrequest which is not create from mainthread !");
			throw new UnsupportedOperationException(
					"can not handle the asyncrequest which is not create from mainthread !");
		}
		mUISyncHandler = new ResponseSyncHandler(this);
		mIsAsyncRequest = isAsyn;
	}

	/** rethrows a checked exception without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		throw (T) thrown;
	}
}
