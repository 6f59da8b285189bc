/*
 * Lets a caller cancel, pause and query a running PPHttpRequest through a handle that holds the
 * request only weakly, so keeping the handle does not keep the request object alive. Each handle
 * method takes the request from the weak reference and forwards the call. Once the request has
 * been collected, cancel and pause only log, and every status query answers true.
 */
package com.zentero.framework.net;

import com.zentero.framework.LogUtil;

import java.lang.ref.WeakReference;

/**
 * 请求句柄
 */
public interface IRequestHandle {
	/**
	 * 放弃请求
	 */
	public void cancel();
	
	/**
	 * 查询当前请求是否已经放弃
	 * @return true：是 false：否
	 */
	public boolean isCanceled();
	
	/**
	 * 查询当前请求是否已经结束
	 * @return true：是 false：否
	 */
	public boolean isFinish();
	
	/**
	 * 查询该请求是否已经暂停
	 * @return true：是 false：否
	 */
	public boolean isPaused();
	
	/**
	 * 暂停或恢复请求
	 * @param pause true:暂停 false:恢复
	 */
	public void pause(boolean pause);
	
	class RequestHandler implements IRequestHandle{
		
		/**
		 * Raw WeakReference, so each method casts the referent back to PPHttpRequest and must
		 * null-check it, because the request can be collected between any two calls.
		 */
		private WeakReference mReference;
		private static final String TAG = "RequestHandler";
		
		/**
		 * Package-private, so only code in this package can wrap a request in a handle.
		 */
		RequestHandler(PPHttpRequest httpRequest){
			mReference = new WeakReference(httpRequest);
		}

		@Override
		public void cancel() {
			PPHttpRequest httpRequest = (PPHttpRequest) mReference.get();
			if(httpRequest != null){
				httpRequest.cancel();
			}else {
				LogUtil.d(TAG, "require cancel but httprequest probably has finished");
			}
		}

		@Override
		public boolean isCanceled() {
			PPHttpRequest httpRequest = (PPHttpRequest) mReference.get();
			
			// Starts at true so a collected request reads as canceled; isFinish and isPaused use
			// the same default, so a vanished request also reads as finished and paused.
			boolean isCanceled = true;
			if(httpRequest != null){
				isCanceled = httpRequest.isCanceled();
			}else {
				LogUtil.d(TAG, "require isCanceled but httprequest probably has finished");
			}
			
			return isCanceled;
		}

		@Override
		public boolean isFinish() {
			PPHttpRequest httpRequest = (PPHttpRequest) mReference.get();
			boolean isFinished = true;
			if(httpRequest != null){
				isFinished = httpRequest.isFinish();
			}else {
				LogUtil.d(TAG, "require isFinish but httprequest probably has finished");
			}
			
			return isFinished;
		}

		@Override
		public boolean isPaused() {
			PPHttpRequest httpRequest = (PPHttpRequest) mReference.get();
			
			boolean isPaused = true;
			if(httpRequest != null){
				isPaused = httpRequest.isPaused();
			}else {
				LogUtil.d(TAG, "require isPaused but httprequest probably has finished");
			}
			
			return isPaused;
		}

		@Override
		public void pause(boolean pause) {
			PPHttpRequest httpRequest = (PPHttpRequest) mReference.get();
			if(httpRequest != null){
				httpRequest.setPause(pause);
			}else {
				LogUtil.d(TAG, "require pause but httprequest probably has finished");
			}
		}
		
	}
}
