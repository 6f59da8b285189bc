package cn.egame.terminal.paysdk;

import java.util.Map;

/** Stand-in for the China Telecom egame billing SDK's listener (the SDK is not rebuilt). */
public interface EgamePayListener {
	void payCancel(Map<String, String> params);

	void payFailed(Map<String, String> params, int errorCode);

	void paySuccess(Map<String, String> params);
}
