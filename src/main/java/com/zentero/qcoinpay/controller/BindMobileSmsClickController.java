/*
 * Callbacks for exiting, submitting an entered SMS code, or requesting a new code.
 */
package com.zentero.qcoinpay.controller;

public interface BindMobileSmsClickController {
	
	public void exit();
	
	public void handleExitSDK();
	
	public void clickVerifySMSCode(String smsCodeStr);
	
	/**
	 * 点击重新获取验证码
	 * @param phoneNum
	 */
	public void clickRequestSMSCode(String phoneNum);
}
