/*
 * Builds a dialog body as a vertical layout. It holds a header with a title and a close image, a
 * divider image, a content row with an optional flag icon beside scrollable message text, and
 * zero, one or two buttons, depending on which label strings are non-empty. The view only lays
 * itself out: callers attach click behaviour through the setOn…ClickListener methods and change
 * text with setTitle and setContent.
 */
package com.zentero.qcoinpay.payview.customview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentero.framework.ui.OnSingleClickListener;
import com.zentero.qcoinpay.common.OutRes;
import com.zentero.qcoinpay.imageutils.LoadResource;
import com.zentero.qcoinpay.res.GSR;
import com.zentero.qcoinpay.utils.PPUtils;

import java.lang.reflect.Field;

public class CustomDialog extends LinearLayout {

	private Activity mContext;

	private LinearLayout llayout_content;
	private ImageView img_close;
	private TextView title;
	private TextView leftBtn;
	private TextView rightBtn;
	private TextView content;

	private LoadResource loadResource;

	/**
	 * Creates an empty layout with no child views and no fields set, so the setter methods work
	 * only on an instance made with the four-argument constructor.
	 */
	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Activity context, String flagResName, String negativeStr, String positiveStr) {
		super(context);
		mContext = context;

		loadResource = LoadResource.getInstance(mContext);

		int pMargin = PPUtils.dip2px(mContext, 10);
		int pRow = PPUtils.dip2px(mContext, 10);

		setOrientation(VERTICAL);
		loadResource.loadViewBackgroundDrawable(this, -1073741824);
		setPadding(pRow, pRow, pRow, pRow);

		RelativeLayout rl_head = new RelativeLayout(mContext);
		int imgClose = PPUtils.dip2px(mContext, 18.5f);
		title = new TextView(mContext);
		title.setSingleLine();
		title.setTextColor(0xff333333);
		title.setTextSize(16);
		title.setText(OutRes.getString(OutRes.string.app_title));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The right margin equals the close image's size, so the title text stops before the close
		// image aligned to the right edge.
		layoutParams.rightMargin = imgClose;
		rl_head.addView(title, layoutParams);

		// 关闭的按钮
		img_close = new ImageView(mContext);
		loadResource.loadViewBackgroundDrawable(img_close, 1073741843);

		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(imgClose, imgClose);
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		rl_head.addView(img_close, rl_lp);

		addView(rl_head);

		ImageView iv_split = new ImageView(mContext);
		iv_split.setScaleType(ImageView.ScaleType.FIT_XY);
		loadResource.loadViewBackgroundDrawable(iv_split, 1073741846);
		LayoutParams ll_lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ll_lp.topMargin = pMargin;
		addView(iv_split, ll_lp);

		llayout_content = new LinearLayout(mContext);

		ScrollView scrollView = new ScrollView(mContext);
		content = new TextView(mContext);
		content.setTextColor(0xff888888);
		content.setTextSize(14F);
		scrollView.addView(content);

		// flagResName must contain a dot, because the part before the last dot becomes a GSR field
		// name; "flag_x.png" becomes "flag_x". Without a dot, lastIndexOf returns -1 and substring
		// throws.
		if (null != flagResName && !"".equals(flagResName)) {
			ImageView imgFlag = new ImageView(context);
			flagResName = flagResName.substring(0, flagResName.lastIndexOf("."));
			int imgResFlagId = 0;
			Field field;
			try {
				// resource id is looked up by field name in GSR
				field = GSR.class.getField(flagResName);
				// getInt reads a static field, so its object argument is ignored. If the field is
				// missing or not an int, the exception is swallowed and imgResFlagId stays 0, and
				// 0 is still passed to loadViewBackgroundDrawable.
				imgResFlagId = field.getInt(field);
			} catch (Exception e) {
			}
			loadResource.loadViewBackgroundDrawable(imgFlag, imgResFlagId);

			int img = PPUtils.dip2px(mContext, 30.5F);
			llayout_content.addView(imgFlag, new LayoutParams(img, img));
		}

		// The default LinearLayout orientation is horizontal, so the message sits to the right of
		// the flag when a flag is present.
		llayout_content.addView(scrollView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentParams.topMargin = pMargin;
		contentParams.leftMargin = pMargin;
		contentParams.rightMargin = pMargin;
		contentParams.gravity = Gravity.CENTER_HORIZONTAL;
		addView(llayout_content, contentParams);

		// Both buttons are always created, even when one is never added to the layout, so
		// setBtnVisiable and the listener setters never find them null.
		leftBtn = new TextView(mContext);
		leftBtn.setGravity(Gravity.CENTER);
		leftBtn.setTextColor(0xff333333);
		leftBtn.setTextSize(14);
		leftBtn.setText(negativeStr);
		loadResource.loadViewBackgroundDrawable(leftBtn, 1073741825, 1073741826, 1073741825);

		rightBtn = new TextView(mContext);
		rightBtn.setGravity(Gravity.CENTER);
		rightBtn.setTextColor(0xff333333);
		rightBtn.setTextSize(14);
		rightBtn.setText(positiveStr);
		loadResource.loadViewBackgroundDrawable(rightBtn, 1073741825, 1073741826, 1073741825);

		// Both labels non-empty gives a row of two buttons; only one non-empty gives that button
		// alone at a fixed width, centred; neither gives no buttons at all.
		if ((null != negativeStr && !"".equals(negativeStr)) && (null != positiveStr && !"".equals(positiveStr))) {
			LinearLayout layoutBtn = new LinearLayout(mContext);

			// Equal weight 1 on both buttons splits the row evenly, and pMargin on each inner side
			// leaves a gap of 2 × pMargin between them.
			LayoutParams llayout_lpleft = new LayoutParams(LayoutParams.MATCH_PARENT, PPUtils.dip2px(mContext, 39.5F));
			llayout_lpleft.weight = 1;
			llayout_lpleft.rightMargin = pMargin;
			layoutBtn.addView(leftBtn, llayout_lpleft);

			LayoutParams llayout_lp = new LayoutParams(LayoutParams.MATCH_PARENT, PPUtils.dip2px(mContext, 39.5F));
			llayout_lp.weight = 1;
			llayout_lp.leftMargin = pMargin;
			layoutBtn.addView(rightBtn, llayout_lp);

			LayoutParams layoutParamss = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParamss.topMargin = pMargin;
			addView(layoutBtn, layoutParamss);
		} else if (null != negativeStr && !"".equals(negativeStr)) {
			LayoutParams layoutParamss = new LayoutParams(PPUtils.dip2px(mContext, 105.5F), PPUtils.dip2px(mContext, 39.5F));
			layoutParamss.gravity = Gravity.CENTER;
			layoutParamss.topMargin = pMargin;
			addView(leftBtn, layoutParamss);
		} else if (null != positiveStr && !"".equals(positiveStr)) {
			LayoutParams layoutParamss = new LayoutParams(PPUtils.dip2px(mContext, 105.5F), PPUtils.dip2px(mContext, 39.5F));
			layoutParamss.gravity = Gravity.CENTER;
			layoutParamss.topMargin = pMargin;
			addView(rightBtn, layoutParamss);
		}
	}

	// 是否显示取消
	public void setBtnVisiable(boolean isFlag) {
		// Only the negative button is affected; in the two-button row, GONE lets the right
		// button's weight take the freed space.
		if (isFlag) {
			leftBtn.setVisibility(View.VISIBLE);
		} else {
			leftBtn.setVisibility(View.GONE);
		}
	}

	public void setContent(String msg) {
		content.setText(msg);
	}

	/**
	 * Setting a click listener on a view replaces any listener set earlier.
	 */
	public void setOnCloseClickListener(OnSingleClickListener onSingleClickLinstener) {

		img_close.setOnClickListener(onSingleClickLinstener);
	}

	public void setOnLeftBtnClickListener(OnSingleClickListener onSingleClickLinstener) {

		leftBtn.setOnClickListener(onSingleClickLinstener);
	}

	public void setOnRightBtnClickListener(OnSingleClickListener onSingleClickLinstener) {

		rightBtn.setOnClickListener(onSingleClickLinstener);
	}

	public void setTitle(String sTitle) {
		title.setText(sTitle);
	}
}
