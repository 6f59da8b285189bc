package com.zentero.qcoinpay.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.RootActivity;

/**
 * Named by BlankAct as the next page of the mobile-password flow. Its page and controller are
 * still to be written (issue 7); until then it shows nothing.
 */
public class BindMobileSmsAct implements ActView {

	public BindMobileSmsAct(RootActivity container) {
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
