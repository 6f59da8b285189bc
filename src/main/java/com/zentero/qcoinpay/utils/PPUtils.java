/*
 * Static helpers for the payment screens: they broadcast a password flow's result, check a new
 * password, pull a fixed-length code out of an SMS body, convert between pixel units, and sign or
 * encrypt request parameters. A native library is loaded by choosing an ABI-specific asset path,
 * copying that asset into the app files directory when the file is missing or its MD5 differs, and
 * then loading it from there. The number-keypad scroll is started on a worker thread that posts
 * the scroll back to the UI thread. The mutable static state is the id counter; desParams and
 * deviceParams are read only by getSecureString.
 */
package com.zentero.qcoinpay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import com.zentero.framework.LogUtil;
import com.zentero.framework.MD5;
import com.zentero.framework.util.Base64;
import com.zentero.qcoinpay.common.OutRes;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.NoSuchPaddingException;

public class PPUtils {
	private static final String TAG = "PPUtils";
	/**
	 * Counter behind getNextId; it starts at 1 and goes up by one on each call.
	 */
	private static int id = 1;
	/**
	 * Keys moved out of the params map first by getSecureString, in this array order, into the
	 * text that gets encrypted.
	 */
	private static String[] desParams = { "reset_question", "reset_answer",
			"reset_smscode", "reset_paypass", "reset_paypass_md5" };
	/**
	 * Keys moved after desParams, so in the encrypted text these pairs always follow any reset_*
	 * pairs.
	 */
	private static String[] deviceParams = { "imei", "imsi", "client_ip",
			"mac", "version", "isapk", "os_version", "phone_type", "lineNum",
			"location", "citycode" };
		
	// 流程成功时广播的状态码（set_state、man_state 共用；中途离开为 500，重置为 600）
	public static final int STATE_SUCC = 100;

	// Activity 立即退出之前发送广播
	public static void broadBeforeExit(Context activity, String broadFlag, int resultState, boolean ifInnerCall) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		// Only the MAN and SET flags send a broadcast; any other flag, null included, returns
		// before anything is sent. Comparing from the literal keeps a null flag from throwing.
		if ("MAN".equals(broadFlag)) {
			bundle.putInt("man_state", resultState);
		} else if ("SET".equals(broadFlag)) {
			bundle.putInt("set_state", resultState);
		} else {
			return;
		}

