package com.adnetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad network and its offer wall (not rebuilt): a placeholder banner, a placeholder
 * full-screen ad (one is loaded at init and after each is closed) and an offer wall with a title.
 */
public class AdNetwork {

	private static final String TAG = "ads";
	private static boolean sFullAdLoaded;

	/** Loads a full-screen ad. */
	public static void init(Context context) {
		sFullAdLoaded = true;
		Log.i(TAG, "full-screen ad loaded");
	}

	public static View createBanner(Context context) {
		TextView banner = text(context, "广告横幅", 0xFFFF9800);
		float density = context.getResources().getDisplayMetrics().density;
		banner.setLayoutParams(new LinearLayout.LayoutParams((int) (320 * density), (int) (50 * density)));
		return banner;
	}

	public static boolean isFullAdReady() {
		return sFullAdLoaded;
	}

	/** Shows the loaded full-screen ad; a tap closes it. */
	public static void showFullAd(final Activity activity) {
		sFullAdLoaded = false;
		final Dialog ad = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView view = text(activity, "全屏广告（点击关闭）", 0xFF3F51B5);
		view.setOnClickListener(v -> ad.dismiss());
		ad.setContentView(view);
		ad.setOnDismissListener(d -> init(activity));
		ad.show();
		Log.i(TAG, "full-screen ad shown");
	}

	/** Opens the offer wall and returns its title. */
	public static String showOffers(Activity activity) {
		String title = "免费金币";
		new AlertDialog.Builder(activity).setTitle(title)
				.setItems(new String[] { "下载应用 +100金币", "注册帐号 +50金币" }, null)
				.setNegativeButton("关闭", null).show();
		Log.i(TAG, "offer wall shown: " + title);
		return title;
	}

	private static TextView text(Context context, String text, int color) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setTextSize(20);
		view.setGravity(Gravity.CENTER);
		view.setBackgroundColor(color);
		return view;
	}
}
