package com.zentero.qcoinpay.controller;

/**
 * Actions from the web page: its title bar's back button.
 */
public interface WapClickController {

	public void goback();
}
