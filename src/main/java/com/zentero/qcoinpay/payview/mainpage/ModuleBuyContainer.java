/*
 * Holds the white root layout of the purchase area and fills it according to a payment mode and
 * the current order model. setInfo must supply the OrderModel before showTargetContent runs,
 * because the balance and password checks read its fields directly. For the MOBILE_QCOIN mode, the
 * ModuleQCoin view is initialised with the order and switched to one sub-state by a fixed sequence
 * of balance and password tests. It is then wrapped in a new scroll view. For every mode a small
 * version label is pinned to the bottom right.
 */
package com.zentero.qcoinpay.payview.mainpage;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.common.OutRes;
import com.zentero.qcoinpay.controller.PayClickController;
import com.zentero.qcoinpay.json.models.CreateOrderModel;
import com.zentero.qcoinpay.json.models.OrderModel;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.utils.Config;
import com.zentero.qcoinpay.utils.PPUtils;

public class ModuleBuyContainer {

	private Activity mContext;
	private RelativeLayout rlayout_main;
	public String curMode;
	private TextView tv_version;
	private OrderModel mInfo;

	private RelativeLayout.LayoutParams param_version;
	private PayClickController mController;

	public ModuleQCoin moduleQCoin;

	private CustomScrollView mScroll;

	/**
	 * The info argument is not kept; the order model used by the checks comes only from setInfo.
	 */
	public ModuleBuyContainer(Activity mContext, CreateOrderModel info,
			PayClickController controller) {
		this.mContext = mContext;
		this.mController = controller;
		initView();
	}

	public RelativeLayout getView() {
		return rlayout_main;
	}

	/**
	 * Both amounts are parsed as floats on each call, so a null field throws NullPointerException
	 * and a non-numeric one throws NumberFormatException. Equal amounts count as enough:
	 * rec_amount "3.50" with balance "3.50" returns true.
	 */
	public boolean ifBalanceEnough() {
		if (Float.parseFloat(mInfo.rec_amount) <= Float
				.parseFloat(mInfo.balance)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This is an exact float comparison, so "0", "0.00" and "-0" all parse to a value equal to 0
	 * and return true.
	 */
	public boolean ifBalanceZero() {
        if (Float.parseFloat(mInfo.balance) == 0) {
            return true;
        } else {
            return false;
        }
    }

	public boolean ifHasMobilePwd() {
		return "Y".equals(mInfo.hasmobilepwd);
	}

	public boolean ifHasPayPwd() {
		return "Y".equals(mInfo.haspaypwd);
	}

	/**
	 * True only when neither haspaypwd nor hasmobilepwd is exactly "Y"; a null flag or any other
	 * value counts as not set.
	 */
	public boolean ifNoPwd() {
		return "Y".equals(mInfo.haspaypwd) || "Y".equals(mInfo.hasmobilepwd) ? false
				: true;

	}

	public void initView() {
		rlayout_main = new RelativeLayout(mContext);
		rlayout_main.setBackgroundColor(Color.WHITE);
		moduleQCoin = new ModuleQCoin(mContext, mController);
	}

	public void setInfo(OrderModel info) {
		mInfo = info;
	}

	public void showTargetContent(String mode) {
		// The layout is rebuilt only when the mode changes, so a repeated call with the same mode
		// leaves the current views untouched.
		if (curMode == null || !curMode.equals(mode)) {
			curMode = mode;
			rlayout_main.removeAllViews();
			RelativeLayout.LayoutParams param_mode = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			if (mode.equals("MOBILE_QCOIN")) {
				moduleQCoin.initlayout(mInfo);
				// The order of checks matters: a zero balance wins over the password checks, and a
				// missing password wins over the amount check. Example: balance "5", rec_amount
				// "3.5", haspaypwd "Y" and hasmobilepwd "N" give HASPAYPWD.
				if (ifBalanceZero()) {
					moduleQCoin.showTargetContent(ModuleQCoin.NOMORE);
				} else if (ifNoPwd()) {
					// The fsetpwdtype value "2" selects NOMOBILEPWD; every other value, including
					// null, selects NOPAYPWD.
					if ("2".equals(mInfo.fsetpwdtype)) {
						moduleQCoin
								.showTargetContent(ModuleQCoin.NOMOBILEPWD);
					} else {
						moduleQCoin
								.showTargetContent(ModuleQCoin.NOPAYPWD);
					}
				} else if (ifBalanceEnough()) {
					if (ifHasMobilePwd()) {
						moduleQCoin
								.showTargetContent(ModuleQCoin.HASMOBILEPWD);
					} else {
						moduleQCoin
								.showTargetContent(ModuleQCoin.HASPAYPWD);
					}
				} else {
					//余额不足
					moduleQCoin.showTargetContent(ModuleQCoin.NOMORE);
				}
				
				mScroll = new CustomScrollView(mContext);
				mScroll.addView(moduleQCoin.getView(),new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				rlayout_main.addView(mScroll,param_mode);
				
				// The module is given the scroll view created just above, so after each rebuild it
				// refers to the new instance.
				moduleQCoin.setScroll(mScroll);

			}

			// The label is created once and reused. removeAllViews above has already detached it,
			// so adding it back on each rebuild does not fail for having a parent.
			if (tv_version == null) {
				tv_version = new TextView(mContext);
				tv_version.setId(PPUtils.getNextId());
				tv_version.setSingleLine();
				tv_version.setTextColor(0xFF333333);
				tv_version.setTextSize(10);
				tv_version.setText(OutRes.getString(OutRes.string.version_start)
						+ Config.OUT_VERSION);
				int rightMar = PPUtils.dip2px(mContext, 15f);
				param_version = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				param_version.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				param_version.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				param_version.rightMargin = rightMar;
			}
			rlayout_main.addView(tv_version, param_version);
		}
	}
}
