/*
 * Builds a result screen with a logo, a success hint and a back button inside a scroll view, with
 * one layout for portrait and another for landscape. initContentView creates the scroll view and
 * the middle layout, then hands the current configuration to configChanged. configChanged maps the
 * orientation to a direction string, and updateViewByDirection rebuilds the body only when that
 * direction changes. The child views are created once, on first build, and later rebuilds reuse
 * them and only rewrite their layout params. The back button and the title-bar back button both
 * end in mController.exit().
 */
package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zentero.framework.LogUtil;
import com.zentero.framework.ui.OnSingleClickListener;
import com.zentero.qcoinpay.DefaultViewPage;
import com.zentero.qcoinpay.common.OutRes;
import com.zentero.qcoinpay.controller.MimaSetResultClickController;
import com.zentero.qcoinpay.payview.customview.CustomNewTitleBar;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.utils.PPUtils;
import com.zentero.qcoinpay.utils.ToastUtil;

public class MimaSetResultPage extends DefaultViewPage {

	private static final String TAG = "MimaSetResultPage";
	/**
	 * Receives every exit request from this page, both the SDK-exit hook and the two back buttons.
	 */
	MimaSetResultClickController mController;
	private ImageView mLogo;
	private TextView mHint,mBack;
	private RelativeLayout mBodyLayout,mMiddleLayout;
	private CustomScrollView mOutScrollView;
	
	/**
	 * The controller is assigned before init() runs, so anything reached from init() can already
	 * use it.
	 */
	public MimaSetResultPage(Activity context,MimaSetResultClickController controller) {
		super(context);
		this.mController = controller;
		init();
	}

	@Override
	protected void handleExitSDK() {
		mController.handleExitSDK();
	}
	
