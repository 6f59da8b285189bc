/*
 * Draws a horizontal dotted line of small grey filled dots. They are spaced evenly from the left
 * edge across the view's width, along its vertical centre.
 */
package com.zentero.qcoinpay.payview.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.zentero.qcoinpay.utils.PPUtils;

public class CustomCircleLine extends View {
	private Paint mCirclePaint;//画笔
	private int mDistance;//绘制圆圈之间的间距
	private int mRadius;

	private Activity mContext;

	public CustomCircleLine(Context context) {
		super(context);
		this.mContext = (Activity) context;
		initRes();
	}

	private void initRes() {
		mCirclePaint = new Paint();
		mCirclePaint.setColor(0xffc2c2c2);
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setStyle(Paint.Style.FILL);
		mDistance = PPUtils.dip2px(mContext, 5.5f);
		mRadius = PPUtils.dip2px(mContext, 0.5f);
	}

	@Override
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		int width = this.getWidth();
		// Before layout the width is 0, so nothing is drawn.
		if (width == 0)
			return;

		// One dot per spacing plus one for x = 0, truncated; a width of 110 px with a spacing of
		// 11 px gives 110/11 + 1 = 11 dots, at x = 0, 11, …, 110.
		int pointNum = (int) (((float) width) / mDistance + 1);
		if (pointNum < 1)
			return;

		float curX = 0;

		float y = this.getHeight() / 2f;
		for (int i = 0; i < pointNum; i++) {

			canvas.drawCircle(curX, y, mRadius, mCirclePaint);
			curX += mDistance;
		}
	}
}
