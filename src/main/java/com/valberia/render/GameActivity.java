package com.valberia.render;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

/**
 * Host activity of the native game engine, in the way of a Cocos2d-x activity: it loads the
 * engine library and owns the render thread. The renderer itself is not rebuilt: the render
 * thread is a plain thread with a looper and the game view a plain placeholder view.
 */
public class GameActivity extends Activity {

	public static GameActivity instance = null;

	static {
		System.loadLibrary("game");
	}

	private HandlerThread mRenderThread;
	private Handler mRenderHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		mRenderThread = new HandlerThread("GLThread");
		mRenderThread.start();
		mRenderHandler = new Handler(mRenderThread.getLooper());
	}

	/** The placeholder view the game draws in. */
	protected View createGameView() {
		View view = new View(this);
		view.setBackgroundColor(0xFF4CAF50);
		return view;
	}

	public void runOnRenderThread(Runnable runnable) {
		mRenderHandler.post(runnable);
	}

	@Override
	protected void onDestroy() {
		mRenderThread.quitSafely();
		super.onDestroy();
	}
}
