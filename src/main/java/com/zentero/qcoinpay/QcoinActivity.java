package com.zentero.qcoinpay;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zentero.qcoinpay.common.BundleFlag;
import com.zentero.qcoinpay.main.BlankAct;
import com.zentero.qcoinpay.user.UserInfo;

/**
 * The pay SDK's host activity: shows the Act named by the "pagetype" extra.
 */
public class QcoinActivity extends RootActivity {

	private ActView mAct;

	public static Intent getIntent(Context context, Class<?> actClass) {
		return new Intent(context, QcoinActivity.class).putExtra(BundleFlag.PAGETYPE, actClass.getName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent.hasExtra(BundleFlag.QID)) {
			UserInfo.qid = intent.getStringExtra(BundleFlag.QID);
			UserInfo.qCookie = intent.getStringExtra(BundleFlag.QCOOKIE);
			UserInfo.tCookie = intent.getStringExtra(BundleFlag.TCOOKIE);
		}
		String pagetype = pagetype();
		try {
			mAct = (ActView) Class.forName(pagetype).getConstructor(RootActivity.class).newInstance(this);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("pagetype " + pagetype, e);
		}
		mAct.onCreate(savedInstanceState);
	}

	@Override
	protected int getStartTag() {
		// BlankAct starts the set/reset flow, which its pages close with killFromStartTag(BLANK_PAGE).
		return BlankAct.class.getName().equals(pagetype()) ? ActivityTag.BLANK_PAGE : 0;
	}

	/** The Act's class name; a caller may give the simple name of an Act in package main. */
	private String pagetype() {
		String pagetype = getIntent().getStringExtra(BundleFlag.PAGETYPE);
		return pagetype.indexOf('.') < 0 ? BlankAct.class.getPackage().getName() + "." + pagetype : pagetype;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAct.onResume();
	}

	@Override
	protected void onPause() {
		mAct.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mAct.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mAct.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mAct.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}
}
