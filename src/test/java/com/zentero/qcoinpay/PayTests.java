package com.zentero.qcoinpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valberia.host.PayServer;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What the pay SDK's tests share: a page's start intent, the stand-in's accounts, views found on a page, the last broadcast. */
public class PayTests {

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

	/** An account of the stand-in server, to read its state or give it the state a test starts from. */
	public static Map<String, String> account(String qid) {
		return ReflectionHelpers.<Map<String, Map<String, String>>>getStaticField(PayServer.class, "ACCOUNTS").get(qid);
	}

	public static Intent lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}
}
