/*
 * Filters clicks by SystemClock.uptimeMillis, which does not jump when the wall clock is changed.
 */
package com.zentero.framework.ui;

import android.os.SystemClock;
import android.view.View;

/**
 * 防连点的点击监听：距上一次有效点击不足 MIN_CLICK_INTERVAL 毫秒的点击被丢弃，
 * 一轮中的第一次点击总是有效。子类实现 onSingleClick。
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
	private static final long MIN_CLICK_INTERVAL = 500;
	/**
	 * Starting at -500 lets the first click pass even when uptime is under 500 ms, since now minus
	 * -500 is at least 500.
	 */
	private long mLastClickTime = -MIN_CLICK_INTERVAL;

	@Override
	public final void onClick(View v) {
		long now = SystemClock.uptimeMillis();
		if (now - mLastClickTime < MIN_CLICK_INTERVAL) {
			return;
		}
		// Dropped clicks do not move the time, so taps every 300 ms pass at 0, 600 and 1200.
		mLastClickTime = now;
		onSingleClick(v);
	}

	public abstract void onSingleClick(View v);
}
