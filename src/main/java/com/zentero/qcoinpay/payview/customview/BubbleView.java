/*
 * Shows a one-line red tip inside a bubble background, placed inside a RelativeLayout parent by
 * its margins. The view starts INVISIBLE. setLocation moves it so it sits just above a given y
 * position and sets its text, and getBubbleView exposes the label; making the bubble visible is
 * left to the caller.
 */
package com.zentero.qcoinpay.payview.customview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.framework.LogUtil;
import com.zentero.qcoinpay.imageutils.LoadResource;
import com.zentero.qcoinpay.utils.PPUtils;

public class BubbleView extends LinearLayout {
	private static final String TAG = "BubbleView";
	private Activity mContainer;//组装气泡
	private TextView mBubbleTip;//气泡中显示的文字内容
	private LoadResource loadResource;

	public BubbleView(Activity context) {
		super(context);
		this.mContainer = context;
		loadResource = LoadResource.getInstance(mContainer);
		loadResource.loadViewBackgroundDrawable(this,
				-1073741819);
		int h = PPUtils.dip2px(mContainer, 33.5f);
		// RelativeLayout params are set here, so the view must be added to a RelativeLayout;
		// setLocation casts both getLayoutParams and getParent to that type.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, h);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		setLayoutParams(lp);

		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp1.gravity = Gravity.CENTER_VERTICAL;

		mBubbleTip = new TextView(mContainer);
		mBubbleTip.setSingleLine();
		mBubbleTip.setLayoutParams(lp1);
		mBubbleTip.setTextSize(12);
		mBubbleTip.setTextColor(0xffd90000);
		this.addView(mBubbleTip);

		this.setVisibility(View.INVISIBLE);
	}

	/**
	 * @return 返回气泡tips
	 */
	public TextView getBubbleView() {
		return mBubbleTip;
	}

	public void setLocation(int top, int leftMargin, String text) {
		// The offset is the bubble height minus 10 px, so topMargin = top - h puts the bubble
		// above top with a 10 px overlap; if dip2px returns 67, then h = 57 and top 300 gives a
		// topMargin of 243.
		int h = PPUtils.dip2px(mContainer, 33.5f) - 10;

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		params.topMargin = top - h;
		params.leftMargin = leftMargin;
		setLayoutParams(params);
		mBubbleTip.setText(text);
		LogUtil.d(TAG, "params.topMargin= " + params.topMargin
				+ "params.leftMargin=" + params.leftMargin);
		// Reading the parent's width needs the view to be attached already, so setLocation must be
		// called after the view is added to its parent.
		LogUtil.d(TAG, "top= " + top + "   " + "leftMargin=" + leftMargin
				+ "((RelativeLayout) this.getParent()).getWidth()="
				+ ((RelativeLayout) this.getParent()).getWidth() + "   "
				+ "offset=" + h);
	}
}
