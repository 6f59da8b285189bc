/*
 * Runs one HTTP request and its whole life cycle on the thread that calls makeRequest, directly or
 * through run. It routes the URI through PPHttpClient.toServerUrl, arms a connect timer and an
 * optional overall timer, then loops. Each pass builds a fresh PPHttpClient with gzip
 * interceptors, executes, and parses through IResponseHandle.processResponse; on exceptions it
 * asks RequestExceptionManager whether to retry. cancel, setPause and the timers act from other
 * threads through the volatile flags, the pause lock and interrupts. Outcomes go out as
 * IResponseHandle messages and as the returned RequestResult, where -1 means the request ended
 * canceled.
 */
package com.zentero.framework.net;

import android.content.Context;

import com.zentero.framework.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.protocol.HttpContext;

/**
 * 
 * 这个类主要的功能是发出请求，并管理整个请求的生命周期，如判断请求中止、请求失败后重试、连接、请求及读取超时控制、
 * 请求消息传递等，具体命令的请求和回执的解析则由IResponseHandle的子类来确定
 */
class PPHttpRequest implements Runnable {
	private static final String TAG = "PPHttpRequest";
	private HttpRequestBase mUriRequest;
	private IResponseHandle mResponseHandle;
	/**
	 * The three flags are volatile because cancel, setPause and the timer threads write them while
	 * the request thread reads them.
	 */
	private volatile boolean mIsCanceled ;
	private volatile boolean mIsFinished;
	private volatile boolean mIsPaused;
	private int mConnectTimeout;
	private RequestExceptionManager mExceptionManager;
	private Timer mConnectTimeoutTimer;
	private Timer mRequestTimeoutTimer;
	/**
	 * Monitor for pause waits; setPause(false) and cancel both notify it so a waiting request
	 * thread wakes.
	 */
	private Object mPauseLock = new Object();
	/**
	 * Set when makeRequest starts, so cancel and the overall timer can interrupt a wait or
	 * blocking I/O on that thread.
	 */
	private Thread mRunningThread;
	private Context mContext;
	private int mRequestTimeout;
	private boolean mIsHttpsRetry;
	
	/**
	 * 没有读取超时控制
	 */
	public static final int NO_REQUEST_TIMEOUT = -1;
	
	PPHttpRequest(Context context,HttpRequestBase uriRequest, IResponseHandle responseHandle, int connectTimeout, int maxRequestRetryCount, 
			int requetRetryIntervalTime, boolean isHttpsRetry, int requestTimeout){
		mContext = context.getApplicationContext();
		mUriRequest = uriRequest;
		// The rewrite happens once here, so the later https-to-http fallback works on the
		// rewritten address.
		mUriRequest.setURI(URI.create(PPHttpClient.toServerUrl(uriRequest.getURI().toString())));
		mResponseHandle = responseHandle;
		mConnectTimeout = connectTimeout;
		mExceptionManager = new RequestExceptionManager(maxRequestRetryCount, requetRetryIntervalTime);
		mIsHttpsRetry = isHttpsRetry;
		mRequestTimeout = requestTimeout;
	}
	
