package com.zentero.qcoinpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valberia.host.PayServer;
import com.valberia.host.StandInServer;
import com.zentero.qcoinpay.utils.SafeBoardUtil;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the pay SDK's tests: the stand-in server started, the pages closed after each test; a page's
 * start intent, the stand-in's accounts, views found on a page, the secure keyboard, the last broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PayTestBase {
	protected final Application mApp = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		StandInServer.start();
	}

	@After
	public void closePages() {
		RootActivity.killAll();
	}

	/** QcoinActivity showing the Act for a stand-in account (cookies q + qid, t + qid), with extras as name, value pairs. */
	public static Intent intent(Class<?> act, String qid, String... extras) {
		Intent intent = QcoinActivity.getIntent(RuntimeEnvironment.getApplication(), act).putExtra("qid", qid)
				.putExtra("qcookie", "q" + qid).putExtra("tcookie", "t" + qid);
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		return intent;
	}

	/** The shown view that matches, the topmost (last drawn) first. */
	public static View find(View view, Predicate<View> match) {
		if (!view.isShown()) return null;
		for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
			View found = find(((ViewGroup) view).getChildAt(i), match);
			if (found != null) return found;
		}
		return match.test(view) ? view : null;
	}

	public static View find(Activity act, Predicate<View> match) {
		return find(act.getWindow().getDecorView(), match);
	}

	public static View text(Activity act, String text) {
		return find(act, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
	}

	/** The rows of keys of the secure keyboard shown on the page, or null. */
	public static View keyboard(Activity act) {
		View cover = find(act, v -> v.getClass().getName().endsWith("MobileKeyBoard$MainLayout"));
		return cover == null ? null : ((ViewGroup) cover).getChildAt(0);
	}

	/** Presses the keyboard's keys by the digit each shows, '-' delete, '+' enter (portrait: digit keys in rows of three, the last row is enter, key 9, delete). */
	public static void press(View keyboard, String keys) {
		List<?> order = ReflectionHelpers.getStaticField(SafeBoardUtil.class, "sOrder");
		for (char key : keys.toCharArray()) {
			int i = order.indexOf(key - '0');
			int row = i >= 0 && i < 9 ? i / 3 : 3, column = i >= 0 && i < 9 ? i % 3 : key == '+' ? 0 : key == '-' ? 2 : 1;
			((ViewGroup) ((ViewGroup) ((ViewGroup) keyboard).getChildAt(row)).getChildAt(column)).getChildAt(0).performClick();
		}
	}

	/** An account of the stand-in server, to read its state or give it the state a test starts from. */
	public static Map<String, String> account(String qid) {
		return ReflectionHelpers.<Map<String, Map<String, String>>>getStaticField(PayServer.class, "ACCOUNTS").get(qid);
	}

	public static Intent lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}
}
