/*
 * Connects another carrier SDK to ISdk. init passes a type parsed from metadata, and payCenter
 * turns the result flag into SG.mCallback calls.
 */
package com.garsatia.x.sdk;

import com.unicom.dcLoader.Utils;
import com.garsatia.x.ISdk;
import com.garsatia.x.SG;

public class Sdkcu implements ISdk {

	@Override
	public void init() {
		// parseInt throws if the metadata value is missing or not numeric.
		Utils.getInstances().initSDK(SG.mContext,Integer.parseInt( SG.readMetaData(SG.mContext, "YYFTSG_CU_TYPE")));
	}

	@Override
	public void payCenter() {
		Utils.getInstances().pay(SG.mContext,SG.mOrder.getPaycode(),  new Utils.UnipayPayResultListener(){
			@Override
			public void PayResult(String paycode, int flag, String desc){
				// Flag 9 means success, 2 failure (code 0), 3 cancel (-1); any other flag reports
				// nothing.
				if(flag==9)
					SG.mCallback.onSuccess(SG.paySuccess(paycode));
				if(flag==2)
					SG.mCallback.onFailed(0, "fail");
				if(flag==3)
					SG.mCallback.onFailed(-1, "cancel");
			}
		});
	}

}
