package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.view.View;

/**
 * The title bar of the new-style pages (bind mobile, SMS, mobile password, web page).
 */
public class CustomNewTitleBar extends CustomTitlebar {
	public CustomNewTitleBar(Context context, View leftBtn, View rightBtn) {
		super(context, leftBtn, rightBtn);
	}
}
