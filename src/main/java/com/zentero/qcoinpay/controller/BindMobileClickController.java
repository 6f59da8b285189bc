/*
 * Callbacks a page calls to exit or to act on an entered phone number.
 */
package com.zentero.qcoinpay.controller;

public interface BindMobileClickController {
	
	public void exit();
	
	public void handleExitSDK();
	
	public void gotoSendCodePage(String phoneNum);
	
	public void checkAccountExist(String phoneNum);
}
