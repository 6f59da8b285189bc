package com.zentero.qcoinpay.controller;

/**
 * Actions from the set-mobile-password page.
 */
public interface MimaSetClickController {

	public void exit();

	public void handleExitSDK();

	/** sec is the keyboard's secret of the six digits entered. */
	public void gotoConfirmMobilePwd(String sec);
}
