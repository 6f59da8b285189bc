/*
 * Gives the native game code static entry points for platform services: store and web links,
 * installed-package version checks, ads, billing, analytics events, device identity, SDK login and
 * quit calls, and update downloads. Almost every call that touches the UI or an SDK is posted to
 * the UI thread of the running GameActivity, so callers may use it from any thread once that
 * activity exists. The update path runs from showUpdateDialog to the market or web handler.
 * downloadAPKAndInstall is a separate path: a worker thread fetches the file, and DownloadEvent
 * callbacks drive a shared ProgressDialog before handing the file to the package installer.
 */
package com.valberia.helper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.valberia.ext.utils.GameSecretLib;
import com.valberia.gardenmania2china.GameApp;
import com.valberia.qiHoo.Pay360SdkManagement;
import com.valberia.render.GameActivity;
import com.umeng.analytics.game.UMGameAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * All members are static and read the singleton instances GameActivity.instance and
 * GameApp.instance, so none of them can run before those are set.
 */
public class EzAppUtils {
	/**
	 * Package name matched against resolved handlers in invokeURLOnMarket and checked in
	 * isGoogleMarketExisted.
	 */
	private final static String PACKAGE_GOOGLE_MARKET = "com.android.vending";
	/**
	 * Bytes read per loop pass in asynDownloadFile; it sets only the granularity of progress
	 * updates.
	 */
	private final static int DOWNLOAD_BUF_SIZE = 1024;

	// game version helper
	public static final int PACKAGE_NOT_EXISTED = -1;
	/**
	 * Mode flags that start false and are only ever set to true by setEgame and setMobile; nothing
	 * shown resets them.
	 */
	private static boolean bIsEgame = false;
	private static boolean bIsMobile = false;

	/**
	 * Adds a trailing slash if missing, so callers can append a file name straight onto the
	 * result.
	 */
	public static String getCachePath() {
		String strCacheDir = GameActivity.instance.getCacheDir()
				.getAbsolutePath();
		if (!strCacheDir.endsWith("/")) {
			strCacheDir += "/";
		}
		return strCacheDir;
	}

