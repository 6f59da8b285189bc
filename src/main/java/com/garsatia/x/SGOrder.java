/*
 * Holds one billing order's fields for the SDK dispatch in SG. Two getters supply defaults: count
 * falls back to 1, and an empty product name falls back to the app label read through SG.mContext.
 * That second fallback needs an earlier SG dispatch to have set the context.
 */
package com.garsatia.x;

import android.text.TextUtils;

/**
 * 计费订单信息
 */
public class SGOrder {
	private int count;
	private String extinfo;
	
	private String productName;// 产品名或游戏名字
	private String paycode;
	private String callbackUrl;
	private String paydesc;
	
	public SGOrder() {
	}

	public int getCount() {
		// Zero or negative counts read as 1, so setCount(-3) gives 1.
		return count > 0 ? count : 1;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getExtInfo() {
		return extinfo;
	}

	public void setExtInfo(String extInfo) {
		this.extinfo = extInfo;
	}

	public void setPaycode(String code) {
		this.paycode = code;
	}
	
	public String getPaycode() {
		return this.paycode;
	}
	
	public String getProductName() {
		return TextUtils.isEmpty(productName)?SG.getGameName(SG.mContext):productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}
	
	public String getPaydesc() {
		return this.paydesc;
	}
	
	public void setPaydesc(String paydesc) {
		this.paydesc = paydesc;
	}
	
}
