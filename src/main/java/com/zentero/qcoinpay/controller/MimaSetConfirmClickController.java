package com.zentero.qcoinpay.controller;

public interface MimaSetConfirmClickController {
	
	public void exit();
	
	public void handleExitSDK();
	
	/**
	 * Receives the keyboard's secret of the repeated entry and its MD5. Comparing it with the first
	 * entry is left to the implementation.
	 */
	public void clickSetMobilePwd(String sec, String md5);
	
}
