/*
 * Page that asks for a mobile number to bind. initContentView creates an outer ScrollView holding
 * mMiddleLayout and then calls configChanged, which maps the device orientation to a direction
 * string and rebuilds the body only when that direction changes. The portrait and landscape
 * builders create the same title, number field, hint and next button once, then reattach them with
 * orientation-specific sizes, margins and padding, so the typed number is kept across direction
 * changes. The next button is enabled only through the field's max-count callbacks, and clicking
 * it passes the trimmed number to the controller's checkAccountExist.
 */
package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentero.framework.LogUtil;
import com.zentero.framework.ui.OnSingleClickListener;
import com.zentero.qcoinpay.DefaultViewPage;
import com.zentero.qcoinpay.common.OutRes;
import com.zentero.qcoinpay.controller.BindMobileClickController;
import com.zentero.qcoinpay.payview.customview.CustomEditText;
import com.zentero.qcoinpay.payview.customview.CustomNewTitleBar;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.utils.PPUtils;
import com.zentero.qcoinpay.utils.ToastUtil;

public class BindMobileActPage extends DefaultViewPage {

	private static final String TAG = "BindMobileActPage";
	private BindMobileClickController mController;
	private TextView mName;
	private TextView mNext;
	private TextView mHint;
	private RelativeLayout mBodyLayout;
	private RelativeLayout mMiddleLayout;
	private CustomEditText mMobile;
	private ScrollView mOutScrollView;

	public BindMobileActPage(Activity mContext,
			BindMobileClickController mController) {
		super(mContext);
		this.mController = mController;
		init();
	}

	/**
	 * Leaving the SDK is handed entirely to the controller.
	 */
	@Override
	protected void handleExitSDK() {
		mController.handleExitSDK();
	}

