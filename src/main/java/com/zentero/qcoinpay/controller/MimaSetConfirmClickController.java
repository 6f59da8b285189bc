package com.zentero.qcoinpay.controller;

public interface MimaSetConfirmClickController {
	
	public void exit();
	
	public void handleExitSDK();
	
	/**
	 * Receives both the password and its repeated entry. Comparing them is left to the
	 * implementation.
	 */
	public void clickSetMobilePwd(String pwdString, String pwdRepeatString);
	
}
