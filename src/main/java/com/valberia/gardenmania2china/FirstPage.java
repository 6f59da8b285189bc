/*
 * Splash screen that shows first_page full screen and, two seconds after each resume, opens
 * GameApp and finishes itself so that Back does not return here. Stopping the activity cancels the
 * pending launch, so leaving before the delay ends starts nothing.
 */
package com.valberia.gardenmania2china;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class FirstPage extends Activity {

	private ImageView _image;
	
	private Handler _handler = new Handler();
	
	private Runnable _runnable = new Runnable() {
		
		@Override
		public void run() {
			startToGameActivity();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.first_page);
		
		initView();
		
	}
	
	private void initView() {
		_image = (ImageView) findViewById(R.id.first_page_image);
	}
	
	private void scheduleStart() {
		// Clears any earlier post so that repeated resumes never queue two launches.
		removeCallBacks();
		_handler.postDelayed(_runnable, 2*1000);
	}
	
	private void removeCallBacks() {
		_handler.removeCallbacks(_runnable);
	}
	
	@Override
	public void onResume()
	{		
		super.onResume();
		
		scheduleStart();
	}
	
	@Override
	public void onStop() {
		removeCallBacks();
		
		super.onStop();
	}
	
	public void startToGameActivity() {
		Intent intent = new Intent(FirstPage.this, GameApp.class);
		startActivity(intent);
		finish();
	}
}
