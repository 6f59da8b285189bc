/*
 * A page with no title bar and no content: init() runs on construction, while the title bar
 * factory returns null and the layout, configuration and exit hooks do nothing. The controller
 * argument is accepted but never stored.
 */
package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.res.Configuration;
import android.widget.RelativeLayout;

import com.zentero.qcoinpay.DefaultViewPage;
import com.zentero.qcoinpay.controller.BlankController;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;

public class BlankActPage extends DefaultViewPage {

	public BlankActPage(Activity ctx, BlankController controller) {
		super(ctx);
		init();
	}

	@Override
	protected CustomTitlebar initTileBar() {
		return null;
	}

	@Override
	public void initContentView(RelativeLayout layout, Configuration newConfig) {
	}

	@Override
	public void configChanged(Configuration newConfig) {
	}

	@Override
	protected void handleExitSDK() {
	}
}
