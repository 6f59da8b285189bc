/*
 * Login activity that stores itself in instance, then initialises Matrix and starts login through
 * Pay360SdkManagement.doSdkLogin, all within onCreate.
 */
package com.valberia.gardenmania2china;

import android.app.Activity;
import android.os.Bundle;

import com.valberia.qiHoo.Pay360SdkManagement;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

public class LoginPage extends Activity {
	
	public static LoginPage instance = null;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		instance = this;

		Matrix.init(this); 
		
		Pay360SdkManagement.doSdkLogin(this);   
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();		
	}	
}
