package com.zentero.qcoinpay.user;

/**
 * The signed-in user of the pay SDK. QcoinActivity fills qid and the cookies from its extras.
 */
public class UserInfo {
	public static String qid;
	public static String qCookie;
	public static String tCookie;
	// "Y" when the user has a mobile pay password
	public static String hasMP;
	// "Y" when the mailbox web page verified the user instead of an SMS code
	public static String ifUcCode;

	/** The mailbox page verified the user; the next step sets the mobile password. */
	public static void gotoSecondPassword() {
		ifUcCode = "Y";
	}
}
