package com.zentero.qcoinpay.utils;

import android.app.Activity;
import android.content.Intent;

import com.zentero.framework.LogUtil;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.main.BindMobileAct;
import com.zentero.qcoinpay.main.BindMobileSmsAct;
import com.zentero.qcoinpay.main.MimaSetAct;

public class SetMobilePwdUtil {

	private static final String TAG = "SetMobilePwdUtil";

	/**
	 * 跳转到绑定手机页
	 * @param activity
	 * @param ifReset 是否重置密码
	 * @param startTag 标记
	 * @param keepStart 是否需要返回的标记
	 */
	public static void gotoBindPhoneNative(Activity activity, boolean ifReset, int startTag, boolean keepStart) {
		// The startTag and keepStart values appear only in this log line and never reach the
		// started page.
		LogUtil.w(TAG, "enter gotoBindPhone : ifreset " + ifReset + " starttag " + startTag + " keepstart " + keepStart);
		// Every page is hosted by QcoinActivity, and the "pagetype" extra names the class of the
		// page to show.
		Intent intent = new Intent(activity, QcoinActivity.class);
		intent.putExtra("pagetype", BindMobileAct.class.getName());
		intent.putExtra("if_reset", ifReset ? "Y" : "N");
		activity.startActivity(intent);
	}

	/**
	 * 跳转到发送验证码短信页面
	 * @param activity
	 * @param ifReset 是否重置密码
	 * @param mobile 手机号
	 * @param startTag 标记
	 * @param keepStart 是否需要返回的标记
	 */
	public static void gotoSendCode(Activity activity, String mobile, boolean ifReset, int startTag, boolean keepStart) {
		LogUtil.w(TAG, "enter gotoSendCode : mobile" + mobile + " ifreset " + ifReset + " starttag " + startTag + " keepstart " + keepStart);
		Intent intent = new Intent(activity, QcoinActivity.class);
		intent.putExtra("pagetype", BindMobileSmsAct.class.getName());
		intent.putExtra("phone_num", mobile);
		intent.putExtra("if_reset", ifReset ? "Y" : "N");
		activity.startActivity(intent);
	}

	/**
	 * 设置密码首页
	 * @param activity
	 * @param ifReset 是否重置密码
	 * @param startTag 标记
	 * @param keepStart 是否需要返回的标记
	 */
	public static void gotoSetMobilePwd(Activity activity, boolean ifReset, int startTag, boolean keepStart) {
		// Opens the password page with only the reset flag; this method does not log.
		Intent intent = new Intent(activity, QcoinActivity.class);
		intent.putExtra("pagetype", MimaSetAct.class.getName());
		intent.putExtra("if_reset", ifReset ? "Y" : "N");
		activity.startActivity(intent);
	}

}
