package com.zentero.framework.net;

import android.content.Context;

import com.zentero.framework.LogUtil;

import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * 异步请求实现类
 * </p>
 * 
 * 
 */
public class AsyncHttpRequest extends BaseHttpRequest<IRequestHandle> {
	private static final String TAG = "AsyncHttpClient";

	/**
	 * One executor per Context, shared by every instance built with that Context. Keys are weak,
	 * so an entry can go once its Context is collected.
	 */
	private static final WeakHashMap THREAD_POOL_MAP = new WeakHashMap();

	private ExecutorService mThreadPool;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 *            current {@link android.content.Context}
	 */
	public AsyncHttpRequest(Context context) {
		super(context);
		init(null);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            current {@link android.content.Context}
	 * @param connectTimeout
	 *            connect timeout
	 */
	public AsyncHttpRequest(Context context, int connectTimeout) {
		super(context);
		setConnectTimeout(connectTimeout);
		init(null);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param connectTimeout
	 * @param threadPool
	 *            指定线程池
	 */
	public AsyncHttpRequest(Context context, int connectTimeout, ExecutorService threadPool) {
		super(context);
		setConnectTimeout(connectTimeout);
		init(threadPool);
	}

	public AsyncHttpRequest(Context context, ExecutorService threadPool) {
		super(context);
		init(threadPool);
	}

	/**
	 * A pool already registered for the context wins, and any threadPool argument is then ignored.
	 * Otherwise the given pool is used, or a 5-thread scheduled pool whose threads end after 1 s idle
	 * when none is given.
	 */
	private void init(ExecutorService threadPool) {
		ExecutorService pool = threadPool;
		// check if static thread pool is exist
		if (THREAD_POOL_MAP.get(mContext) != null) {
			pool = (ExecutorService) THREAD_POOL_MAP.get(mContext);
			this.mThreadPool = pool;
		} else {
			if (threadPool == null) {
				ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(5);
				// idle threads end, so the pool of a context that is gone leaves none behind
				executor.setKeepAliveTime(1, TimeUnit.SECONDS);
				executor.allowCoreThreadTimeOut(true);
				pool = executor;
			}
			THREAD_POOL_MAP.put(mContext, pool);
			this.mThreadPool = pool;
		}
	}

	@Override
	IRequestHandle getEmptyResult() {
		return new EmptyRequestHandler();
	}

	@Override
	IRequestHandle getResult(PPHttpRequest request, BaseResponseHandler requestHandler) {
		LogUtil.d(TAG, "making async request");
		IRequestHandle.RequestHandler handlerWrapper = new IRequestHandle.RequestHandler(request);
		// Set before execute so the flag is already in place when the request runs on a pool
		// thread.
		requestHandler.setIsAsyncRequest(true);
		mThreadPool.execute(request);
		// Registered under the context so AsyncRequestManager.pause and cancel can reach it.
		AsyncRequestManager.addRequest(mContext, handlerWrapper);
		return handlerWrapper;
	}

	/**
	 * 构造Builder
	 * 
	 * 
	 * 
	 */
	public final static class Builder extends BaseHttpRequest.Builder {

		private AsyncHttpRequest mRequestClient;

		/**
		 * Constructor
		 * 
		 * @param context
		 */
		public Builder(Context context) {
			this(context, new AsyncHttpRequest(context));
		}

		/**
		 * 指定 {@link AsyncHttpRequest}构造
		 * 
		 * @param context
		 *            current {@link android.content.Context}
		 * @param clinet
		 *            指定 {@link AsyncHttpRequest}实例
		 */
		public Builder(Context context, AsyncHttpRequest clinet) {
			super(context);
			this.mRequestClient = clinet;
		}

		/**
		 * Only POST and GET are dispatched; any other method returns null.
		 */
		public IRequestHandle commit() {
			IRequestHandle handle = null;
			if (mMethod == HttpMethod.POST) {
				handle = mRequestClient.post(mUrl, mHeaders, mParams, mResponseHandler);
			} else if (mMethod == HttpMethod.GET) {
				handle = mRequestClient.get(mUrl, mHeaders, mParams, mResponseHandler);
			}
			return handle;
		}
	}

	/**
	 * Handle wrapping no request, returned by getEmptyResult.
	 */
	private static class EmptyRequestHandler extends IRequestHandle.RequestHandler {
		EmptyRequestHandler() {
			super(null);
		}
	}
}
