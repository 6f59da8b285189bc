/*
 * Main game activity. It sets up a full-screen window without a title, puts the engine's game view
 * into the layout, and shows loading views until clearLoading hides them. It also opens the login
 * page and the offer wall.
 */
package com.valberia.gardenmania2china;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.adnetwork.AdNetwork;
import com.valberia.ext.utils.GameSecretLib;
import com.valberia.render.GameActivity;

public class GameApp extends GameActivity {

	public static GameApp instance = null;

	private View mLoadingImage;
	private View mLoadingText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature and flags are set before super.onCreate and setContentView, because
		// requestWindowFeature must be called before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		// super.onCreate has already set GameActivity.instance. Both static fields now point to
		// this activity, and Pay360SdkManagement reads both of them.
		instance = this;

		setContentView(R.layout.main);
		((ViewGroup) findViewById(R.id.game_view)).addView(createGameView());
		mLoadingImage = findViewById(R.id.loadingImageView);
		mLoadingText = findViewById(R.id.loadingTextView);

		GameSecretLib.instance = new GameSecretLib();
		GameSecretLib.instance.init(this);
	}

	public void clearLoading() {
		mLoadingImage.setVisibility(View.GONE);
		mLoadingText.setVisibility(View.GONE);
	}

	/** 360 登录：LoginPage 调起登录 */
	public void onMiLogin() {
		startActivity(new Intent(this, LoginPage.class));
	}

	/** 打开积分墙，返回其标题（没有时为 null） */
	public String showOffers() {
		return AdNetwork.showOffers(this);
	}
}
