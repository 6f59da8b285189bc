/*
 * Keeps the async request handles of each Context in a weak-keyed map, so callers can pause or
 * cancel every request started for that context. AsyncHttpRequest registers each request through
 * addRequest. cancel drops the context's list, so requests added after that start a fresh list. An
 * entry goes away once its Context is no longer strongly referenced.
 */
package com.zentero.framework.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public final class AsyncRequestManager {
	private WeakHashMap mRequestMap = new WeakHashMap();
	private static AsyncRequestManager sRequestManager = null;
	
	private AsyncRequestManager() {
	}
	
	/**
	 * Creates and stores an empty list when none exists, so pausing an unknown context leaves an
	 * empty entry behind.
	 */
	private List getContextRequestList(Context context) {
		List list = (List) mRequestMap.get(context);
		if (list == null) {
			list = new ArrayList();
			mRequestMap.put(context, list);
		}
		return list;
	}

	/**
	 * Created lazily on first use.
	 */
	private static AsyncRequestManager getInstance() {
		if (null == sRequestManager) {
			synchronized (AsyncRequestManager.class) {
				if (null == sRequestManager) {
					sRequestManager = new AsyncRequestManager();
				}
			}
		}
		return sRequestManager;
	}
	
	static void addRequest(Context context,
			IRequestHandle.RequestHandler handler) {
		getInstance().getContextRequestList(context).add(handler);
	}
	
	public static void pause(Context context, boolean pause) {
		getInstance().pauseInner(context, pause);
	}
	
	public static void cancel(Context context) {
		getInstance().cancelInner(context);
	}
	
	private void cancelInner(Context context) {
		List<IRequestHandle.RequestHandler> requests = getContextRequestList(context);

		for (IRequestHandle.RequestHandler requestHandle : requests) {
			// Finished handles are skipped, and only the ones still running are cancelled or
			// paused.
			if (!requestHandle.isFinish()) {
				requestHandle.cancel();
			}
		}
		// Removing the entry releases the cancelled handles.
		mRequestMap.remove(context);
	}

	private void pauseInner(Context context, boolean pause) {
		List<IRequestHandle.RequestHandler> requests = getContextRequestList(context);
		for (IRequestHandle.RequestHandler requestHandle : requests) {
			if (!requestHandle.isFinish()) {
				requestHandle.pause(pause);
			}
		}
	}
}