	/**
	 * Landscape layout: the body fills the middle layout with no padding, and uses a 75dp logo and
	 * a fixed 330dp back button.
	 */
	private void processLandUI(){
		
		if(mBodyLayout == null){
			mBodyLayout = new RelativeLayout(mContext);
			mBodyLayout.setLayoutParams(new LayoutParams(0, 0));
		}

		// The logo, hint and back views may still be attached from an earlier build. They are
		// detached here because adding a view that already has a parent throws.
		mBodyLayout.removeAllViews();
		mBodyLayout.setPadding(0, 0, 0, 0);
		
		// The params object is either the one set when the view was created or the one stored by
		// the last addView, so the cast holds. Width, height and rules are rewritten in place on
		// each rebuild.
		LayoutParams lp_body = (LayoutParams) mBodyLayout.getLayoutParams();
		lp_body.width = LayoutParams.MATCH_PARENT;
		lp_body.height = LayoutParams.MATCH_PARENT;
		lp_body.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		// updateViewByDirection clears mMiddleLayout before calling this, so the body is never
		// added twice.
		mMiddleLayout.addView(mBodyLayout, lp_body);
		/**
		 * 标志
		 */
		if(mLogo == null){
			mLogo = new ImageView(mContext);
			mLogo.setId(PPUtils.getNextId());
			mLogo.setBackgroundDrawable(loadResource.getResourceDrawable(1073741917));
			mLogo.setScaleType(ScaleType.FIT_XY);
			mLogo.setLayoutParams(new LayoutParams(0, 0));
		}
		
		// A null check created the logo only on first use, so the id from PPUtils.getNextId()
		// stays stable and the later BELOW rules can refer to it.
		LayoutParams lp_logo = (LayoutParams) mLogo.getLayoutParams();
		lp_logo.width = PPUtils.dip2px(mContext,75);
		lp_logo.height = PPUtils.dip2px(mContext,75);
		
		lp_logo.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
		lp_logo.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		lp_logo.topMargin = PPUtils.dip2px(mContext, 45);
		mBodyLayout.addView(mLogo,lp_logo);
		/**
		 * 提示文字
		 */
		if(mHint == null){
			mHint = new TextView(mContext);
			mHint.setId(PPUtils.getNextId());
			mHint.setGravity(Gravity.CENTER);
			mHint.setTextColor(Color.BLACK);
			mHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			// The hint text is read once, when the view is created. A rebuild does not reload it.
			mHint.setText(OutRes.getString(OutRes.string.set_mobile_pwd_succ));
			mHint.setLayoutParams(new LayoutParams(0, 0));
		}
		
		LayoutParams lp_hint = (LayoutParams) mHint.getLayoutParams();
		lp_hint.width = LayoutParams.MATCH_PARENT;
		lp_hint.height = LayoutParams.WRAP_CONTENT;
		
		lp_hint.addRule(RelativeLayout.BELOW,mLogo.getId());
		lp_hint.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		lp_hint.topMargin = PPUtils.dip2px(mContext, 10);
		mBodyLayout.addView(mHint,lp_hint);
		/**
		 * 返回
		 */
		if(mBack == null){
			mBack = new TextView(mContext);
			// The single-click listener is attached only when the button is created. Reusing the
			// button keeps that one listener.
			mBack.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					mController.exit();
				}
			});
			loadResource.loadViewBackgroundDrawable(mBack, -1073741736,-1073741735,-1073741736);
			mBack.setId(PPUtils.getNextId());
			mBack.setGravity(Gravity.CENTER);
			mBack.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mBack.setTextColor(Color.WHITE);
			mBack.setText(OutRes.getString(OutRes.string.goback));
			mBack.setLayoutParams(new LayoutParams(0, 0));
		}
		
		LayoutParams lp_back = (LayoutParams) mBack.getLayoutParams();
		lp_back.width = PPUtils.dip2px(mContext, 330);
		lp_back.height = PPUtils.dip2px(mContext, 45);
		
		// The hint is placed BELOW the logo and the button BELOW the hint, so the three views
		// stack vertically by their ids.
		lp_back.addRule(RelativeLayout.BELOW,mHint.getId());
		lp_back.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		lp_back.topMargin = PPUtils.dip2px(mContext, 47);
		mBodyLayout.addView(mBack,lp_back);
	}
	
	/**
	 * Portrait layout: the body is a 360dp column centred horizontally and padded inside, with a
	 * 100dp logo and a full-width back button far below the hint.
	 */
	private void processPortUI(){
		
		if(mBodyLayout == null){
			mBodyLayout = new RelativeLayout(mContext);
			mBodyLayout.setLayoutParams(new LayoutParams(0, 0));
		}

		mBodyLayout.removeAllViews();
		// The padding is converted from dp to pixels. On a density-2 screen that gives 214px of
		// top padding and 30px on each side.
		int topMargin = PPUtils.dip2px(mContext, 107);
		int leftMargin = PPUtils.dip2px(mContext, 15);
		mBodyLayout.setPadding(leftMargin, topMargin,leftMargin, 0);
		
		LayoutParams lp_body = (LayoutParams) mBodyLayout.getLayoutParams();
		lp_body.width = PPUtils.dip2px(mContext, 360);
		lp_body.height = LayoutParams.MATCH_PARENT;
		lp_body.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		mMiddleLayout.addView(mBodyLayout, lp_body);
		/**
		 * 标志
		 */
		if(mLogo == null){
			mLogo = new ImageView(mContext);
			mLogo.setId(PPUtils.getNextId());
			mLogo.setBackgroundDrawable(loadResource.getResourceDrawable(1073741917));
			mLogo.setScaleType(ScaleType.FIT_XY);
			mLogo.setLayoutParams(new LayoutParams(0, 0));
		}
		
		LayoutParams lp_logo = (LayoutParams) mLogo.getLayoutParams();
		lp_logo.width = PPUtils.dip2px(mContext,100);
		lp_logo.height = PPUtils.dip2px(mContext,100);
		
		lp_logo.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
		lp_logo.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		// The topMargin is reset to 0 here because the params object may still hold the 45dp
		// margin set by the landscape build.
		lp_logo.topMargin = 0;
		mBodyLayout.addView(mLogo,lp_logo);
		/**
		 * 提示文字
		 */
		if(mHint == null){
			mHint = new TextView(mContext);
			mHint.setId(PPUtils.getNextId());
			mHint.setGravity(Gravity.CENTER);
			mHint.setTextColor(Color.BLACK);
			mHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mHint.setText(OutRes.getString(OutRes.string.set_mobile_pwd_succ));
			mHint.setLayoutParams(new LayoutParams(0, 0));
		}
		
		LayoutParams lp_hint = (LayoutParams) mHint.getLayoutParams();
		lp_hint.width = LayoutParams.MATCH_PARENT;
		lp_hint.height = LayoutParams.WRAP_CONTENT;
		
		lp_hint.addRule(RelativeLayout.BELOW,mLogo.getId());
		lp_hint.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		lp_hint.topMargin = PPUtils.dip2px(mContext, 21);
		mBodyLayout.addView(mHint,lp_hint);
		/**
		 * 返回
		 */
		if(mBack == null){
			mBack = new TextView(mContext);
			mBack.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					mController.exit();
				}
			});
			loadResource.loadViewBackgroundDrawable(mBack, -1073741736,-1073741735,-1073741736);
			mBack.setId(PPUtils.getNextId());
			mBack.setGravity(Gravity.CENTER);
			mBack.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mBack.setTextColor(Color.WHITE);
			mBack.setText(OutRes.getString(OutRes.string.goback));
			mBack.setLayoutParams(new LayoutParams(0, 0));
		}
		
		LayoutParams lp_back = (LayoutParams) mBack.getLayoutParams();
		lp_back.width = LayoutParams.MATCH_PARENT;
		lp_back.height = PPUtils.dip2px(mContext, 45);
		
		lp_back.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		lp_back.addRule(RelativeLayout.BELOW,mHint.getId());
		// This large margin pushes the button toward the bottom of the column. On short screens it
		// can end up below the visible area, which scrollToTop offsets.
		lp_back.topMargin = PPUtils.dip2px(mContext, 200);
		mBodyLayout.addView(mBack,lp_back);
	}
	
	/**
	 * Only "IS_PORT" and "IS_LAND" are accepted, and anything else is only logged. mCurDirection
	 * comes from the superclass, and a repeat of the same direction skips the rebuild.
	 */
	private void updateViewByDirection(String direction){
		if("IS_PORT".equals(direction) || "IS_LAND".equals(direction)){
			if(!direction.equals(this.mCurDirection)){
				this.mCurDirection = direction;
				// Clearing the middle layout detaches mBodyLayout, so the process method can add
				// it again.
				mMiddleLayout.removeAllViews();
				if("IS_PORT".equals(this.mCurDirection)){
					processPortUI();
				}else{
					processLandUI();
				}
			}
		}else{
			LogUtil.e(TAG, "illegal param for updateViewByDirection!");
		}
	}
	
	@Override
	public void configChanged(Configuration newConfig) {
		// Any orientation other than landscape, including an undefined one, gets the portrait
		// layout.
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			updateViewByDirection("IS_PORT");
		}else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			updateViewByDirection("IS_LAND");
		}else{
			updateViewByDirection("IS_PORT");
		}
	}
	
	@Override
	public void initContentView(RelativeLayout contentView,Configuration newConfig) {
		// The scroll view and the middle layout are created anew on each call. mMiddleLayout must
		// exist before configChanged, because both process methods add to it.
		mOutScrollView = new CustomScrollView(mContext);
		contentView.addView(mOutScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mMiddleLayout = new RelativeLayout(mContext);
		mOutScrollView.addView(mMiddleLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		configChanged(newConfig);
	}

	@Override
	protected CustomTitlebar initTileBar() {
		LogUtil.w(TAG, "enter initTileBar.");
		TextView backBtn = new TextView(mContext);
		// The title-bar button is built on every call and is not kept in a field.
		loadResource.loadViewBackgroundDrawable(backBtn, -1073741785, -1073741784, -1073741785);
		backBtn.setTextColor(Color.WHITE);
		backBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ToastUtil.parseSize(mContext, 14));
		backBtn.setGravity(Gravity.CENTER);
		backBtn.setId(PPUtils.getNextId());
		backBtn.setText(OutRes.getString(OutRes.string.goback));
		backBtn.setLayoutParams(new LayoutParams(ToastUtil.dip2px(mContext,52),ToastUtil.dip2px(mContext,30)));

		CustomNewTitleBar titleBar = new CustomNewTitleBar(mContext, backBtn,null);
		titleBar.setId(PPUtils.getNextId());
		titleBar.setLeftClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				// The soft keyboard is hidden before exiting.
				PPUtils.hideInputNotAlways(mContext);
				mController.exit();
			}
		});
		return titleBar;
	}
	
	public void scrollToTop(){
		// Gives the usable screen height in pixels, which is the display height minus the status
		// bar.
		int heightPixels = mContext.getResources().getDisplayMetrics().heightPixels-PPUtils.getStatusBarHeight(mContext);
		int up = PPUtils.dip2px(mContext, 45);
		// up is how far the back button, plus its own height and 45dp more, reaches past the
		// usable height. With 90px for 45dp, bottom 1800, height 90 and 1870 usable, up =
		// 90+1800+90-1870 = 110, so the view scrolls 110px. With bottom 1500, up is -190 and
		// nothing scrolls. mBack must exist, meaning a layout has been built, or this throws.
		up = up + mBack.getBottom() + mBack.getHeight() - heightPixels;
		LogUtil.w(TAG, "scrollToTop up : "+up);
		LogUtil.w(TAG, "scrollToTop mBack.getBottom() : "+mBack.getBottom());
		LogUtil.w(TAG, "scrollToTop mBack.getHeight() : "+mBack.getHeight());
		// Before layout, getBottom() and getHeight() are 0, so up is usually negative and no
		// scroll happens.
		if(up > 0){
			PPUtils.justMoveByCustomScrollView(mContext, mOutScrollView, up, 500);
		}
	}
}
