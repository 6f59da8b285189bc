/*
 * Builds a white page with a centred column holding a state line and two buttons, under a title
 * bar whose left button calls the controller's exit. Taps on the buttons go to
 * MimaManClickController through closeMobilePwdQuery and gotoSetMobilePwd. The controller reports
 * the password state back through showPwdState, which switches the state text, the close button's
 * visibility and the set button's label. showPwdState uses views that initContentView assigns, so
 * it relies on the content having been built first.
 */
package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.framework.ui.OnSingleClickListener;
import com.zentero.qcoinpay.DefaultViewPage;
import com.zentero.qcoinpay.common.OutRes;
import com.zentero.qcoinpay.controller.MimaManClickController;
import com.zentero.qcoinpay.payview.customview.CustomNewTitleBar;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.utils.PPUtils;
import com.zentero.qcoinpay.utils.ToastUtil;

/**
 * Page that manages the mobile password: its state, and the actions to close it or set it anew.
 * The password itself is entered in the controller's CustomMobilePwdDialog.
 */
public class MimaManActPage extends DefaultViewPage {

	/** States of the password dialog; noDefine is only its start value. */
	public static enum MobilePwdOverlayState {
		noDefine, enterPwd, canRetry, noRetry
	}

	/**
	 * Receives every action from this page: the back tap, the two buttons and handleExitSDK.
	 */
	private MimaManClickController mController;
	private TextView mState;
	private TextView mClose;
	private TextView mSet;

	public MimaManActPage(Activity context, MimaManClickController controller) {
		super(context);
		mController = controller;
		init();
	}

	@Override
	protected void handleExitSDK() {
		mController.handleExitSDK();
	}

	@Override
	protected CustomTitlebar initTileBar() {
		// The back button is 52x30 dp with its text size in dip units, and it takes its background
		// from three LoadResource drawable keys.
		TextView bt = new TextView(mContext);
		loadResource.loadViewBackgroundDrawable(bt, -1073741785, -1073741784, -1073741785);
		bt.setTextColor(Color.WHITE);
		bt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ToastUtil.parseSize(mContext, 14));
		bt.setGravity(Gravity.CENTER);
		// Ids from PPUtils.getNextId give the button and the bar distinct ids.
		bt.setId(PPUtils.getNextId());
		bt.setText(OutRes.getString(OutRes.string.goback));
		bt.setLayoutParams(new RelativeLayout.LayoutParams(ToastUtil.dip2px(mContext, 52), ToastUtil.dip2px(mContext, 30)));

		// A null right view leaves the bar with only the back button.
		CustomNewTitleBar bar = new CustomNewTitleBar(mContext, bt, null);
		bar.setId(PPUtils.getNextId());
		bar.setTitle(OutRes.getString(OutRes.string.mobile_pwd));
		bar.setLeftClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				// The back tap goes to exit(), while handleExitSDK forwards to the controller's
				// handleExitSDK; these are two separate paths.
				mController.exit();
			}
		});
		return bar;
	}

	@Override
	public void initContentView(RelativeLayout layout, Configuration config) {
		// One column that fits both orientations, so rotation needs no rebuild.
		layout.setBackgroundColor(Color.WHITE);
		LinearLayout body = new LinearLayout(mContext);
		body.setOrientation(LinearLayout.VERTICAL);
		int padding = PPUtils.dip2px(mContext, 15);
		body.setPadding(padding, padding, padding, padding);
		// The column is 360 dp wide, its height wraps its children, and it is centred
		// horizontally, with 15 dp padding on each side.
		RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(PPUtils.dip2px(mContext, 360),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		bodyParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		layout.addView(body, bodyParams);

		mState = new TextView(mContext);
		mState.setGravity(Gravity.CENTER);
		mState.setTextColor(Color.BLACK);
		mState.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		body.addView(mState, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// Each listener only forwards the tap to the controller; the page changes nothing itself
		// and waits for showPwdState.
		mClose = addButton(body, OutRes.getString(OutRes.string.mima_man_close));
		mClose.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				mController.closeMobilePwdQuery();
			}
		});
		mSet = addButton(body, OutRes.getString(OutRes.string.set_mobile_pwd));
		mSet.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				mController.gotoSetMobilePwd();
			}
		});
		// The close button starts hidden and appears only when showPwdState(true) is called.
		mClose.setVisibility(View.GONE);
	}

	/**
	 * Appends a full-width, 45 dp button with a 30 dp top margin below the previous child, and
	 * returns it so the caller can attach its listener.
	 */
	private TextView addButton(LinearLayout body, String text) {
		TextView button = new TextView(mContext);
		loadResource.loadViewBackgroundDrawable(button, -1073741736, -1073741735, -1073741767);
		button.setGravity(Gravity.CENTER);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		button.setTextColor(Color.WHITE);
		button.setText(text);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				PPUtils.dip2px(mContext, 45));
		params.topMargin = PPUtils.dip2px(mContext, 30);
		body.addView(button, params);
		return button;
	}

	/** Shows whether a mobile password is set; only a set one can be closed or set anew. */
	public void showPwdState(boolean hasPwd) {
		// For example, showPwdState(true) shows the "on" text, makes close visible and relabels
		// set as "set anew". showPwdState(false) shows "off", hides close and restores the initial
		// "set mobile password" label.
		mState.setText(OutRes.getString(hasPwd ? OutRes.string.mima_man_state_on : OutRes.string.mima_man_state_off));
		mClose.setVisibility(hasPwd ? View.VISIBLE : View.GONE);
		mSet.setText(OutRes.getString(hasPwd ? OutRes.string.mima_man_set_anew : OutRes.string.set_mobile_pwd));
	}

	/**
	 * Left empty: the views built in initContentView stay as they are across configuration
	 * changes.
	 */
	@Override
	public void configChanged(Configuration newConfig) {
	}
}
