package com.zentero.qcoinpay.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.RootActivity;

/**
 * The web page of the pay SDK (WapActPage). Its intent carries the title, the URL and the
 * JavaScript object the page gets. The Act's page wiring is still to be written (issue 7).
 */
public class WapAct implements ActView {
	public static final String EXTRA_TITLE = "wap_title";
	public static final String EXTRA_URL = "wap_url";
	public static final String EXTRA_JS_CLASS = "wap_js_class";
	public static final String EXTRA_JS_NAME = "wap_js_name";

	public WapAct(RootActivity container) {
	}

	/** Adds the page's title, URL and JavaScript object (class with an (Activity) constructor, name). */
	public static Intent getIntent(Intent intent, String title, String url, Class<?> jsClass, String jsName) {
		return intent.putExtra(EXTRA_TITLE, title).putExtra(EXTRA_URL, url)
				.putExtra(EXTRA_JS_CLASS, jsClass.getName()).putExtra(EXTRA_JS_NAME, jsName);
	}

	/** Base of the objects a page's JavaScript calls; their calls arrive off the main thread. */
	public static class JavaScriptCallback {
		private final Activity mActivity;
		private final Handler mHandler = new Handler(Looper.getMainLooper());

		public JavaScriptCallback(Activity activity) {
			mActivity = activity;
		}

		protected Activity getActivity() {
			return mActivity;
		}

		protected Handler getHandler() {
			return mHandler;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