	/**
	 * Prefers the Google Play handler when it is among those resolving the URL and starts it as an
	 * explicit component; otherwise falls back to the system chooser for the implicit intent.
	 */
	public static void invokeURLOnMarket(final String url) {
		GameActivity.instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));

				// Flags 0 returns every matching activity, not just the default, so the market app
				// can be found even when another handler is preferred.
				List<ResolveInfo> list = GameActivity.instance
						.getPackageManager().queryIntentActivities(intent, 0);
				// When no activity can handle the URL, nothing is started and the call does
				// nothing.
				if (list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						ResolveInfo resInfo = list.get(i);
						ActivityInfo actInfo = resInfo.activityInfo;

						if (actInfo.packageName.equals(PACKAGE_GOOGLE_MARKET)) {
							Intent it = new Intent(Intent.ACTION_VIEW);
							it.addCategory(Intent.CATEGORY_LAUNCHER);
							it.setComponent(new ComponentName(
									actInfo.applicationInfo.packageName,
									actInfo.name));
							it.setData(Uri.parse(url));
							GameApp.instance.startActivity(it);
							return;
						}
					}
					// Google Market can't handle the URL, use the default handler
					GameActivity.instance.startActivity(intent);
				}
			}
		});
	}

	public static void invokeURLOnWeb(final String url) {
		GameActivity.instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				GameActivity.instance.startActivity(intent);
			}
		});
	}

	/**
	 * Returns the installed versionCode, or PACKAGE_NOT_EXISTED (-1) when the package is not
	 * installed, because NameNotFoundException is swallowed; isGoogleMarketExisted,
	 * isGameInstalled and getGameVersion all rely on that sentinel.
	 */
	public static int getLocalPackageVerCode(String packageName) {
		int verCode = PACKAGE_NOT_EXISTED;
		try {
			PackageManager packageManager = GameActivity.instance
					.getPackageManager();
			verCode = packageManager.getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return verCode;
	}

	public static boolean isGoogleMarketExisted() {
		return (getLocalPackageVerCode(PACKAGE_GOOGLE_MARKET) != EzAppUtils.PACKAGE_NOT_EXISTED);
	}

	public static int getGameVersion() {
		String packageName = GameActivity.instance.getApplication().getPackageName();
		return EzAppUtils.getLocalPackageVerCode(packageName);
	}

	// ad helpers
	public static void showAdTop() {
		GameSecretLib.instance.showAdTop();
	}

	public static void showAdBottom() {
		GameSecretLib.instance.showAdBottom();
	}

	public static void hideAd() {
		GameSecretLib.instance.hideAd();
	}

	public static boolean showFullAd() {
		return GameSecretLib.instance.showFullAd();
	}

	public static boolean isFullAdReady() {
		return GameSecretLib.instance.isFullAdReady();
	}

	public static boolean isAdShown() {
		return GameSecretLib.instance.isAdShown();
	}

	// native helper functions
	public native static String getGameLocalID(String token);

	// in-app purchase helper
	public native static boolean onIAPSuccess(int itemID, int slotID);

	public native static boolean onIAPFailed();

	/**
	 * Opens the URL through the market-preferring route, then logs an "app_rate" analytics event.
	 */
	public static void rate(final String url) {
		GameActivity.instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				invokeURLOnMarket(url);
				UMGameAgent.onEvent(GameActivity.instance, "app_rate");
			}
		});
	}

	/**
	 * A null title from showOffers means no offer wall was shown, so the event is logged only when
	 * a title comes back.
	 */
	public static void freeCoins() {
		GameActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String title = GameApp.instance.showOffers();
				if (title != null) {
					UMGameAgent.onEvent(GameActivity.instance, "offer_wall",
							title);
				}
			}
		});
	}

	/**
	 * Unlike most helpers here, this one starts the chooser on the calling thread rather than
	 * posting to the UI thread.
	 */
	public static void share(String title, String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "I Love This Game: " + title);
		intent.putExtra(Intent.EXTRA_TEXT, content);

		GameActivity.instance.startActivity(Intent.createChooser(intent,
				"Share This Game!"));
		UMGameAgent.onEvent(GameActivity.instance, "app_share");
	}

	public static boolean isGameInstalled(String packageName) {
		return (getLocalPackageVerCode(packageName) != EzAppUtils.PACKAGE_NOT_EXISTED);
	}

	public static void umengMsg(final String title) {
		GameActivity.instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				UMGameAgent.onEvent(GameActivity.instance, title);
			}
		});
	}

	/**
	 * Always logs the event with its argument; the three level events are also forwarded to the
	 * matching level-tracking calls, matched without regard to case, so "Level_Pass" still counts.
	 */
	public static void umengMsg(final String title, final String arg) {
		GameActivity.instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				UMGameAgent.onEvent(GameActivity.instance, title, arg);

				if (title.equalsIgnoreCase("level_start"))
					UMGameAgent.startLevel(arg);
				else if (title.equalsIgnoreCase("level_pass"))
					UMGameAgent.finishLevel(arg);
				else if (title.equalsIgnoreCase("level_fail"))
					UMGameAgent.failLevel(arg);
			}
		});
	}

	public static void umengPay(final double money, final double coin,
			final int source) {
		GameActivity.instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				UMGameAgent.pay(money, coin, source);
			}
		});
	}

	public static void umengBuy(final String item, final int amount,
			final double price) {
		GameActivity.instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				UMGameAgent.buy(item, amount, price);
			}
		});
	}

	public static void umengUse(final String item, final int amount,
			final double price) {
		GameActivity.instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				UMGameAgent.use(item, amount, price);
			}
		});
	}

	/**
	 * Returns the telephony device ID, or the Settings.Secure ANDROID_ID when the device reports
	 * none.
	 */
	public static String getIMEI() {
		TelephonyManager tm = (TelephonyManager) GameActivity.instance
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imeistring = tm.getDeviceId();
		if (imeistring == null) {
			imeistring = Settings.Secure.getString(
					GameActivity.instance.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return imeistring;
	}

	/**
	 * Starts a purchase on the UI thread; the outcome reaches native code through onIAPSuccess or
	 * onIAPFailed.
	 */
	public static void onIAP(final int itemID, final int slotID) {
		GameActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameSecretLib.instance.requestPurchaseItem(itemID, slotID);
			}
		});
	}

	/**
	 * Billing setup is handed the GameApp instance as its context.
	 */
	public static void initService() {
		GameActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameSecretLib.instance.initBillingService(GameApp.instance);
			}
		});
	}

	public static native void onQuitGame();

	public static void clearLoading() {
		GameApp.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameApp.instance.clearLoading();
			}
		});
	}

	public static native void onMiLoginSuccess();

	public static void miLogin() {
		GameApp.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameApp.instance.onMiLogin();
			}
		});
	}

	public native static void nativeSetGameSignCode(String signCode);

	public static void setEgame() {
		bIsEgame = true;
	}

	public static boolean isEgame() {
		return bIsEgame;
	}

	public static void setMobile() {
		bIsMobile = true;
	}

	public static boolean isMobile() {
		return bIsMobile;
	}

	/**
	 * Leaves shutdown to the 360 SDK quit call and does nothing else here.
	 */
	public static void exitGame() {
		GameApp.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Pay360SdkManagement.doSdkQuit();
			}
		});
	}

	// OTA-download helper
	public static void showUpdateDialog(final String url, final boolean isMarketUpdate) {
		// The dialog has only a confirm button; its listener picks the market or plain web route
		// from isMarketUpdate and then logs "app_update".
		GameActivity.instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog dialog = new AlertDialog.Builder(
						GameActivity.instance).setTitle("Game Update")
						.setMessage("游戏已经有新版本发布了，我们赶快更新一下吧!")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (isMarketUpdate)
									invokeURLOnMarket(url);
								else
									invokeURLOnWeb(url);
								UMGameAgent.onEvent(GameActivity.instance,
										"app_update");
							}
						}).create();

				dialog.show();
			}

		});
	}

	/**
	 * Builds a horizontal ProgressDialog in the shared mProgressBar, starts the download thread,
	 * then shows the dialog. Callbacks arrive on the worker thread, so each one posts its dialog
	 * work to the UI thread.
	 */
	private static void downloadAPKAndInstall(final String url,
			final Context context, String caption) {
		mProgressBar = new ProgressDialog(context);
		mProgressBar.setTitle(caption);
		mProgressBar.setMessage("下载中...");
		mProgressBar.setCancelable(true);
		mProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		// onFailed and onCancel do nothing here, so the dialog stays open after a failed download.
		asynDownloadFile(url, new DownloadEvent() {

			@Override
			public void onSuccess(File file) {
				final Uri apkFileURi = Uri.fromFile(file);
				GameActivity.instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Exceptions from cancel are ignored, so the install still starts even if
						// the dialog cannot be closed.
						try {
							mProgressBar.cancel();
						} catch (Exception e) {
						}
						installDownloadedAPKFile(apkFileURi, context);
					}

				});
			}

			@Override
			public void onFailed() {

			}

			@Override
			public void onCancel() {

			}

			// The dialog maximum is the content length in bytes, which matches onProgress passing
			// the byte count rather than the percent.
			@Override
			public void onBegin(final int length) {
				GameActivity.instance.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mProgressBar.setMax(length);
					}

				});
			}

			@Override
			public void onProgress(final int percent,
					final int byteReceivedCount) {
				GameActivity.instance.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mProgressBar.setProgress(byteReceivedCount);
					}

				});
			}

		});
		// Shown only after the thread has started; a failure to show is swallowed and the download
		// goes on without a visible dialog.
		try {
			mProgressBar.show();
		} catch (Exception e) {
		}
	}

	/**
	 * The APK MIME type routes the intent to the system package installer.
	 */
	static void installDownloadedAPKFile(Uri apkFileURi, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(apkFileURi,
				"application/vnd.android.package-archive");

		context.startActivity(intent);
	}

	/**
	 * Shared by downloadAPKAndInstall and its callbacks; each new download replaces it.
	 */
	static ProgressDialog mProgressBar = null;

	/**
	 * Streams the response body to external storage on a new thread and reports begin, progress
	 * and success through downloadEvent. Protocol and I/O errors map to onFailed; onCancel is
	 * never called here.
	 */
	static private void asynDownloadFile(String url,
			final DownloadEvent downloadEvent) {
		// The saved file is named after the last path segment with its extension stripped.
		final String fileName = getFileNameFromURL(url);

		Thread thread = new Thread() {
			public void run() {

				try {
					// 建立HttpClient对象
					int percent = 0;
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					// 发出HTTPGET请求
					HttpResponse response = client.execute(get);
					// 获取服务器响应数据
					HttpEntity entity = response.getEntity();
					// getContentLength is -1 when the length is unknown; that value is still
					// passed to onBegin after the cast to int.
					long length = entity.getContentLength();

					InputStream is = entity.getContent();
					if (is != null) {
						File file = new File(
								Environment.getExternalStorageDirectory(),
								fileName);
						FileOutputStream fileOutputStream = new FileOutputStream(
								file);

						byte[] buf = new byte[DOWNLOAD_BUF_SIZE];
						int len = -1;
						int count = 0;

						int currentProgress = 0;
						downloadEvent.onBegin((int) length);
						while ((len = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, len);
							count += len;
							// With an unknown or zero length, the percent is never computed and no
							// progress is reported.
							if (length > 0) {
								// Float division avoids integer truncation: with a length of 2048
								// and a count of 1024, this gives 0.5 × 100 = 50.
								percent = (int) ((float) count / length * 100);
								// onProgress fires only when the whole percent rises, so there are
								// at most 100 calls however many 1024-byte chunks arrive.
								if (percent > currentProgress) {
									currentProgress = percent;
									downloadEvent.onProgress(currentProgress,
											count);
								}
							}
						}
						// The streams are closed and flushed only on this success path, before
						// onSuccess receives the finished file.
						is.close();
						fileOutputStream.flush();
						fileOutputStream.close();
						downloadEvent.onSuccess(file);
					}

				} catch (ClientProtocolException e) {
					downloadEvent.onFailed();
				} catch (IOException e) {
					downloadEvent.onFailed();
				}
			}

		};
		thread.start();
	}

	/**
	 * Takes the text after the last '/' up to the first following '.'. For "dl/game.apk",
	 * lastIndexOf gives 2, the start moves to 3, the next '.' is at 7, and substring(3, 7) returns
	 * "game".
	 */
	private static String getFileNameFromURL(String url) {
		int startIndex = url.lastIndexOf('/');
		// With no '/' in the URL, lastIndexOf returns -1 and this moves the start to 0, the
		// beginning of the string.
		startIndex++;
		int endIndex = url.indexOf('.', startIndex);
		return (endIndex != -1) ? url.substring(startIndex, endIndex) : url
				.substring(startIndex);
	}

	/**
	 * Callback contract for asynDownloadFile, which invokes every method except onCancel from its
	 * worker thread.
	 */
	public static abstract class DownloadEvent {
		public abstract void onSuccess(File downloadedFile);

		public abstract void onFailed();

		public abstract void onCancel();

		public abstract void onBegin(int fileSize);

		public abstract void onProgress(int percent, int byteReceivedCount);
	}

}
