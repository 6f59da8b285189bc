package com.zentero.qcoinpay;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * One page's logic ("Act"), shown by QcoinActivity, which builds it by the class name in its
 * "pagetype" extra through a public (RootActivity) constructor and hands it these calls.
 */
public interface ActView {

	void onCreate(Bundle savedInstanceState);

	void onResume();

	void onPause();

	void onDestroy();

	void onConfigurationChanged(Configuration newConfig);

	boolean onKeyDown(int keyCode, KeyEvent event);
}
