package com.zentero.qcoinpay.controller;

import android.view.View;
import android.view.ViewGroup;

/**
 * Actions from the pay page (PayMainPage, ModuleQCoin) and its password-reset window.
 */
public interface PayClickController {

	public void showExitPop();

	public void clickBuy(View payBtn, String payMode, String bankCode, String pwd, String extra, boolean isMobilePwd);

	public void clickRequestSMSCode(String payMode, String phone);

	/** Resets the pay password with an SMS code. */
	public void clickResetPwd(String pwd, String smsCode);

	/** Resets the pay password with the security question's answer. */
	public void clickResetPwd(String pwd, String questionId, String answer);

	public void goBack(String pageClassName, int code);

	public void clickSetMobilePwd(String qid, String qcookie, String tcookie, boolean isReset);

	/** Opens the reset-pay-password window; trigger was disabled by the caller. */
	public void showNewWindow(String payMode, String logName, String bindPhone, String questionId, String questionDesc, View trigger);

	/** Opens the set-pay-password window; trigger was disabled by the caller. */
	public void showNewWindow(String payMode, String logName, View trigger);

	/** Sets the first pay password (the set-pay-password window). */
	public void clickSetPwd(String loginPwd, String pwd, String question, String answer);

	/** The view whose parent holds the secure keyboard. */
	public ViewGroup getRootViewGroup();
}
