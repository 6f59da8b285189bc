/*
 * Writes crash details, either a message string or a Throwable, through ErrorLogUtil on a
 * background thread, then decides whether to upload the stored log files and deletes them once an
 * upload succeeds. The singleton keeps the context, content map, parameter map and key that
 * setPram stores, and each HandleThread hands them to its own ErrorLogUtil when it is built, so
 * setPram must run before getThread or justDump. A thread's process works in two locked phases.
 * Under DUMP_LOCK it writes the log and, when files exist and either Wi-Fi is connected or the
 * duration is over 300, prepares the file manager and a time-stamped name. Under SEND_LOCK it
 * sends, records the send time and deletes the files after a success.
 */
package com.zentero.framework.crashcatcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zentero.framework.LogUtil;

import java.io.File;
import java.util.HashMap;

public class HandleLog {
	
	public class HandleThread extends Thread {
		
		/**
		 * Caps sendFiles attempts per thread, and the loop in process counts it down; with 1, a
		 * single failed send ends the loop.
		 */
		private int mCount = 1;
		public final String mDirtyFlag = "DIRTY_FLAG";
		public final String TAG = "handleThread";
		/**
		 * Compared with elog.getDuration() using a strict greater-than, so 300 does not trigger a
		 * send and 301 does.
		 */
		public final int mThreshhold = 300;
		
		private boolean canDump = true;
		private boolean canCheck = true;
		private boolean canSend = true;
		private boolean canDelete = true;
				
		Context mContext;
		Throwable mTr;
		ErrorLogUtil elog;
		String mEx;
		
		/**
		 * Reads the outer instance's maps and key at construction time, so a later setPram call
		 * does not change an existing thread.
		 */
		public HandleThread(Context context, String ex) {
			this.mContext = context;
			this.mEx = ex;
			elog = new ErrorLogUtil(mContext, mContentMap, mParamMap, mSeckey);
		}
		
		public HandleThread(Context context, Throwable tr) {
			this.mContext = context;
			this.mTr = tr;
			elog = new ErrorLogUtil(mContext, mContentMap, mParamMap, mSeckey);
		}

		
		/**
		 * Needs at least one entry under ErrorLogUtil.PATH first; a connected Wi-Fi network is
		 * checked before the duration rule.
		 */
		private boolean needSendFile() {
			boolean result = false;
			if (checkHasFiles(ErrorLogUtil.PATH)) {
				if (checkWifiStatus(mContext)) {
					LogUtil.w(TAG, "needSendFile, wifi need.");
					result = true;
				} else if (checkTime()) {
					LogUtil.w(TAG, "needSendFile, timeout need.");
					result = true;
				}
			}
			return result;
		}
		
		private boolean checkWifiStatus(Context context) {
			ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			return mWifi.getState() == NetworkInfo.State.CONNECTED ;
		}

		
		private boolean checkTime() {
			int duration = 0;
			if (elog != null) {
				// With no elog the duration stays 0, so checkTime returns false.
				duration = elog.getDuration();
			}
			return duration > mThreshhold;
		}
		
		/**
		 * True only for an existing directory with at least one entry; listFiles gives null when
		 * the path is not a directory.
		 */
		private boolean checkHasFiles(String path) {
			File dir = new File(path);
			File[] fileArray = null;
			boolean hasFiles = false;
			LogUtil.w(TAG, "checkHasFiles, path is : " + path);
			if (!dir.exists()) {
				LogUtil.w(TAG, "checkHasFiles, dir not exist.");
			} else {
				fileArray = dir.listFiles();
				if (fileArray == null) {
					LogUtil.w(TAG, "checkHasFiles, path is not dir.");
				} else {
					if (fileArray.length == 0) {
						LogUtil.w(TAG, "checkHasFiles, dir has not file.");
					} else {
						for (int i = 0; i < fileArray.length; i++) {
							LogUtil.w(TAG, "checkHasFiles, file" + i + " ' name is : " + fileArray[i].getName());
						}
						LogUtil.w(TAG, "checkHasFiles, dir has files.");
						hasFiles = true;
					}
				}
			}
			return hasFiles;
		}
		
		private void process() {
			boolean needSend = false;
			boolean success = false;
			
			// DUMP_LOCK serializes dumping and send setup with justDump. SEND_LOCK keeps two
			// threads from sending or deleting at the same time.
			synchronized (DUMP_LOCK) {
				if (elog == null) {
					LogUtil.w(TAG, "process, elog == null");
					return;
				}
				
				if (!TextUtils.isEmpty(mEx) && canDump) {
					elog.dumpLog(mEx);
				}
				
				if (mTr != null && canDump) {
					elog.dumpLog(mTr);
				}
				
				if (canCheck) {
					needSend = needSendFile();
				}
				
				if (needSend) {
					elog.initFilesManager();
					// The millisecond timestamp makes each upload batch name distinct.
					long currentTime = System.currentTimeMillis();
					ErrorLogUtil.NAME = ErrorLogUtil.BASE_NAME + currentTime;
				}
			}
			
			synchronized (SEND_LOCK) {
				if (needSend && canSend) {
					
					// Stops at the first success; otherwise it retries until mCount reaches 0.
					while (mCount > 0) {
						success = elog.sendFiles();
						if (success) {
							break;
						}
						mCount --;
					}
					
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
					// Stored in seconds whether or not the send succeeded, e.g. 123456789 ms
					// becomes "123456".
					editor.putString(ErrorLogUtil.send_time, Long.toString(System.currentTimeMillis() / 1000));
					editor.commit();
					
					// Files stay on disk after a failed send, so a later thread can try again.
					if (success && canDelete) {
						elog.deleteFiles();
					} else {
						LogUtil.w(TAG, "process, can not delete.");
					}
				}else {
					LogUtil.w(TAG, "process, not needSend.");
				}
			}
		}

		public void run() {
			process();
		}
	}
	
	private static Object DUMP_LOCK = new Object();
	private static Object SEND_LOCK = new Object();
	
	private Context mContext;
	private HashMap mContentMap, mParamMap;
	private String mSeckey;
	
	private static HandleLog handleLog;
	
	private HandleLog() {	
		
	}
	
	public static HandleLog getInstance() {
		if (handleLog == null) {
			handleLog = new HandleLog();
		}
		return handleLog;
	}
	
	public void checkandSendLastLog() {
		if (handleLog != null) {
			// An empty string skips the string dump and mTr is null, so this thread only checks
			// for and sends files that already exist.
			HandleThread ht = handleLog.getThread("");
			ht.start();
		}
	}
	
	public HandleThread getThread(String ex) {
		return new HandleThread(mContext, ex);
	}
	
	public HandleThread getThread(Throwable tr) {
		return new HandleThread(mContext, tr);
	}
	
	/**
	 * Dumps without sending, under DUMP_LOCK so it cannot interleave with a thread's dump.
	 */
	public void justDump(Throwable tr) {
		// Shares DUMP_LOCK with the threads, but uses its own ErrorLogUtil and never sends.
		synchronized (DUMP_LOCK) {
			new ErrorLogUtil(mContext, mContentMap, mParamMap, mSeckey).dumpLog(tr);
		}
	}
	
	/**
	 * Must be called before getThread or justDump, because both read these fields.
	 */
	public void setPram(Context context, HashMap cmap, HashMap pmap, String seckey) {
		mContext = context;
		mContentMap = cmap;
		mParamMap = pmap;
		mSeckey = seckey;
	}
}
