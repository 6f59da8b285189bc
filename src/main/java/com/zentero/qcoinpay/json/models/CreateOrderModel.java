package com.zentero.qcoinpay.json.models;

/**
 * The order a caller hands to the pay page: its token and the 32-character session id whose halves
 * are the AES key and IV of paymodel's requests, and the order id the result page shows.
 */
public class CreateOrderModel {
	public String token;
	public String sessionID;
	public String orderId;
}
