/*
 * Reports an outcome: a result Bundle on success, or a code and message on failure.
 */
package com.garsatia.x;

import android.os.Bundle;

public interface ICallback {
	void onSuccess(Bundle data);
	void onFailed(int code, String message);
}
