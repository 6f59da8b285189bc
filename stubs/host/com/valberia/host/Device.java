package com.valberia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The device of the start command: launches, follows, taps, types and shows each screen. */
@RunWith(RobolectricTestRunner.class)
public class Device {
	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
	private final List<View> mGone = new ArrayList<>();
	private Application mApp;
	private int mShots, mToasts, mLogs, mBroadcasts, mSms;

	@Test
	public void run() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		StandInServer.start();
		List<String> args = new ArrayList<>(Arrays.asList(System.getProperty("start.args", "").split("\u0001")));
		args.removeIf(String::isEmpty);
		int dash = args.indexOf("--");
		List<String> steps = dash < 0 ? new ArrayList<>() : args.subList(dash + 1, args.size());
		List<String> launch = dash < 0 ? args : args.subList(0, dash);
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
		System.out.println("> the start command ends");
		for (String step : steps) {
			System.out.println("> " + step);
			step(step);
			settle(1);
		}
	}

	/** One user action; later issues add their own. */
	private void step(String step) throws Exception {
		String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
		if (step.startsWith("tap:")) {
			View view = find(arg, false);
			if (view == null) throw new IllegalStateException("no view shows " + arg);
			view.performClick();
		} else if (step.startsWith("type:")) {
			EditText edit = (EditText) find(null, true);
			if (edit == null) throw new IllegalStateException("no edit field");
			edit.requestFocus();
			edit.setText(arg);
		} else if (step.equals("back")) {
			// the key itself, so that an activity's onKeyDown sees it as on a device
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (step.startsWith("fill:") || step.startsWith("sms:")) {
			// fill:HINT=TEXT types into the edit field with that hint; sms:HINT the code of the last SMS
			String hint = step.startsWith("sms:") ? arg : arg.substring(0, arg.indexOf('='));
			EditText edit = hinted(top().getWindow().getDecorView(), hint);
			if (edit == null) throw new IllegalStateException("no edit field with hint " + hint);
			for (int i = 0; step.startsWith("sms:") && i < 50 && SmsNetwork.SENT.size() == mSms; i++) Thread.sleep(100);
			String last = SmsNetwork.SENT.isEmpty() ? "" : SmsNetwork.SENT.get(SmsNetwork.SENT.size() - 1)[1];
			edit.setText(step.startsWith("sms:") ? last.replaceAll("^\\D*(\\d{6}).*$", "$1") : arg.substring(arg.indexOf('=') + 1));
		} else if (step.startsWith("wait:")) {
			settle(Integer.parseInt(arg));
		} else {
			throw new IllegalArgumentException("unknown step " + step);
		}
	}

	private void open(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		if (!mStack.isEmpty()) mStack.get(mStack.size() - 1).pause();
		mStack.add(Robolectric.buildActivity(cls, intent).setup());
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
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next;
			while ((next = shadowOf(mApp).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && next.getComponent().getPackageName().equals(mApp.getPackageName())
						&& mApp.getPackageManager().resolveActivity(next, 0) != null) {
					System.out.println("> app starts " + next.getComponent().getClassName() + " " + next.getExtras());
					open(next);
				} else {
					System.out.println("> intent leaves the app: " + next + " " + next.getExtras());
				}
			}
			while (!mStack.isEmpty() && top().isFinishing()) {
				System.out.println("> finished " + top().getClass().getName());
				mGone.add(top().getWindow().getDecorView());
				mStack.remove(mStack.size() - 1).pause().stop().destroy();
				if (!mStack.isEmpty()) mStack.get(mStack.size() - 1).resume();
			}
		}
		report();
	}

	private void report() throws Exception {
		List<Toast> toasts = shadowOf(mApp).getShownToasts();
		for (; mToasts < toasts.size(); mToasts++) {
			View shown = toasts.get(mToasts).getView();
			System.out.println("toast: " + (shown instanceof TextView ? ((TextView) shown).getText() : ShadowToast.getTextOfLatestToast()));
		}
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; mLogs < logs.size(); mLogs++) {
			ShadowLog.LogItem item = logs.get(mLogs);
			if (item.type >= Log.INFO && !item.tag.startsWith("Robolectric")) System.out.println("log " + item.tag + ": " + item.msg);
		}
		for (; mSms < SmsNetwork.SENT.size(); mSms++) {
			System.out.println("sms to " + SmsNetwork.SENT.get(mSms)[0] + ": " + SmsNetwork.SENT.get(mSms)[1]);
		}
		List<Intent> broadcasts = shadowOf(mApp).getBroadcastIntents();
		for (; mBroadcasts < broadcasts.size(); mBroadcasts++) {
			System.out.println("broadcast: " + broadcasts.get(mBroadcasts) + " " + broadcasts.get(mBroadcasts).getExtras());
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

	private View find(String text, boolean edit) {
		List<View> roots = roots();
		for (int i = roots.size() - 1; i >= 0; i--) {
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
				View found = find(group.getChildAt(i), text, edit);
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