		// The action is the package name with a suffix joined with no separator, so a receiver
		// must build the same string; inner calls use the setpwdresult suffix and other calls use
		// the result suffix.
		if (ifInnerCall) {
			LogUtil.w(TAG, "broadBeforeExit ifInnerCall Y.");
			intent.setAction(new StringBuilder()
					.append(activity.getPackageName())
					.append("com.360qcoin.setpwdresult").toString());
		} else {
			intent.setAction(new StringBuilder()
					.append(activity.getPackageName())
					.append("com.360qcoin.result").toString());
		}
		intent.putExtras(bundle);
		activity.sendBroadcast(intent);
	}
	//带用户异常状态
	public static void broadBeforeExit2(Context activity, String broadFlag, int resultState, int userState, boolean ifInnerCall) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		if ("MAN".equals(broadFlag)) {
			bundle.putInt("man_state", resultState);
		} else if ("SET".equals(broadFlag)) {
			bundle.putInt("set_state", resultState);
		} else {
			return;
		}
		// Same as broadBeforeExit plus a user_exception extra. It is added only after the flag
		// check, so an unknown flag still sends nothing.
		bundle.putInt("user_exception", userState);
		if (ifInnerCall) {
			LogUtil.w(TAG, "broadBeforeExit ifInnerCall Y.");
			intent.setAction(new StringBuilder()
					.append(activity.getPackageName())
					.append("com.360qcoin.setpwdresult").toString());
		} else {
			intent.setAction(new StringBuilder()
					.append(activity.getPackageName())
					.append("com.360qcoin.result").toString());
		}
		intent.putExtras(bundle);
		activity.sendBroadcast(intent);
	}

	public static String checkQCoinPWD(String newPWD, String repeat, String userName, String oldPWD) {
		// Checks run in a fixed order and the first failure's message is returned; an empty string
		// means every check passed. Length is 6 to 18 inclusive. So "123456" passes the length
		// check but fails the character-class check, while "abc12!" reaches the username and
		// old-password checks. Those two checks are skipped when userName or oldPWD is null or
		// empty. newPWD must be non-null.
		if (newPWD.length() < 6 || newPWD.length() > 18) {
			return OutRes.getString(OutRes.string.error_set_pwd_length);
		} else if (isDigitsOnly(newPWD) || isLetterOnly(newPWD)
				|| isSpecialCharacterOnly(newPWD)) {
			return OutRes.getString(OutRes.string.error_set_pwd_two_format);
		} else if (!TextUtils.isEmpty(userName) && newPWD.equals(userName)) {
			return OutRes.getString(OutRes.string.error_set_pwd_same_username);
		} else if (!TextUtils.isEmpty(oldPWD) && newPWD.equals(oldPWD)) {
			return OutRes.getString(OutRes.string.error_set_pwd_samepwd);
		} else if (!newPWD.equals(repeat)) {
			return OutRes.getString(OutRes.string.error_set_pwd_pwddif);
		} else
			return "";
	}

	/**
	 * 是否为纯数字密码
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isDigitsOnly(CharSequence str) {
		// Character.isDigit accepts any Unicode digit, not only ASCII. An empty sequence returns
		// true, though checkQCoinPWD rejects short input before calling this.
		int len = str.length();
		for (int i = 0; i < len; i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 是否为纯字母密码
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isLetterOnly(CharSequence str) {
		// Character.isLetter accepts any Unicode letter, so a password made only of CJK characters
		// counts as letters only.
		int len = str.length();
		for (int i = 0; i < len; i++) {
			if (!Character.isLetter(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 是否为纯特殊字符密码
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isSpecialCharacterOnly(CharSequence str) {
		// True when no character is a digit or a letter: "!@#$%^" gives true and "a!@#" gives
		// false. Whitespace counts as special, and an empty sequence gives true.
		int len = str.length();
		for (int i = 0; i < len; i++) {
			if (Character.isDigit(str.charAt(i))
					|| Character.isLetter(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	// 数字小键盘的上移
	public static void justMoveByCustomScrollView(Activity activity,
			CustomScrollView scrollview, int height, int firstScroll) {
		// The view is enabled and its scrollbar hidden at once. The scroll itself is posted to the
		// UI thread by FastScrollThread, so it runs after the work the UI thread already has
		// queued.
		scrollview.setEnabled(true);
		scrollview.setVerticalScrollBarEnabled(false);
		Thread thread = new Thread(new PPUtils.FastScrollThread(activity,
				scrollview, height, firstScroll));
		thread.start();
	}

	/**
	 * Returns the resources' configuration after adjustOrientation, which writes into the object
	 * it is given rather than a copy.
	 */
	public static Configuration getConfiguration(Context context) {
		Configuration configuration = context.getResources()
				.getConfiguration();
		return adjustOrientation(context, configuration);
	}

	public static Configuration adjustOrientation(Context context,
			Configuration configuration) {
		// Only landscape and portrait are kept as reported; any other value is replaced from the
		// display rotation.
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
				|| configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
			return configuration;
		configuration.orientation = getOrientation(context);
		return configuration;
	}

	public static int getOrientation(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Rotations 0 and 180 map to portrait and 90 and 270 to landscape; any other value falls
		// back to portrait.
		int rotation = windowManager.getDefaultDisplay().getRotation();
		if (rotation == Surface.ROTATION_0
				|| rotation == Surface.ROTATION_180) {
			return Configuration.ORIENTATION_PORTRAIT;
		} else if (rotation == Surface.ROTATION_90
				|| rotation == Surface.ROTATION_270) {
			return Configuration.ORIENTATION_LANDSCAPE;
		}
		return Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Converts Drawable to Bitmap with the same size.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		// The bitmap takes the drawable's intrinsic size, which must be positive, because
		// createBitmap rejects a non-positive width or height such as the -1 reported by drawables
		// with no intrinsic size. Non-opaque drawables get ARGB_8888 to keep alpha; opaque ones
		// get RGB_565 at two bytes per pixel.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		bitmap = Bitmap.createBitmap(width, height,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// The bounds must be set before draw so that the drawable fills the whole bitmap.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	// 隐藏界面显示输入法
	public static void hideInputNotAlways(Activity context) {
		// Needs a focused view with a window token; with no focus nothing happens. HIDE_NOT_ALWAYS
		// leaves a keyboard open when it was shown with SHOW_FORCED. Any exception is logged and
		// swallowed.
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			View focusView = context.getCurrentFocus();
			if (focusView != null) {
				if (inputMethodManager != null) {
					IBinder iBinder = focusView.getWindowToken();
					if (iBinder != null) {
						inputMethodManager.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG,"Exception", e);
		}
	}

	/**
	 * 短信验证码类
	 */
	public static class SMSConfirCodeUtil {
		/**
		 * Shadows the outer TAG, so log lines from this class use their own tag.
		 */
		public static final String TAG = "SMSFilter";

		// 获取短信验证码
		public static String getConfirmCode(Context context, String body,
				int confirmCodeLen) {
			String sCode = null;// 验证码
			// A non-positive length falls back to 6 digits.
			if (confirmCodeLen <= 0) {
				confirmCodeLen = 6;
			}
			try {
				// Tag pairs are tried in a fixed order and only the first match is used. The body
				// is cut at the first occurrence of the leading tag, so digits before that tag are
				// never picked up. With length 6 and a body of "...tag_1...code 482913, tag_2...",
				// the result is "482913".
				if (body.contains(OutRes
						.getString(OutRes.string.message_tag_1))
						&& body.contains(OutRes
								.getString(OutRes.string.message_tag_2))) {
					body = body.substring(
							body.indexOf(OutRes
									.getString(OutRes.string.message_tag_1)),
							body.length());
					sCode = PPUtils.getFixedNumber(body, confirmCodeLen);
				} else if (body.contains(OutRes
						.getString(OutRes.string.message_tag_3))
						&& body.contains(OutRes
								.getString(OutRes.string.message_tag_5))) {
					body = body.substring(
							body.indexOf(OutRes
									.getString(OutRes.string.message_tag_3)),
							body.length());
					sCode = PPUtils.getFixedNumber(body, confirmCodeLen);
				} else if (body.contains(OutRes
						.getString(OutRes.string.message_tag_1))
						&& body.contains(OutRes
								.getString(OutRes.string.message_tag_4))) {
					body = body.substring(
							body.indexOf(OutRes
									.getString(OutRes.string.message_tag_1)),
							body.length());
					sCode = PPUtils.getFixedNumber(body, confirmCodeLen);
				} else if (body.contains(OutRes
						.getString(OutRes.string.message_tag_6))) {
					body = body.substring(
							body.indexOf(OutRes
									.getString(OutRes.string.message_tag_6)),
							body.length());
					sCode = PPUtils.getFixedNumber(body, confirmCodeLen);
				} else if(body.contains(OutRes
						.getString(OutRes.string.message_tag_7))) {
					body = body.substring(
							body.indexOf(OutRes
									.getString(OutRes.string.message_tag_7)),
							body.length());
					sCode = PPUtils.getFixedNumber(body, confirmCodeLen);
				} else {
					// No branch matched, so sCode stays null. It also stays null when no digit run
					// is found or when an exception occurs, for example a null body.
					LogUtil.v(TAG, "not our message.");
				}
			} catch (Exception e) {
				LogUtil.e(TAG,"Exception", e);
			}
			return sCode;
		}
	}

	/**
	 * 根据字符串获取固定长度的数字
	 * 
	 * @param str
	 * @return
	 */
	public static String getFixedNumber(String str, int len) {
		// The regex finds the first run of len consecutive digits. A longer run yields its first
		// len digits, so "code 1234567" with len 6 gives "123456". Null is returned for a null
		// str, len <= 0, a str shorter than len, or no match.
		String regexp = "\\d{" + len + "}";

		String strNumber = null;
		if ((str != null) && (len > 0) && (str.length() >= len)) {
			LogUtil.d(TAG, "getFixedNumber, str length : " + str.length());
			Pattern p = Pattern.compile(regexp);
			Matcher m = p.matcher(str);
			if (m.find()) {
				int t = m.start();
				strNumber = str.substring(t, t + m.group().length());
			}
		}
		return strNumber;
	}

	/**
	 * 
	 * .so文件处理部分
	 * 
	 */
	private static boolean ifSameFile(Context context, String assetsfn,
			String localfn) {
		// Compares the MD5 of the asset and of the local file. A read that fails leaves its hash
		// as an empty string, so a missing local file compares unequal to a readable asset. Each
		// stream is closed in its own finally block.
		String assetsmd5 = "";
		String localmd5 = "";
		InputStream in = null;
		try {
			in = context.getAssets().open(assetsfn);
			assetsmd5 = MD5Util.getFileMD5String(in);
		} catch (Exception e) {
			LogUtil.e(TAG, "Exception", e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		InputStream localIn = null;
		try {
			localIn = context.openFileInput(localfn);
			localmd5 = MD5Util.getFileMD5String(localIn);
		} catch (Exception e) {
			LogUtil.e(TAG, "Exception", e);
		} finally {
			try {
				if (localIn != null) {
					localIn.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		LogUtil.e(TAG, "ifSameFile assetsmd5 : " + assetsmd5);
		LogUtil.e(TAG, "ifSameFile localmd5 : " + localmd5);

		return assetsmd5.equals(localmd5);
	}
	
	public static String getCheckResult(String result) {
		String ret = "";
		// Server check codes are matched case-insensitively. The loopup and loopdown codes share
		// one message, and any other code, null included, gives an empty string.
		if ("illegal_input_repeat".equalsIgnoreCase(result)) {
			ret = "密码不能为重复数字";
		} else if ("illegal_input_loopup".equalsIgnoreCase(result)) {
			ret = "密码不能为连续数字";
		} else if ("illegal_input_loopdown".equalsIgnoreCase(result)) {
			ret = "密码不能为连续数字";
		}
		return ret;
	}

	// 根据网络错误码获取提示信息
	public static String getErrorMessage(int errorCode) {
		// Codes -1 and 2 to 8 each have their own message; any other code, such as 0 or 1, keeps
		// the generic default.
		String msg = "网络错误，获取数据失败";
		if (errorCode == 2) {
			msg = "网络数据读写异常";
		} else if (errorCode == 3) {
			msg = "网络连接超时";
		} else if (errorCode == 5) {
			msg = "网络未知错误";
		} else if (errorCode == 4) {
			msg = "网络异常，请切换到net接入点重试";
		} else if (errorCode == -1) {
			msg = "网络任务已经被取消";
		} else if (errorCode == 6) {
			msg = "安全验证未通过，请检查手机时间是否正确，网络接入点是否为net";
		} else if (errorCode == 7) {
			msg = "网络环境异常，请检查网络";
		} else if (errorCode == 8) {
			msg = "服务器返回异常";
		}
		return msg;
	}

	private static boolean ifHasSoLib(Context context, String sofn) {
		// Checks the bare file name under the files directory, the same path that loadLib later
		// loads.
		sofn = context.getFilesDir().getPath() + "/" + sofn;
		return new File(sofn).exists();
	}

	public static void copyAssetstoFile(Context context, String assetsfn,
			String localfn) {
		LogUtil.e(TAG, "enter copyAssetstoFile.");
		InputStream instream = null;
		FileOutputStream outstream = null;
		try {
			// MODE_PRIVATE replaces any earlier content. Data is copied in 1 KB chunks. Errors are
			// logged and not rethrown, and both streams are closed in finally.
			instream = context.getAssets().open(assetsfn);
			outstream = context.openFileOutput(localfn,
					Context.MODE_PRIVATE);
			int length = -1;

			byte[] buf = new byte[1024];
			while ((length = instream.read(buf)) != -1) {
				outstream.write(buf, 0, length);
			}
		} catch (Exception ex) {
			LogUtil.e(TAG,"Exception", ex);
		} finally {
			try {
				if (instream != null) {
					instream.close();
				}
				if (outstream != null) {
					outstream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 根据CPU架构获取so在assets中的路径
	public static String getSolibFullName(String soname) {
		// The asset path gets a lib prefix and a .so suffix, with the folder chosen by substring
		// match. mips and x86 are tested first, so "x86_64" maps to so/x86. "armeabi-v7a" gives
		// "so/armeabi-v7a/libfoo.so" for "foo". Any other ABI, such as "arm64-v8a", falls to
		// so/armeabi.
		String cpu = Build.CPU_ABI;
		soname = "lib" + soname + ".so";
		if (cpu.indexOf("mips") != -1) {
			soname = "so/mips/" + soname;
		} else if (cpu.indexOf("x86") != -1) {
			soname = "so/x86/" + soname;
		} else if (cpu.indexOf("armeabi-v7a") != -1) {
			soname = "so/armeabi-v7a/" + soname;
		} else {
			soname = "so/armeabi/" + soname;
		}
		return soname;
	}

	// 把so从assets复制到files目录下并加载
	public static void loadLib(Context context, String sofn) {
		// The asset path carries the ABI folder and lib prefix, while the local copy uses sofn as
		// given. The local file is copied when missing, deleted and recopied when its MD5 differs
		// from the asset, and otherwise left alone. System.load needs an absolute path, which is
		// why the files directory path is prepended.
		String assetPath = getSolibFullName(sofn);
		if (!ifHasSoLib(context, sofn)) {
			LogUtil.e(TAG, "loadLib !ifHasSoLib");
			copyAssetstoFile(context, assetPath, sofn);
		} else if (!ifSameFile(context, assetPath, sofn)) {
			LogUtil.e(TAG, "loadLib !ifSameFile");
			File f = new File(context.getFilesDir().getPath() + "/" + sofn);
			f.delete();
			copyAssetstoFile(context, assetPath, sofn);
		} else {
			LogUtil.e(TAG, "loadLib no copy");
		}
		LogUtil.e(TAG, "loadLib try real load.");
		System.load(context.getFilesDir().getPath() + "/" + sofn);
	}

	/**
	 * scroll的上移类
	 * 
	 */
	static class FastScrollThread implements Runnable {
		private Activity activity;
		private CustomScrollView scrollview;
		private int height = 1;
		private int toScrollY = 0;

		FastScrollThread(Activity activity, CustomScrollView scrollview,
				int height, int toScrollY) {
			this.activity = activity;
			this.scrollview = scrollview;
			this.height = height;
			this.toScrollY = toScrollY;
		}

		/**
		 * Views may only be touched on the UI thread, so this thread just posts. The UI code
		 * scrolls to the bottom first, then jumps and smooth-scrolls to height, a y offset in
		 * pixels.
		 */
		public void run() {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					scrollview.fullScroll(ScrollView.FOCUS_DOWN);
					scrollview.scrollTo(0, height);
					scrollview.smoothScrollTo(0, height);
				}
			});
		}
	}

	public static int getNextId() {
		// Post-increment: the first call returns 1, the next 2, and so on.
		return PPUtils.id++;
	}

	// 得到状态栏高度
	@SuppressWarnings("unused")
	public static int getStatusBarHeight(Context context) {
		Class<?> c = null;
		Object obj = null;
		java.lang.reflect.Field field = null;
		int x = 0, statusBarHeight = 0;
		try {
			// The resource id is read by reflection from the internal dimen class and then
			// resolved to pixels. Any failure along the way is printed and the method returns 0.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	public static byte[] read2Byte(InputStream inStream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		// Reads until end of stream, then closes both streams, so the caller's input stream is
		// closed on return.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	public static byte[] postXml(String path, String param, String enc)
			throws IOException {
		// The body is encoded with enc, which is also named as the charset in Content-Type;
		// Content-Length is the encoded byte count.
		byte[] data = param.getBytes(enc);
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml; charset=" + enc);
		conn.setRequestProperty("Content-Length", String.valueOf(data.length));
		// Five-second connect timeout. Connection and I/O errors propagate as IOException.
		conn.setConnectTimeout(5000);
		OutputStream outStream = conn.getOutputStream();
		outStream.write(data);
		outStream.flush();
		outStream.close();
		// Only status 200 returns the response bytes; any other status returns null.
		if (conn.getResponseCode() == 200) {
			return read2Byte(conn.getInputStream());
		}
		return null;
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values, so 31 px at density 3.0 gives 10.83,
		// which becomes 10.
		return (int) (pxValue / scale + 0.5f);
	}

	public static int dip2px(Context context, float dipValue) {
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		int screenSmallSize = screenWidth > screenHeight ? screenHeight
				: screenWidth;
		// xdpi holds the screen's shorter side in dp, used below as a ratio to a 360 dp base
		// width.
		float xdpi = screenSmallSize / context.getResources()
				.getDisplayMetrics().density;
		final float scale = context.getResources().getDisplayMetrics().density;
		// 数据基于360固定宽度计算
		return (int) ((scale * dipValue) * (xdpi / 360f) + 0.5f);
	}

	public static int px2sp(Context context, float pxValue) {
		// scaledDensity includes the user's font-size setting, so results change with that
		// setting.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	public static String deleteHeadZero(String account) {
		int strLength = account.length();
		// Leading zeros are removed, but at least one character is always kept: "0012" becomes
		// "12" and "000" becomes "0". An empty string is returned unchanged, and a null account
		// throws.
		while (strLength > 1 && '0' == account.charAt(0)) {
			account = account.substring(1, strLength);
			strLength = account.length();
			if (strLength == 1) {
				break;
			}
		}
		return account;
	}
	
	public static String GetMD5Sign(HashMap<String, String> params, String key) {
        // 排序
        List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(
                params.entrySet());
        // Sorting by key makes the signature independent of HashMap iteration order.
        Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
            public int compare(Map.Entry<String, String> o1,
                               Map.Entry<String, String> o2) {
                return (o1.getKey()).toString().compareTo(o2.getKey());
            }
        });

        StringBuilder sbuilder = new StringBuilder();

        for (Map.Entry<String, String> entry : infoIds) {
            String value = entry.getValue();
            String keyName = entry.getKey();
            // A null value is appended as the text "null".
            sbuilder.append(keyName).append("=").append(value).append("&");
        }
        // md5加密
        String MD5Sign = "";
        if (sbuilder.toString().endsWith("&")) {
            sbuilder.deleteCharAt(sbuilder.length() - 1);
        }
        // The trailing & is dropped and the key is appended with no separator, so {b=2, a=1} with
        // key K is signed as "a=1&b=2K". An empty map signs only the key.
        sbuilder.append(key);
        MD5Sign = MD5.getMD5(sbuilder.toString());
        LogUtil.d(TAG, "MD5Sign=" + MD5Sign);
        return MD5Sign;
    }
	
	public static String getSecureString( Context context, HashMap<String, String> params, String key  ) throws NoSuchAlgorithmException ,NoSuchPaddingException{
	    try {
	    	 // RiskInfoUtil receives params before any key is removed.
	    	 RiskInfoUtil riskInfo=new RiskInfoUtil(context.getApplicationContext());
	 	    riskInfo.setParam(params);
	 	    StringBuilder sbuilder=new StringBuilder();
	 	    // Listed keys are moved out of params in array order, so the caller's map is changed.
	 	    // With {reset_answer=x, imei=y, amount=1}, the text is "reset_answer=x&imei=y" and
	 	    // params is left with only amount.
	 	    for(int index=0;index<desParams.length;index++){
	 	    	if(params.containsKey(desParams[index])){
	 	    		sbuilder.append( desParams[index] ).append( "=" ).append( params.get( desParams[index] ) ).append( "&" );
	 	    		params.remove(desParams[index]);
	 	    	}
	 	    }
	 	    for(int index=0;index<deviceParams.length;index++){
	 	    	if(params.containsKey(deviceParams[index])){
	 	    		sbuilder.append( deviceParams[index] ).append( "=" ).append( params.get(deviceParams[index]) ).append( "&" );
	 	    		params.remove(deviceParams[index]);
	 	    	}
	 	    }
	 	    if (sbuilder.length() > 0)
	 	    	sbuilder.deleteCharAt(sbuilder.length() - 1);
	 	    LogUtil.w(TAG, "getSecureString length : "+sbuilder.length());
	 	    // The key must be at least 16 characters: the first 16 are passed as one argument and
	 	    // the rest as the second. The cipher output is returned Base64-encoded.
	 	    AESUtil util = new AESUtil(key.substring(0, 16), key.substring(16, key.length()), "AES/CBC/PKCS5Padding", 128);
	 	   return Base64.encode( util.encrypt( sbuilder.toString() ));
	    } catch (Exception e) {
	    	// On any failure, isapk=Y is added if absent before rethrowing. Keys already moved out
	    	// of params stay removed.
	    	if (!params.containsKey("isapk")) {
	    		params.put("isapk", "Y");
			}
	    	throw e;
		}
	}
}