	/**
	 * Blocks while paused and not canceled. Interrupts are swallowed and the loop re-checks both
	 * flags. Pausing therefore takes effect only where this is called, not in the middle of
	 * network I/O.
	 */
	private boolean isContinue(){
		synchronized (mPauseLock) {
			while (mIsPaused && !mIsCanceled) {
				try {
					mPauseLock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
		
		if(mIsCanceled){
			return false;
		}
		
		return true;
	}
	
	/**
	 * 取消请求，并发出取消消息到对应的请求发起类
	 */
	void cancel(){
		// Only the first cancel before completion sends the cancel message and wakes the thread;
		// isFinish already includes canceled, so repeat calls do nothing.
		if(!isCanceled()&& !isFinish()){
			LogUtil.d(TAG, "request is canceled");
			
			mIsCanceled = true;
			mResponseHandle.sendCancelMessage();
			
			if(mRunningThread != null){
				mRunningThread.interrupt();
			}
			
			synchronized (mPauseLock) {
				mPauseLock.notifyAll();
			}
		}
	}
	
	/**
	 * 判断请求是否已经被取消请求
	 * @return 是否被取消请求
	 */
	boolean isCanceled(){
		return mIsCanceled;
	}
	
	/**
	 * 判断请求是否已经完成或被取消请求
	 * @return 是true 否false
	 */
	boolean isFinish(){
		// A canceled request also counts as finished.
		return mIsFinished||mIsCanceled;
	}
	
	/**
	 * 判断请求是否被暂停
	 * @return 是true 否false
	 */
	boolean isPaused(){
		return mIsPaused;
	}
	
	/**
	 * 发出请求，并由IResponseHandle的子类来确定请求的内容，返回为解析后的数据
	 * @return 请求解析后的数据
	 */
	RequestResult makeRequest(){
		RequestResult result = new RequestResult();
		mRunningThread = Thread.currentThread();
		Object resultObj = null;
		int resultCode = 0;
		// 为true时继续请求，请求成功后由resultObj非空跳出循环
		boolean keepRequesting = true;
		
		// Canceled before starting returns -1 without any start message.
		if(!isContinue()){
			result.mResultCode = -1;
			return result;
		}
		
		mResponseHandle.sendStartMessage();
		LogUtil.d(TAG, "request is started");
		
		//重置异常管理中心
		mExceptionManager.reset();
		
		// This timer covers every attempt until one returns a response, and is cancelled only
		// then. On expiry it reports failure 3 and sets the canceled flag without interrupting, so
		// a blocked execute is left to the client's own timeouts.
		mConnectTimeoutTimer = new Timer();
		mConnectTimeoutTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if(!isFinish()){
					mResponseHandle.sendFailedMessage(3);
					mIsCanceled = true;
				}
			}
		}, mConnectTimeout);
		
		// Only a positive value arms the overall timer, so NO_REQUEST_TIMEOUT (-1) and 0 both
		// leave it off. Unlike the connect timer, this one interrupts the running thread.
		if(mRequestTimeout >= NO_REQUEST_TIMEOUT && mRequestTimeout > 0){
			mRequestTimeoutTimer = new Timer();
			mRequestTimeoutTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					if(!isFinish()){
						mResponseHandle.sendFailedMessage(3);
						mIsCanceled = true;
						if(mRunningThread != null){
							mRunningThread.interrupt();
						}
					}
				}
			}, mRequestTimeout);
		}
		
		while(keepRequesting){
			PPHttpClient httpClient = null;
			resultCode = 1;
			
			try{
				httpClient = new PPHttpClient(mContext, mUriRequest.getURI().toString(), mConnectTimeout);
				httpClient.addRequestInterceptor(new GZipRequestInterceptor());
				httpClient.addResponseInterceptor(new GZipResponseInterceptor());
				
				if(NetConnectManager.isNetworkConnected(mContext)) {
					HttpResponse response = httpClient.execute(mUriRequest);
					if(response != null) {
						//这时会产生流，连接已建立
						mConnectTimeoutTimer.cancel();
					}else {
						resultCode = 7;
						keepRequesting = false;
						break;
					}
					
					// A cancel seen after connecting breaks out with -1. The finally block still
					// closes the client but sends no failure message, because keepRequesting is
					// still true.
					if(!isContinue()){
						result.mResultCode = -1;
						break;
					}
					
					int responseCode = response.getStatusLine().getStatusCode();
					LogUtil.d(TAG, "request status code " + responseCode);
					
					// Only 200 and 206 are parsed; any other status ends with code 8 and no retry.
					if(responseCode == HttpStatus.SC_OK || responseCode == HttpStatus.SC_PARTIAL_CONTENT){
						//请求成功，则解析回执命令
						Header[] responseHeaders = response.getAllHeaders();
						HttpEntity entity = response.getEntity();
						if(entity != null){
							result.mResponseHeaders = responseHeaders;
							resultObj = mResponseHandle.processResponse(responseHeaders, entity);
						}
						
						// A missing entity and a null parse result both end with code 8.
						if(resultObj == null) {
							resultCode = 8;
							keepRequesting = false;
						} else {
							// keepRequesting stays true here; the finally block sees resultObj set
							// and leaves the loop.
							resultCode = 1;
							mResponseHandle.sendSuccessMessage(responseHeaders, resultObj);
						}
					}else {
						resultCode = 8;
						keepRequesting = false;
					}
				} else {
					// 无网络
					resultCode = 7;
					keepRequesting = false;
				}
			}catch(Exception e){
				resultCode = 1;
				RequestExceptionManager.RetryAnalyse retryResult = mExceptionManager.retryRequest(e);
				resultCode = retryResult.mErrorCode;
				keepRequesting = retryResult.mRetry;
				
				// https请求失败且不再重试时，改用http重试
				if(!keepRequesting && mIsHttpsRetry 
						&& PPHttpClient.getConnectType(mUriRequest.getURI().toString()) == PPHttpClient.HttpConnectType.HTTPS
						&& resultCode == 6){
					String newUrl = "http" + mUriRequest.getURI().toString().substring("https".length());
					mUriRequest.setURI(URI.create(newUrl));
					keepRequesting = true;
				}
				
				// isContinue may block here while the request is paused, so a paused request waits
				// before its next attempt.
				if(keepRequesting && isContinue()){
					mResponseHandle.sendRetryMessage(retryResult.mRetryTimes, e);
				}
			}catch (OutOfMemoryError e) {
				resultCode = 5;
				keepRequesting = false;
			}finally{
				// Every attempt uses its own client, closed here, so connections are never reused
				// across retries.
				if(httpClient!=null){
					httpClient.close();
				}
				
				if(keepRequesting && resultObj != null){
					break;
				}
				
				// Sends the failure code once the loop is ending, unless the request was canceled;
				// a timer-driven cancel has already sent 3 itself.
				if(!keepRequesting && isContinue()){
					mResponseHandle.sendFailedMessage(resultCode);
				}
			}
		}
		
		mConnectTimeoutTimer.cancel();
		if(mRequestTimeoutTimer != null){
			mRequestTimeoutTimer.cancel();
		}
		
		// A canceled request, including a timed-out one, returns -1 without a finish message and
		// never sets mIsFinished.
		if(!isContinue()){
			result.mResultCode = -1;
			return result;
		}
		
		mIsFinished = true;
		mResponseHandle.sendFinishMessage();
		LogUtil.d(TAG, "request is finished");
		
		// Codes traced from the loop: 1 on success, 5 after OutOfMemoryError, 7 with no network or
		// a null response, 8 for a bad status or empty result, otherwise whatever
		// RequestExceptionManager returned.
		result.mResultCode = resultCode;
		result.mResult = resultObj;
		
		return result;
	}
	
	private class GZipRequestInterceptor implements HttpRequestInterceptor{

		public static final String ACCEPT_ENCODING = "Accept-Encoding";
		public static final String GZIP_FLAG = "gzip";
		
		@Override
		public void process(HttpRequest request, HttpContext context) {
			// Leaves an Accept-Encoding header the caller already set untouched.
			if(!request.containsHeader(ACCEPT_ENCODING)){
				request.addHeader(ACCEPT_ENCODING, GZIP_FLAG);
			}
		}
		
	}
	
	private class GZipResponseInterceptor implements HttpResponseInterceptor{
		private static final String GZIP_FLAG = "gzip";
		
		@Override
		public void process(HttpResponse response, HttpContext context) {
			HttpEntity entity = response.getEntity();
			if(entity == null){
				return;
			}
			
			Header headerEncoding = entity.getContentEncoding();
			if(headerEncoding == null){
				return;
			}
			
			HeaderElement[] headerElementArray = headerEncoding.getElements();
			// Unwraps the entity when any Content-Encoding element is gzip, ignoring case.
			for(HeaderElement headerElement:headerElementArray){
				if(headerElement.getName().equalsIgnoreCase(GZIP_FLAG)){
					response.setEntity(new GZipEntity(entity));
					break;
				}
			}
		}
		
		private class GZipEntity extends HttpEntityWrapper{

			public GZipEntity(HttpEntity wrapped) {
				super(wrapped);
			}

			@Override
			public long getContentLength() {
				// The decompressed size differs from the header length, so the length is reported
				// as unknown.
				return -1;
			}

			@Override
			public InputStream getContent() throws IOException {
				return new GZIPInputStream(wrappedEntity.getContent());
			}
			
		}
		
	}
	
	@Override
	public void run() {
		// The RequestResult is discarded here, so a caller using run gets outcomes only through
		// IResponseHandle messages.
		try{
			makeRequest();
		}catch(Exception e){
			LogUtil.e(TAG, "unknow exception", e);
		}
	}
	
	static class RequestResult{
		int mResultCode;
		Object mResult;
		Header[] mResponseHeaders;
	}

	/** 设置暂停，true暂停false恢复 */
	void setPause(boolean pause) {
		// Only resuming notifies; pausing just sets the flag, which takes effect at the next
		// isContinue check.
		synchronized (mPauseLock) {
			mIsPaused = pause;
			
			if(!mIsPaused){
				mPauseLock.notifyAll();
			}
		}
	}
}
