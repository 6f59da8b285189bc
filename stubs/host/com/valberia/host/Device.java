package com.valberia.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.zentero.qcoinpay.imageutils.LoadResource;
import com.zentero.qcoinpay.res.GSR;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

import com.valberia.helper.EzAppUtils;
import com.valberia.render.GameActivity;

/**
 * The device of the start command: launches, follows, taps, types and shows each screen. A phone
 * of common size (360x640 dp at xhdpi) on Wi-Fi, with an IMEI, mounted external storage and a
 * store app that opens market: links; a SIM and a location fix come from steps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Device {
	static final String IMEI = "867530021234560";
	static final ComponentName STORE = new ComponentName("com.valberia.host.store", "com.valberia.host.store.StoreActivity");
	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
	private final List<View> mGone = new ArrayList<>();
	private Application mApp;
	private int mShots, mToasts, mLogs, mBroadcasts, mSms;
	private ConnectivityManager mNetwork;
	private NetworkInfo mWifi;
	private Location mFix;

	@Test
	public void run() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		StandInServer.start();
		setUp();
		List<String> args = new ArrayList<>(Arrays.asList(System.getProperty("start.args", "").split("\u0001")));
		args.removeIf(String::isEmpty);
		int dash = args.indexOf("--");
		List<String> steps = dash < 0 ? new ArrayList<>() : args.subList(dash + 1, args.size());
		List<String> launch = dash < 0 ? args : args.subList(0, dash);
		if (!launch.isEmpty() && !Activity.class.isAssignableFrom(Class.forName(launch.get(0)))) {
			example(launch, steps);
			return;
		}
		Intent intent;
		if (launch.isEmpty()) {
			intent = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
		} else {
			intent = new Intent().setClassName(mApp, launch.get(0));
			for (String extra : launch.subList(1, launch.size())) {
				int eq = extra.indexOf('=');
				intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
			}
		}
		System.out.println("> start " + intent.getComponent().getClassName() + " " + intent.getExtras());
		open(intent);
		settle(launch.isEmpty() ? 3 : 1);
		for (String step : steps) {
			System.out.println("> " + step);
			step(step);
			settle(1);
		}
		System.out.println("> the start command ends");
	}

	/** The phone before the app starts: its IMEI, Wi-Fi, external storage and app store. */
	private void setUp() throws Exception {
		shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager telephony = mApp.getSystemService(TelephonyManager.class);
		shadowOf(telephony).setDeviceId(IMEI);
		shadowOf(telephony).setImei(0, IMEI);
		mNetwork = mApp.getSystemService(ConnectivityManager.class);
		mWifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(mNetwork).setNetworkInfo(ConnectivityManager.TYPE_WIFI, mWifi);
		shadowOf(mNetwork).setActiveNetworkInfo(mWifi);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2_000_000, 1_000_000, 1_000_000);
		shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(STORE);
		IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
		market.addCategory(Intent.CATEGORY_DEFAULT);
		market.addDataScheme("market");
		shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(STORE, market);
	}

	/** A library example: the steps set up the device, then its run(Context, Map) gets the key=value inputs. */
	private void example(List<String> launch, List<String> steps) throws Exception {
		Map<String, String> input = new LinkedHashMap<>();
		for (String pair : launch.subList(1, launch.size())) {
			input.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		for (String step : steps) {
			System.out.println("> " + step);
			step(step);
		}
		System.out.println("> run " + launch.get(0) + " " + input);
		Class.forName(launch.get(0)).getMethod("run", Context.class, Map.class).invoke(null, mApp, input);
		settle(8);
		System.out.println("> the start command ends");
	}

	/** One user action; later issues add their own. */
	private void step(String step) throws Exception {
		String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
		if (step.startsWith("tap:")) {
			View view = find(arg, false);
			if (view == null) throw new IllegalStateException("no view shows " + arg);
			if (view.isEnabled()) view.performClick();
			else System.out.println("> " + arg + " is disabled: the tap does nothing");
		} else if (step.startsWith("type:")) {
			EditText edit = (EditText) find(null, true);
			if (edit == null) throw new IllegalStateException("no edit field");
			edit.requestFocus();
			edit.setText(arg);
		} else if (step.equals("back")) {
			// the key itself, to the open dialog or else the activity, so that its onKeyDown sees it as on a device
			List<View> roots = roots();
			View window = roots.get(dialog(roots));
			window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (step.startsWith("key:")) {
			// the secure keyboard's keys (digits, del, ok); a hidden keyboard opens by tapping the password boxes
			for (String key : arg.matches("\\d+") ? arg.split("") : new String[] { arg }) {
				View found = key(key);
				if (found == null && find(view -> view instanceof MobileKeyBoardEditView) != null) {
					find(view -> view instanceof MobileKeyBoardEditView).performClick();
					found = key(key);
				}
				if (found == null) throw new IllegalStateException("no key shows " + key);
				found.performClick();
			}
		} else if (step.startsWith("js:")) {
			// plays the page's script: NAME.method() on the JavaScript object the page was given
			WebView web = (WebView) find(view -> view instanceof WebView);
			Object target = shadowOf(web).getJavascriptInterface(arg.substring(0, arg.indexOf('.')));
			target.getClass().getMethod(arg.substring(arg.indexOf('.') + 1, arg.indexOf('('))).invoke(target);
		} else if (step.startsWith("fill:") || step.startsWith("sms:")) {
			// fill:HINT=TEXT types into the edit field with that hint; sms:HINT the code of the last SMS
			String hint = step.startsWith("sms:") ? arg : arg.substring(0, arg.indexOf('='));
			EditText edit = hinted(top().getWindow().getDecorView(), hint);
			if (edit == null) throw new IllegalStateException("no edit field with hint " + hint);
			String last = null;
			for (int i = 0; step.startsWith("sms:") && i < 50 && (last = newSms()) == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			edit.setText(step.startsWith("sms:") ? last.replaceAll("^\\D*(\\d{6}).*$", "$1") : arg.substring(arg.indexOf('=') + 1));
		} else if (step.startsWith("wait:")) {
			settle(Integer.parseInt(arg));
		} else if (step.startsWith("sim:")) {
			// a card of that operator in slot 0: its IMSI and its subscription
			TelephonyManager telephony = mApp.getSystemService(TelephonyManager.class);
			shadowOf(telephony).setSimOperator(arg);
			shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
			shadowOf(telephony).setSubscriberId(arg + "1234567890");
			shadowOf(telephony).setTelephonyManagerForSubscriptionId(1, telephony);
			shadowOf(mApp.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder()
					.setId(1).setSimSlotIndex(0).setMcc(arg.substring(0, 3)).setMnc(arg.substring(3)).buildSubscriptionInfo());
		} else if (step.equals("net:off") || step.equals("net:on")) {
			shadowOf(mNetwork).setActiveNetworkInfo(step.equals("net:on") ? mWifi : null);
			shadowOf(mNetwork).setNetworkInfo(ConnectivityManager.TYPE_WIFI, step.equals("net:on") ? mWifi
					: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		} else if (step.startsWith("geo:")) {
			// the network provider's fix, sent again each second as the device finds itself
			mFix = new Location(LocationManager.NETWORK_PROVIDER);
			mFix.setLatitude(Double.parseDouble(arg.split(",")[0]));
			mFix.setLongitude(Double.parseDouble(arg.split(",")[1]));
		} else if (step.startsWith("engine:")) {
			engine(arg);
		} else {
			throw new IllegalArgumentException("unknown step " + step);
		}
	}

	/** engine:NAME(ARG,...) calls EzAppUtils' public static NAME on the render thread, as the engine does. */
	private void engine(String call) {
		String[] parts = call.split("[(),]");
		for (Method method : EzAppUtils.class.getMethods()) {
			if (!method.getName().equals(parts[0]) || method.getParameterCount() != parts.length - 1
					|| !Modifier.isStatic(method.getModifiers())) continue;
			Object[] args = new Object[parts.length - 1];
			for (int i = 0; i < args.length; i++) {
				Class<?> type = method.getParameterTypes()[i];
				String value = parts[i + 1].trim();
				args[i] = type == int.class ? Integer.valueOf(value) : type == double.class ? Double.valueOf(value)
						: type == boolean.class ? (Object) Boolean.valueOf(value) : value;
			}
			GameActivity.instance.runOnRenderThread(() -> {
				try {
					Object result = method.invoke(null, args);
					if (method.getReturnType() != void.class) System.out.println("> engine: " + call + " returned " + result);
				} catch (Exception e) {
					System.out.println("> engine: " + call + " failed: " + (e.getCause() != null ? e.getCause() : e));
				}
			});
			return;
		}
		throw new IllegalArgumentException("EzAppUtils has no public static " + call);
	}

	/** The text of the last SMS that reached the device since the last one used, or null. */
	private String newSms() {
		List<Intent> broadcasts = shadowOf(mApp).getBroadcastIntents();
		String text = null;
		for (; mSms < broadcasts.size(); mSms++) {
			if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(broadcasts.get(mSms).getAction())) {
				text = Telephony.Sms.Intents.getMessagesFromIntent(broadcasts.get(mSms))[0].getMessageBody();
			}
		}
		return text;
	}

	private void open(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		if (!mStack.isEmpty()) mStack.get(mStack.size() - 1).pause();
		mStack.add(Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true));
		report();
	}

	private Activity top() {
		return mStack.get(mStack.size() - 1).get();
	}

	/** Lets time pass, follows started and finished activities, and shows what changed. */
	private void settle(int seconds) throws Exception {
		for (int i = 0; i < seconds * 10; i++) {
			Thread.sleep(30); // real time too, for the stand-in server's answers
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) shadowOf(looper).idle();
			}
			Thread.sleep(100); // real time passes too: background work (HTTP to the stand-in server) needs it
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (mFix != null && i % 10 == 0) {
				mFix.setTime(System.currentTimeMillis());
				shadowOf(mApp.getSystemService(LocationManager.class)).simulateLocation(mFix);
			}
			Intent next;
			while ((next = shadowOf(mApp).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && next.getComponent().getPackageName().equals(mApp.getPackageName())
						&& mApp.getPackageManager().resolveActivity(next, 0) != null) {
					System.out.println("> app starts " + next.getComponent().getClassName() + " " + next.getExtras());
					open(next);
				} else {
					System.out.println("> intent leaves the app: " + next + " " + next.getExtras() + (next.getData() != null ? " " + next.getDataString() : ""));
				}
			}
			for (int j = mStack.size() - 1; j >= 0; j--) {
				Activity activity = mStack.get(j).get();
				if (!activity.isFinishing()) continue;
				System.out.println("> finished " + activity.getClass().getName());
				mGone.add(activity.getWindow().getDecorView());
				boolean wasTop = j == mStack.size() - 1;
				mStack.remove(j).pause().stop().destroy();
				if (wasTop && !mStack.isEmpty()) mStack.get(mStack.size() - 1).resume();
			}
		}
		report();
	}

	private void report() throws Exception {
		List<Toast> toasts = shadowOf(mApp).getShownToasts();
		for (; mToasts < toasts.size(); mToasts++) {
			View shown = toasts.get(mToasts).getView();
			// a text toast has no view: its shadow keeps the text
			System.out.println("toast: " + (shown instanceof TextView ? ((TextView) shown).getText() : ReflectionHelpers.getField(shadowOf(toasts.get(mToasts)), "text")));
		}
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; mLogs < logs.size(); mLogs++) {
			ShadowLog.LogItem item = logs.get(mLogs);
			if (item.type >= Log.INFO && !item.tag.matches("Robolectric.*|SystemFonts|OverlayConfig|WindowOnBackDispatcher")) System.out.println("log " + item.tag + ": " + item.msg);
		}
		List<Intent> broadcasts = shadowOf(mApp).getBroadcastIntents();
		for (; mBroadcasts < broadcasts.size(); mBroadcasts++) {
			Intent broadcast = broadcasts.get(mBroadcasts);
			if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(broadcast.getAction())) {
				for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(broadcast)) {
					System.out.println("sms from " + sms.getOriginatingAddress() + ": " + sms.getMessageBody());
				}
			} else {
				System.out.println("broadcast: " + broadcast + " " + broadcast.getExtras());
			}
		}
		if (mStack.isEmpty()) {
			System.out.println("screen: (no activity)");
			return;
		}
		System.out.println("screen: " + top().getClass().getSimpleName());
		for (View root : roots()) {
			StringBuilder texts = new StringBuilder();
			texts(root, texts);
			System.out.println("  texts:" + texts);
			if (root.getWidth() > 0 && root.getHeight() > 0) {
				Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bitmap));
				File file = new File("target/screens", String.format("%02d-%s.png", ++mShots, top().getClass().getSimpleName()));
				file.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(file)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("  screenshot: " + file);
			}
		}
	}

	/** The window roots: the activity and the dialogs or popups above it, topmost last. */
	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		WindowManagerGlobal global = WindowManagerGlobal.getInstance();
		for (String name : global.getViewRootNames()) {
			View root = global.getRootView(name);
			if (root != null && root.isShown()) roots.add(root);
		}
		roots.removeAll(mGone);
		for (ActivityController<? extends Activity> below : mStack) roots.remove(below.get().getWindow().getDecorView());
		roots.add(0, top().getWindow().getDecorView());
		return roots;
	}

	/** The index of the topmost dialog's window among the roots, or 0 (the activity) when none is open. */
	private static int dialog(List<View> roots) {
		int i = roots.size() - 1;
		while (i > 0 && ((WindowManager.LayoutParams) roots.get(i).getLayoutParams()).type != WindowManager.LayoutParams.TYPE_APPLICATION) i--;
		return i;
	}

	/** The topmost shown view that matches. */
	private View find(Predicate<View> match) {
		List<View> roots = roots();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View found = find(roots.get(i), match);
			if (found != null) return found;
		}
		return null;
	}

	private View find(View view, Predicate<View> match) {
		if (!view.isShown()) return null;
		for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
			View found = find(((ViewGroup) view).getChildAt(i), match);
			if (found != null) return found;
		}
		return match.test(view) ? view : null;
	}

	/** The keyboard key that shows the image of KEY, as the user reads the keys. */
	private View key(String key) throws Exception {
		View found = null;
		for (String name : key.equals("ok") ? new String[] { "con", "con_highlight" } : new String[] { key }) {
			Drawable image = LoadResource.getInstance(mApp).getResourceDrawable(GSR.class.getField("n_key_" + name + "_nor").getInt(null));
			found = found != null ? found : find(view -> view.getBackground() != null
					&& ((BitmapDrawable) image).getBitmap().sameAs(bitmap(view.getBackground().getCurrent())));
		}
		return found;
	}

	private static Bitmap bitmap(Drawable drawable) {
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	/** The topmost shown view that shows TEXT (or an edit field); with a dialog open, only in the dialog. */
	private View find(String text, boolean edit) {
		List<View> roots = roots();
		for (int i = roots.size() - 1; i >= dialog(roots); i--) {
			View found = find(roots.get(i), text, edit);
			if (found != null) return found;
		}
		return null;
	}

	private View find(View view, String text, boolean edit) {
		if (!view.isShown()) return null;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View found = find(group.getChildAt(edit ? group.getChildCount() - 1 - i : i), text, edit);
				if (found != null) return found;
			}
		}
		if (edit) return view instanceof EditText && (view.isFocused() || ((EditText) view).length() == 0) ? view : null;
		CharSequence shown = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
		if (shown == null || !shown.toString().trim().equals(text)) return null;
		while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
		return view;
	}

	private EditText hinted(View view, String hint) {
		if (!view.isShown()) return null;
		if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) return (EditText) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = hinted(((ViewGroup) view).getChildAt(i), hint);
			if (found != null) return found;
		}
		return null;
	}

	private void texts(View view, StringBuilder out) {
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).length() > 0) out.append(" [").append(((TextView) view).getText()).append(']');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
		}
	}
}
