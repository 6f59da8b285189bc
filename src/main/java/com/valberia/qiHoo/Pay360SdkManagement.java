/*
 * Handles 360 login and exit. Login results come from the SDK as a JSON string. On success the
 * game engine is told on its render thread. Exit is confirmed through a dialog shown on GameApp.
 */
package com.valberia.qiHoo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.helper.PluginLoginLauncher;
import com.valberia.gardenmania2china.GameApp;
import com.valberia.gardenmania2china.LoginPage;
import com.valberia.helper.EzAppUtils;
import com.valberia.render.GameActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** 360 SDK 的登录与退出 */
public class Pay360SdkManagement {

	/** 360 登录：成功通知游戏引擎，结束后关闭 LoginPage 回到游戏 */
	public static void doSdkLogin(final Activity activity) {
		PluginLoginLauncher.startLogin(activity, new Intent(), new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				JSONObject result;
				try {
					result = new JSONObject(data);
				} catch (JSONException e) {
					// Data that cannot be parsed becomes an empty object, so optInt returns -1 and
					// the attempt shows as a failure with the default message.
					result = new JSONObject();
				}
				if (result.optInt("errno", -1) == 0) {
					GameActivity.instance.runOnRenderThread(new Runnable() {
						public void run() {
							EzAppUtils.onMiLoginSuccess();
						}
					});
				} else {
					Toast.makeText(activity, result.optString("errmsg", "登录失败"), Toast.LENGTH_SHORT).show();
				}
				// LoginPage is finished after every result, success or failure, so
				// LoginPage.instance must still refer to the open login page.
				LoginPage.instance.finish();
			}
		});
	}

	/** 退出确认：确定则通知游戏引擎并关闭游戏，取消则继续游戏 */
	public static void doSdkQuit() {
		new AlertDialog.Builder(GameApp.instance).setTitle("退出游戏").setMessage("确定要退出游戏吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The engine handles the quit on the render thread first. Only after that
						// returns is finish posted to the UI thread, so the activity closes after
						// the engine has seen the quit.
						GameActivity.instance.runOnRenderThread(new Runnable() {
							public void run() {
								EzAppUtils.onQuitGame();
								GameApp.instance.runOnUiThread(new Runnable() {
									public void run() {
										GameApp.instance.finish();
									}
								});
							}
						});
					}
				}).setNegativeButton("取消", null).show();
	}
}
