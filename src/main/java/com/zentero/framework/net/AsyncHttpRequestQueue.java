/*
 * Runs AsyncHttpRequest builders one after another, each starting only after the previous one
 * succeeds. add wraps every builder's response handler with one that knows the next builder, and
 * commit starts the first. Each success commits the next builder and updates mRequestHandle, so
 * cancel and pause always act on the request currently running. A failure reports to the queue
 * callback and stops the chain, and onFinish fires after the last success.
 */
package com.zentero.framework.net;

import com.zentero.framework.LogUtil;
import com.zentero.framework.net.AsyncHttpRequest.Builder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * <p>
 * 异步请求队列
 * 
 * </p>
 * 
 */
public class AsyncHttpRequestQueue {
	private static final String TAG = "AsyncHttpRequestQueue";
	private List mRequestQueue = new ArrayList();

	private IRequestHandle mRequestHandle;
	private RequestQueueCallback mQueueCallback;

	/**
	 * Ignored while a request is still unfinished; otherwise it replaces the previous queue. The
	 * builders' own handlers are replaced by wrappers, so adding the same builder again wraps it
	 * twice.
	 */
	public void add(Builder... requests) {
		if (mRequestHandle != null && !mRequestHandle.isFinish()) {
			LogUtil.e(TAG, "still has task in queue");
			return;
		}

		mRequestQueue.clear();
		Builder nextRequest = null;
		for (int i = 0; i < requests.length; i++) {
			Builder request = requests[i];
			if (i + 1 < requests.length) {
				nextRequest = requests[i + 1];
			} else {
				// The last builder gets no next request, which makes its success call onFinish.
				nextRequest = null;
			}
			request.mResponseHandler = new ResponseHanderlWrapper(request.mResponseHandler, nextRequest);

			mRequestQueue.add(request);
		}
	}

	public void cancel() {
		if (mRequestHandle != null && !mRequestHandle.isFinish()) {
			mRequestHandle.cancel();
		}
	}

	public void commit() {
		commit(null);
	}

	public void commit(RequestQueueCallback callback) {
		mQueueCallback = callback;
		// An empty queue starts nothing and onStart is not called.
		if (!mRequestQueue.isEmpty()) {
			if (mQueueCallback != null) {
				mQueueCallback.onStart();
			}
			Builder request = (Builder) mRequestQueue.get(0);
			mRequestHandle = request.commit();
		}
	}

	public void pause(boolean pause) {
		if (mRequestHandle != null && !mRequestHandle.isFinish()) {
			mRequestHandle.pause(pause);
		}
	}

	private class ResponseHanderlWrapper extends BaseResponseHandler {

		private Builder mNextRequest;
		private BaseResponseHandler mBaseonResponseHandler;

		ResponseHanderlWrapper(BaseResponseHandler handler, Builder next) {
			this.mBaseonResponseHandler = handler;
			this.mNextRequest = next;
		}

		/**
		 * Commits nothing further, so the remaining requests never run.
		 */
		public final void onFailed(int errorCode) {
			mBaseonResponseHandler.onFailed(errorCode);
			if (mQueueCallback != null) {
				mQueueCallback.onFailed(errorCode);
			}
		}

		public final void onSuccess(Header[] headers, Object body) {
			mBaseonResponseHandler.onSuccess(headers, body);
			// issue next queue
			if (mNextRequest != null) {
				mRequestHandle = mNextRequest.commit();// 执行下一个任务
			} else {
				if (mQueueCallback != null) {
					mQueueCallback.onFinish();
				}
			}
		}

		@Override
		public Object processResponse(Header[] headers, HttpEntity entity) {
			return mBaseonResponseHandler.processResponse(headers, entity);
		}
	}

	/**
	 * 队列回调类
	 * 
	 * 
	 * 
	 */
	public static abstract class RequestQueueCallback {
		public void onFinish() {
		}

		public void onStart() {
		}

		public void onFailed(int errorCode) {
		}
	}

}
