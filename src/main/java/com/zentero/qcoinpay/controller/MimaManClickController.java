/*
 * Callbacks that exit, close, reset or set the mobile password, and show or hide its entry dialog
 * with an overlay state and error text.
 */
package com.zentero.qcoinpay.controller;

import com.zentero.qcoinpay.payview.page.MimaManActPage;

public interface MimaManClickController {
	public void exit();
	
	public void handleExitSDK();

	public void closeMobilePwd(String pwdString);
	
	public void forgetMobilePwd();
	
	public void closeMobilePwdQuery();
	
	public void gotoSetMobilePwd();
	
	public void showMobilePwdDialog(MimaManActPage.MobilePwdOverlayState overlayState, String errString);
	
	public void dismissMobilePwdDialog();
}
