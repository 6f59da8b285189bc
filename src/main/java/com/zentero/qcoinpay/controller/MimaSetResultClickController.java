package com.zentero.qcoinpay.controller;

/**
 * Actions from the page that reports the mobile password set.
 */
public interface MimaSetResultClickController {

	public void exit();

	public void handleExitSDK();
}
