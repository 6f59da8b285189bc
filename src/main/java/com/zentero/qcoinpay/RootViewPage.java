/*
 * Builds and switches the layers of one payment screen inside a single FrameLayout. From bottom to
 * top they are the subclass content, a cover overlay and a progress overlay. A replacement "new
 * window" or a result page can also be shown. A subclass must call init() before any show, dismiss
 * or is method, since those use the views it creates; the content itself comes from initView.
 * State lives only in which views are attached and visible.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zentero.framework.LogUtil;
import com.zentero.qcoinpay.common.OutRes;
import com.zentero.qcoinpay.imageutils.LoadResource;
import com.zentero.qcoinpay.payview.customview.ProgressLayout;
import com.zentero.qcoinpay.payview.page.ResultPage;

public abstract class RootViewPage {
	public static final String IS_PORT = "IS_PORT";
	public static final String IS_LAND = "IS_LAND";
	private static final String TAG = "rootViewPage";
	protected Activity mContext;
	protected LoadResource loadResource;

	/**
	 * 主页面
	 */
	private FrameLayout flayout_main;
	/**
	 * 内容页面
	 */
	private RelativeLayout rlayout_content;
	/**
	 * 覆盖页面
	 */
	private RelativeLayout coverPage;

	/**
	 * 进度页面
	 */
	private ProgressLayout progressLayout;

	/**
	 * 结果页面
	 */
	private ResultPage resultPage;

	/**
	 * 新窗口
	 */
	private View mNewWindow;

	/**
	 * No views exist yet; getView returns null until init() runs.
	 */
	public RootViewPage(Activity context) {
		mContext = context;
	}

	public void dismissCoverPage() {
		if (null != coverPage) {
			coverPage.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the replacement view and brings the content layer back. Nothing happens if
	 * showNewWindow was never called.
	 */
	public void dismissNewWindow() {
		if (null != mNewWindow) {
			mNewWindow.setVisibility(View.GONE);
			rlayout_content.setVisibility(View.VISIBLE);
		}
	}

	public void dismissProgress() {
		progressLayout.setVisibility(View.GONE);
	}

	public FrameLayout getView() {
		return flayout_main;
	}

	/**
	 * The order of addView sets the drawing order: content lowest, then cover, then progress on
	 * top. initView runs last, after every layer exists.
	 */
	protected final void init() {
		loadResource = LoadResource.getInstance(mContext);
		flayout_main = new FrameLayout(mContext);

		rlayout_content = new RelativeLayout(mContext);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		flayout_main.addView(rlayout_content, params);

		coverPage = new RelativeLayout(mContext);
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		flayout_main.addView(coverPage, params);
		coverPage.setVisibility(View.GONE);

		progressLayout = new ProgressLayout(mContext);
		progressLayout.setContent(OutRes.getString(OutRes.string.process_loading));
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		flayout_main.addView(progressLayout, params);
		progressLayout.setVisibility(View.GONE);

		initView(rlayout_content);
	}

	protected abstract void initView(RelativeLayout rlayout_content);

	public boolean isProcessing() {
		if (progressLayout.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}

	public boolean isResultPageShown() {
		// isShown is true only if the result view and all its ancestors are visible and attached
		// to a window.
		if (null != resultPage && resultPage.getView().isShown()) {
			return true;
		}
		return false;
	}

	public boolean isShowCovering() {
		if (coverPage.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}

	/**
	 * Both modes dim the screen and consume every touch on the overlay. With isTouch true the
	 * overlay stays until dismissCoverPage is called. With false, lifting a finger on the overlay
	 * itself closes it.
	 */
	public void showCoverPage(View coverView, boolean isTouch) {
		if (isTouch) {
			coverPage.setBackgroundColor(0x88000000);
			coverPage.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					LogUtil.d(TAG, "I catch it");
					return true;
				}
			});
		} else {
			coverPage.setBackgroundColor(0x88000000);
			coverPage.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						LogUtil.d(TAG, "not catch it -- ACTION_UP");
						dismissCoverPage();
					}
					return true;
				}
			});
		}
		// Without layout params, the view gets three quarters of the shorter side, centered. For
		// 1080x1920 that is 1080*3/4 = 810 px wide. Before the first layout both sizes are 0, so
		// the width becomes 0.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
		if (null == params) {
			int width = flayout_main.getWidth();
			int height = flayout_main.getHeight();
			int minWH = width > height ? height : width;
			int len = minWH * 3 / 4;
			params = new RelativeLayout.LayoutParams(len, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		}
		// Only one cover view is shown at a time; the previous one is removed.
		coverPage.removeAllViews();
		coverPage.addView(coverView, params);
		coverPage.setVisibility(View.VISIBLE);
	}

	/**
	 * The view is added above the existing children, so it also covers the cover and progress
	 * layers. Calling it again with a different view replaces the old one; calling it with the
	 * same view only shows it again.
	 */
	public void showNewWindow(View view) {
		if (null == mNewWindow) {
			flayout_main.addView(view);
			mNewWindow = view;
		} else if (view != mNewWindow) {
			flayout_main.removeView(mNewWindow);
			flayout_main.addView(view);
			mNewWindow = view;
		}
		rlayout_content.setVisibility(View.GONE);
		mNewWindow.setVisibility(View.VISIBLE);

	}

	public void showProgress() {
		// Consuming touches blocks input to the layers below while loading. bringToFront keeps the
		// progress layer above a new window added later.
		progressLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogUtil.w(TAG, "click progressLayout.");
				return true;
			}
		});
		progressLayout.setClickable(true);
		progressLayout.setEnabled(true);
		progressLayout.bringToFront();
		progressLayout.setVisibility(View.VISIBLE);
	}

	public void showProgress(String loadingInfo) {
		// A null or empty text keeps the previous message, initially the loading string set in
		// init.
		if (!TextUtils.isEmpty(loadingInfo)) {
			progressLayout.setContent(loadingInfo);
		}
		progressLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogUtil.w(TAG, "click progressLayout.");
				return true;
			}
		});
		progressLayout.setClickable(true);
		progressLayout.setEnabled(true);
		progressLayout.bringToFront();
		progressLayout.setVisibility(View.VISIBLE);
	}

	public void showResultPage(String orderId) {
		// The ResultPage is created once and reused on later calls.
		if (null == resultPage) {
			resultPage = new ResultPage(mContext);
		}
		LogUtil.w(TAG, "enter showResultPage.");
		resultPage.setPayMode(orderId, false);
		// Every other layer is detached, leaving only the result view in the root layout.
		flayout_main.removeAllViews();
		flayout_main.addView(resultPage.getView());
	}
}
