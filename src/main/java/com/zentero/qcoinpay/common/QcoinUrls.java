/*
 * Endpoint address constants; the securePay ones are written out in full, while the YaMobi ones
 * are joined to BASE_QCOIN_URL when the class initializes.
 */
package com.zentero.qcoinpay.common;

public class QcoinUrls {
	public static final String BASE_QCOIN_URL = "https://pay.360.cn";

	// 查询订单
	public static final String GET_ORDER = "https://api.360pay.cn/securePay/getOrder";

	// 设置支付密码
	public static final String SET_PWD = "https://api.360pay.cn/securePay/initQidPaypwd";

	// 完成支付接口
	public static final String PAY_ORDER = "https://api.360pay.cn/securePay/payOrder";
	// 短信校验接口
	public static final String SEND_SMS_CODE = "https://api.360pay.cn/securePay/sendSMSCode";
	// 密码重置接口
	public static final String RESET_PWD = "https://api.360pay.cn/securePay/resetQcoinPayPwd";

	/**
	 * Matches the host spelled out in the securePay constants above, which do not reference it, so
	 * changing this alone moves none of them.
	 */
	public static final String BASE_RMB_URL = "https://api.360pay.cn";

	/**
	 * Each of the eight YaMobi constants is BASE_QCOIN_URL plus a path, so editing that base moves
	 * all of them.
	 */
	public static final String SET_MP = BASE_QCOIN_URL + "/YaMobi/doSetPhonePwd";
	public static final String REQUEST_SET_MP = BASE_QCOIN_URL + "/YaMobi/openPhonePwd";
	public static final String REQUEST_CLOSE_MP = BASE_QCOIN_URL + "/YaMobi/closePhonePwdQuery";
	public static final String REQUEST_MP_SMS = BASE_QCOIN_URL + "/YaMobi/sendCaptcha";

	public static final String VERIFY_PWD = BASE_QCOIN_URL + "/YaMobi/verifyPasswd";
	public static final String VERIFY_MP_SMS = BASE_QCOIN_URL + "/YaMobi/verifyCaptcha";
	public static final String CLOSE_MP = BASE_QCOIN_URL + "/YaMobi/closePhonePwd";
	public static final String QUERY_PWD_STATE = BASE_QCOIN_URL + "/YaMobi/hasPasswd";
}