	@Override
	public void initContentView(RelativeLayout layout,
			Configuration mNewConfiguration) {
		mOutScrollView = new ScrollView(mContext);
		layout.addView(mOutScrollView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		mMiddleLayout = new RelativeLayout(mContext);
		mOutScrollView.addView(mMiddleLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// mMiddleLayout must already exist here, because configChanged ends in
		// updateViewByDirection, which clears and refills it.
		this.configChanged(mNewConfiguration);
	}

	/**
	 * Surrounding whitespace is trimmed, so " 12345678901 " is sent as "12345678901".
	 */
	private String getMobile() {
		return mMobile.getText().toString().trim();
	}

	/**
	 * Builds a title bar whose custom element is a left back button 52 dp wide and 30 dp high; the
	 * third constructor argument is null.
	 */
	@Override
	protected CustomTitlebar initTileBar() {
		LogUtil.w(TAG, "enter initTileBar.");

		TextView bt = new TextView(mContext);
		loadResource.loadViewBackgroundDrawable(bt, -1073741785,
				-1073741784, -1073741785);
		bt.setTextColor(Color.WHITE);
		bt.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				ToastUtil.parseSize(mContext, 14));
		bt.setGravity(Gravity.CENTER);
		bt.setId(PPUtils.getNextId());
		bt.setText(OutRes.getString(OutRes.string.goback));
		bt.setLayoutParams(new RelativeLayout.LayoutParams(
				ToastUtil.dip2px(mContext, 52), ToastUtil.dip2px(mContext,
						30)));

		CustomNewTitleBar bar = new CustomNewTitleBar(mContext, bt, null);
		bar.setId(PPUtils.getNextId());
		bar.setLeftClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				PPUtils.hideInputNotAlways(mContext);
				mController.exit();
			}
		});

		return bar;
	}

	@Override
	public void configChanged(Configuration newConfiguration) {
		if (newConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			updateViewByDirection("IS_PORT");
		} else if (newConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			updateViewByDirection("IS_LAND");
		} else {
			// Orientations other than portrait and landscape, such as ORIENTATION_UNDEFINED, get
			// the portrait layout.
			updateViewByDirection("IS_PORT");
		}
	}

	private void updateViewByDirection(String direction) {
		// Only the two known strings are accepted; any other value is logged and the current
		// layout is kept.
		if ("IS_PORT".equals(direction)
				|| "IS_LAND".equals(direction)) {
			// The rebuild is skipped when the direction has not changed, for example after a
			// configuration change that keeps portrait.
			if (!direction.equals(mCurDirection)) {
				mCurDirection = direction;

				// This detaches mBodyLayout so that the builder can add it again; addView would
				// throw IllegalStateException for a view that still had a parent.
				mMiddleLayout.removeAllViews();
				if ("IS_PORT".equals(mCurDirection)) {
					processPortUI();
				} else {
					processLandUI();
				}
			}
		} else {
			LogUtil.e(TAG, "illegal param for updateViewByDirection!");
		}
	}

	private void processPortUI() {

		// The body and its children are created once with placeholder
		// RelativeLayout.LayoutParams(0, 0), so getLayoutParams() below returns that type to cast
		// and fill. Width and height are reassigned on every pass, which overwrites the values set
		// for the other orientation.
		if (mBodyLayout == null) {
			mBodyLayout = new RelativeLayout(mContext);
			mBodyLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}

		// The reused children are cleared from the body before this pass adds them back in order.
		mBodyLayout.removeAllViews();
		int topPadding = PPUtils.dip2px(mContext, 15);
		int leftPadding = PPUtils.dip2px(mContext, 15);
		mBodyLayout.setPadding(leftPadding, topPadding, leftPadding,
				topPadding);

		
		RelativeLayout.LayoutParams bodyLayoutParams = (RelativeLayout.LayoutParams) mBodyLayout
				.getLayoutParams();
		// The portrait body is 360 dp wide with 15 dp padding on every side and is centred
		// horizontally.
		bodyLayoutParams.width = PPUtils.dip2px(mContext, 360);
		bodyLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		bodyLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);

		mMiddleLayout.addView(mBodyLayout, bodyLayoutParams);

		if (mName == null) {
			mName = new TextView(mContext);
			mName.setGravity(Gravity.CENTER);
			mName.setTextColor(Color.BLACK);
			mName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mName.setText(OutRes.getString(OutRes.string.bind_mobile));
			mName.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}

		RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) mName.getLayoutParams();
		nameParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		nameParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		nameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		mBodyLayout.addView(mName, nameParams);
		
		if (mMobile == null) {
			mMobile = new CustomEditText(mContext);
			// With a max count of 11, the callbacks below switch the next button: fisrtMeetMax
			// enables it and fisrtnotMeetMax disables it. Both go through updateBtnState, which
			// dereferences mNext, so they rely on mNext, which is built further down.
			mMobile.setMaxCount(11);
			mMobile.setCountNumCallback(new CustomEditText.countnumCallback() {
				@Override
				public void fisrtnotMeetMax() {
					updateBtnState(false);
				}

				@Override
				public void fisrtMeetMax() {
					updateBtnState(true);
				}
			});
			// TYPE_CLASS_NUMBER brings up a numeric keyboard for the number entry.
			mMobile.setInputType(InputType.TYPE_CLASS_NUMBER);
			mMobile.setId(PPUtils.getNextId());
			mMobile.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		    mMobile.setTextColor(Color.BLACK);
			mMobile.setHintTextColor(Color.LTGRAY);
			mMobile.setHint(OutRes.getString(OutRes.string.enter_mobile_hint));
			mMobile.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}

		RelativeLayout.LayoutParams mobileParams = (RelativeLayout.LayoutParams) mMobile.getLayoutParams();
		mobileParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		mobileParams.height = PPUtils.dip2px(mContext, 45);
		// In portrait the field is placed by a 60 dp top margin from the body's top, not relative
		// to mName.
		mobileParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		mobileParams.topMargin = PPUtils.dip2px(mContext, 60);
		mBodyLayout.addView(mMobile, mobileParams);
		
		
		if (mHint == null) {
			mHint = new TextView(mContext);
			mHint.setId(PPUtils.getNextId());
			mHint.setTextColor(0xFF999999);
			mHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mHint.setText(OutRes.getString(OutRes.string.bind_mobile_hint1));
			mHint.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}

		RelativeLayout.LayoutParams hintParams = (RelativeLayout.LayoutParams) mHint.getLayoutParams();
		hintParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		hintParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		// The hint and the next button chain downward by id: the hint sits below the field, and
		// the button sits below the hint.
		hintParams.addRule(RelativeLayout.BELOW, mMobile.getId());
		hintParams.topMargin = PPUtils.dip2px(mContext, 10);
		mBodyLayout.addView(mHint, hintParams);
		
		if (mNext == null) {
			mNext = new TextView(mContext);
			mNext.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					// Only the trimmed field text reaches the controller, and the click fires only
					// while updateBtnState has the button enabled.
					mController.checkAccountExist(getMobile());
				}

			});
			loadResource.loadViewBackgroundDrawable(mNext,
					-1073741736,
					-1073741735,
					-1073741767);

			// The button starts disabled with grey text and becomes clickable only once the field
			// callback enables it.
			updateBtnState(false);
			mNext.setId(PPUtils.getNextId());
			mNext.setGravity(Gravity.CENTER);
			mNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mNext.setTextColor(0xFF999999);
			mNext.setText(OutRes.getString(OutRes.string.next_step));
			mNext.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}

		RelativeLayout.LayoutParams nextParams = (RelativeLayout.LayoutParams) mNext.getLayoutParams();
		nextParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		nextParams.height =  PPUtils.dip2px(mContext, 45);
		nextParams.addRule(RelativeLayout.BELOW, mHint.getId());
		// The portrait gap above the button is 52 dp.
		nextParams.topMargin = PPUtils.dip2px(mContext, 52);
		mBodyLayout.addView(mNext, nextParams);
		
	}

	/**
	 * Uses the same views and order as processPortUI, but with a 330 dp body, no side padding, 15
	 * dp top and 30 dp bottom padding, the field placed below the title, and a 35 dp gap above the
	 * next button.
	 */
	private void processLandUI() {

		if (mBodyLayout == null) {
			mBodyLayout = new RelativeLayout(mContext);
			mBodyLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}

		mBodyLayout.removeAllViews();
		int topPadding = PPUtils.dip2px(mContext, 15);
		int bottomPadding = PPUtils.dip2px(mContext, 30);
		mBodyLayout.setPadding(0, topPadding, 0, bottomPadding);

		RelativeLayout.LayoutParams bodyLayoutParams = (RelativeLayout.LayoutParams) mBodyLayout.getLayoutParams();
		bodyLayoutParams.width =  PPUtils.dip2px(mContext, 330);
		bodyLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		bodyLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);

		mMiddleLayout.addView(mBodyLayout, bodyLayoutParams);

		if (mName == null) {
			mName = new TextView(mContext);
			// The id is needed here because in landscape the number field is placed BELOW mName.
			mName.setId(PPUtils.getNextId());
			mName.setGravity(Gravity.CENTER);
			mName.setTextColor(Color.BLACK);
			mName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mName.setText(OutRes.getString(OutRes.string.bind_mobile));
			mName.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}

		RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) mName.getLayoutParams();
		nameParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		nameParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		nameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		mBodyLayout.addView(mName, nameParams);

		if (mMobile == null) {
			mMobile = new CustomEditText(mContext);
			mMobile.setMaxCount(11);
			mMobile.setCountNumCallback(new CustomEditText.countnumCallback() {
				@Override
				public void fisrtnotMeetMax() {
					updateBtnState(false);
				}

				@Override
				public void fisrtMeetMax() {
					updateBtnState(true);
				}
			});
			mMobile.setInputType(InputType.TYPE_CLASS_NUMBER);
			mMobile.setId(PPUtils.getNextId());
			mMobile.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		    mMobile.setTextColor(Color.BLACK);
			mMobile.setHintTextColor(Color.LTGRAY);
			mMobile.setHint(OutRes.getString(OutRes.string.enter_mobile_hint));
			mMobile.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}

		RelativeLayout.LayoutParams mobileParams = (RelativeLayout.LayoutParams) mMobile.getLayoutParams();
		mobileParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		mobileParams.height = PPUtils.dip2px(mContext, 45);
		mobileParams.addRule(RelativeLayout.BELOW, mName.getId());
		mobileParams.topMargin = PPUtils.dip2px(mContext, 60);
		mBodyLayout.addView(mMobile, mobileParams);

		if (mHint == null) {
			mHint = new TextView(mContext);
			mHint.setId(PPUtils.getNextId());
			mHint.setTextColor(0xFF999999);
			mHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mHint.setText(OutRes.getString(OutRes.string.bind_mobile_hint1));
			mHint.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}

		RelativeLayout.LayoutParams hintParams = (RelativeLayout.LayoutParams) mHint.getLayoutParams();
		hintParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		hintParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		hintParams.addRule(RelativeLayout.BELOW, mMobile.getId());
		hintParams.topMargin = PPUtils.dip2px(mContext, 10);
		mBodyLayout.addView(mHint, hintParams);

		if (mNext == null) {
			mNext = new TextView(mContext);
			mNext.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					mController.checkAccountExist(getMobile());
				}

			});
			loadResource.loadViewBackgroundDrawable(mNext,
					-1073741736,
					-1073741735,
					-1073741767);

			updateBtnState(false);
			mNext.setId(PPUtils.getNextId());
			mNext.setGravity(Gravity.CENTER);
			mNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mNext.setTextColor(0xFF999999);
			mNext.setText(OutRes.getString(OutRes.string.next_step));
			mNext.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}

		RelativeLayout.LayoutParams nextParams = (RelativeLayout.LayoutParams) mNext.getLayoutParams();
		nextParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		nextParams.height = PPUtils.dip2px(mContext, 45);
		nextParams.addRule(RelativeLayout.BELOW, mHint.getId());
		nextParams.topMargin = PPUtils.dip2px(mContext, 35);
		mBodyLayout.addView(mNext, nextParams);

	}

	/**
	 * A disabled view does not deliver clicks, so checkAccountExist is reached only while this is
	 * true. The text turns white when the button is enabled and grey (0xFF999999) when it is not.
	 */
	public void updateBtnState(boolean canClick) {
		if (canClick) {
			mNext.setEnabled(true);
			mNext.setTextColor(Color.WHITE);
		} else {
			mNext.setEnabled(false);
			mNext.setTextColor(0xFF999999);
		}
	}

}
