package com.zentero.qcoinpay.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.controller.WapClickController;
import com.zentero.qcoinpay.payview.page.WapActPage;

/**
 * The web page of the pay SDK (WapActPage). Its intent carries the title, the URL and the
 * JavaScript object the page gets. Back steps back in the page's history, and with no history
 * leaves the flow.
 */
public class WapAct extends MimaFlowAct implements WapClickController {
	public static final String EXTRA_TITLE = "wap_title";
	public static final String EXTRA_URL = "wap_url";
	public static final String EXTRA_JS_CLASS = "wap_js_class";
	public static final String EXTRA_JS_NAME = "wap_js_name";

	private WapActPage mPage;

	public WapAct(RootActivity container) {
		super(container);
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
		super.onCreate(savedInstanceState);
		Intent intent = mContainer.getIntent();
		mPage = new WapActPage(mContainer, this);
		show(mPage);
		mPage.setTitle(intent.getStringExtra(EXTRA_TITLE));
		// the page dismisses the progress when it has loaded
		mPage.showProgress();
		mPage.loadData(intent.getStringExtra(EXTRA_URL), intent.getStringExtra(EXTRA_JS_CLASS), intent.getStringExtra(EXTRA_JS_NAME));
	}

	@Override
	public void goback() {
		mPage.goback("Y".equals(mInnerCall), "Y".equals(mIfReset));
	}

	@Override
	public void exit() {
		goback();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goback();
			return true;
		}
		return false;
	}
}
