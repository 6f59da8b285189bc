/*
 * Builds a product row, with a grey label followed by the product name, on a background drawable,
 * and later fills the name from an order model.
 */
package com.zentero.qcoinpay.payview.mainpage;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.common.OutRes;
import com.zentero.qcoinpay.imageutils.LoadResource;
import com.zentero.qcoinpay.json.models.OrderModel;

public class ModuleDealInfo {

	private Activity mContext;
	private LinearLayout llayout_main;
	private LinearLayout llayout_product;
	private TextView tv_name;

	public ModuleDealInfo(Activity mContext) {
		this.mContext = mContext;
	}

	/**
	 * Each call creates a fresh view tree and points tv_name at the new name view. setInfo
	 * therefore writes only into the most recently built view, and it throws NullPointerException
	 * if no view has been built yet.
	 */
	public LinearLayout getDealInfoView() {
		llayout_main = new LinearLayout(mContext);
		LoadResource loadResource = LoadResource.getInstance(mContext);
		llayout_main.setBackgroundDrawable(loadResource
				.getResourceDrawable(0x40000003));

		llayout_product = new LinearLayout(mContext);
		TextView tv_title = new TextView(mContext);
		tv_title.setTextSize(16);
		tv_title.setText(OutRes.getString(OutRes.string.tip_product));
		tv_title.setTextColor(0xFF888888);
		tv_name = new TextView(mContext);
		tv_name.setTextSize(16);
		tv_name.setTextColor(0xFF333333);
		tv_name.setSingleLine();

		// LinearLayout is horizontal by default, so the label and the name sit side by side on one
		// row.
		llayout_product.addView(tv_title);
		llayout_product.addView(tv_name);
		LinearLayout.LayoutParams param_title = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param_title.gravity = Gravity.CENTER_VERTICAL;
		llayout_main.addView(llayout_product, param_title);
		return llayout_main;
	}

	public void setInfo(OrderModel info) {
		tv_name.setText(info.product_name);
	}

}
