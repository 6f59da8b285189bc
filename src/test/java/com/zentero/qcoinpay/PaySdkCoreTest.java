/*
 * Robolectric tests of the pay SDK's core pieces. Most tests build a QcoinActivity page from an
 * intent made by PayTestBase.intent and drive the main looper while StandInServer answers. They
 * then check the page started next, the broadcast sent last or whether the page is finishing.
 * Other tests cover the MobileKeyBoard's pattern checks and logging, closing pages by ActivityTag,
 * image and spinner layout, asset copying and reading two SIM slots. The server address is a
 * system property shared by every test, so the one test that changes it restores it in finally
 * blocks.
 */
package com.zentero.qcoinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valberia.host.StandInServer;
import com.zentero.qcoinpay.common.BundleFlag;
import com.zentero.qcoinpay.imageutils.LoadResource;
import com.zentero.qcoinpay.main.BindMobileAct;
import com.zentero.qcoinpay.main.BlankAct;
import com.zentero.qcoinpay.payview.customview.LoadingLayout;
import com.zentero.qcoinpay.res.GSR;
import com.zentero.qcoinpay.safeboard.MobileKeyBoard;
import com.zentero.qcoinpay.utils.PPUtils;
import com.zentero.qcoinpay.utils.TwoSimsUtil;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

public class PaySdkCoreTest extends PayTestBase {
	/**
	 * Runs create() only, not setup(), so the page gets onCreate but is never started or resumed.
	 * Extras are name, value pairs read by PayTestBase.intent.
	 */
	private ActivityController<QcoinActivity> blankAct(String qid, String... extras) {
		return Robolectric.buildActivity(QcoinActivity.class, intent(BlankAct.class, qid, extras)).create();
	}

	/** Lets the stand-in server answer and the answer reach the main thread. */
	private void settle(QcoinActivity act) throws InterruptedException {
		// Stops at whichever comes first: the page finishing, a started activity waiting in the
		// shadow application, or 500 rounds. Each round sleeps 20 ms of real time so the server
		// thread can answer, then runs main-looper tasks due within 20 ms.
		for (int i = 0; i < 500 && !act.isFinishing() && shadowOf(mApp).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	@Test
	public void blankActOpensThePageTheServerNames() throws Exception {
		// Each row pairs a qid with the page the server is expected to choose. The qid doubles as
		// the assertion message, so a failure names the case.
		String[][] cases = { { "1001", "BindMobileSmsAct" }, { "1002", "WapAct" }, { "1003", "BindMobileAct" } };
		for (String[] c : cases) {
			// getNextStartedActivity takes the intent off the queue, so the next case's settle
			// does not stop at once on this case's leftover intent.
			settle(blankAct(c[0]).get());
			Intent next = shadowOf(mApp).getNextStartedActivity();
			assertEquals(c[0], "com.zentero.qcoinpay.main." + c[1], next.getStringExtra("pagetype"));
		}
	}

	@Test
	public void eachWayOfLeavingSendsTheResultAndClosesTheFlow() throws Exception {
		// back while loading: a server that takes the request and never answers
		String server = System.getProperty(StandInServer.SETTING);
		QcoinActivity act;
		// Port 0 asks for any free port. The socket listens but accept is never called, so the
		// request is taken and never answered while the back key is pressed.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty(StandInServer.SETTING, "http://127.0.0.1:" + silent.getLocalPort());
			act = blankAct("1001").get();
			// Back is pressed straight after create, with no settle, so the page is still waiting
			// on the server.
			act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} finally {
			System.setProperty(StandInServer.SETTING, server);
		}
		assertTrue(act.isFinishing());
		// The action is the package name joined to the suffix with no separator.
		assertEquals(mApp.getPackageName() + "com.360qcoin.result", lastBroadcast().getAction());
		assertEquals(500, lastBroadcast().getIntExtra("set_state", 0));
		// server failure of an abnormal account, resetting, called from the pay page
		act = blankAct("1004", "if_reset", "Y", "inner_call", "Y").get();
		settle(act);
		assertTrue(act.isFinishing());
		assertEquals(mApp.getPackageName() + "com.360qcoin.setpwdresult", lastBroadcast().getAction());
		assertEquals(600, lastBroadcast().getIntExtra("set_state", 0));
		assertEquals(1000, lastBroadcast().getIntExtra("user_exception", 0));
		// network error
		System.setProperty(StandInServer.SETTING, "http://127.0.0.1:1");
		try {
			act = blankAct("1003").get();
			settle(act);
		} finally {
			System.setProperty(StandInServer.SETTING, server);
		}
		assertTrue(act.isFinishing());
		assertEquals(500, lastBroadcast().getIntExtra("set_state", 0));
		// getIntExtra defaults to 0, so this passes when the extra is absent or zero, unlike the
		// 1000 of the account case.
		assertEquals(0, lastBroadcast().getIntExtra("user_exception", 0));
	}

	@Test
	public void keyboardRefusesWeakPatterns() throws Exception {
		QcoinActivity act = blankAct("1001").get();
		MobileKeyBoard keyboard = new MobileKeyBoard(act);
		final String[] confirmed = new String[1];
		keyboard.setOnTextChangeListener(new MobileKeyBoard.KeyChangedListener() {
			public void onStateChanged(String sec, int count) {
				confirmed[0] = sec;
			}

			public void onTextChanged(String sec, int count) {
			}
		});
		FrameLayout parent = new FrameLayout(act);
		FrameLayout group = new FrameLayout(act);
		parent.addView(group);
		// group is placed inside parent before the keyboard is shown. The returned view is cast to
		// ViewGroup because press walks it as rows of keys.
		ViewGroup keys = (ViewGroup) keyboard.showKeyBoard(group, 0);
		// The first case expects the repeated-digit message and the next two the consecutive-digit
		// one, rising and falling; 135792 is neither and expects no message.
		String[][] cases = { { "111111", "密码不能为重复数字" }, { "345678", "密码不能为连续数字" }, { "987654", "密码不能为连续数字" },
				{ "135792", "" } };
		for (String[] c : cases) {
			// Resets the typed digits so each case starts from an empty field.
			keyboard.clear();
			// the digits, delete, the last digit again, enter
			press(keys, c[0] + "-" + c[0].charAt(5) + "+");
			// confirmed holds what onStateChanged received on enter, so the check runs on the
			// digits as the keyboard reports them.
			assertEquals(c[0], c[1], PPUtils.getCheckResult(confirmed[0]));
		}
	}

	@Test
	public void keyboardLogsNoKeysAndCancelsOncePerTap() throws Exception {
		QcoinActivity act = blankAct("1001").get();
		MobileKeyBoard keyboard = new MobileKeyBoard(act);
		// not shown yet
		assertFalse(keyboard.ifShown());
		keyboard.dismissKeyBoard();
		final List<Integer> states = new ArrayList<Integer>();
		keyboard.setOnTextChangeListener(new MobileKeyBoard.KeyChangedListener() {
			public void onStateChanged(String sec, int count) {
				states.add(count);
			}

			public void onTextChanged(String sec, int count) {
			}
		});
		FrameLayout parent = new FrameLayout(act);
		FrameLayout group = new FrameLayout(act);
		parent.addView(group);
		ViewGroup keys = (ViewGroup) keyboard.showKeyBoard(group, 0);
		// the log reads the same whichever digits are typed
		List<String> logs = new ArrayList<String>();
		for (String digits : new String[] { "135792", "864201" }) {
			keyboard.clear();
			ShadowLog.clear();
			press(keys, digits);
			StringBuilder log = new StringBuilder();
			// Joins every message logged under the MobileKeyBoard tag in this run; equal logs for
			// different digits mean no logged line depends on the keys pressed.
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobileKeyBoard")) log.append(item.msg).append('\n');
			logs.add(log.toString());
		}
		assertEquals(logs.get(0), logs.get(1));
		// one tap on the cover beside the keys: down, move, up
		View cover = (View) keys.getParent();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// Arguments are downTime, eventTime, action, x, y, metaState.
			cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
		}
		// The whole down, move, up sequence gives one onStateChanged with count -1, and the typed
		// digits gave none.
		assertEquals(Arrays.asList(-1), states);
	}

	/** A page of the flow; flag names its int extra (tag or start tag), or null. */
	private QcoinActivity page(String flag, int tag) {
		// Every page uses BindMobileAct and qid 1003; only the tag extra differs.
		Intent intent = intent(BindMobileAct.class, "1003");
		if (flag != null) intent.putExtra(flag, tag);
		return Robolectric.buildActivity(QcoinActivity.class, intent).create().get();
	}

	@Test
	public void pagesCloseByTheirTag() {
		// first and last carry no tag extra, man carries MAN_PAGE; removing NORMAL is expected to
		// finish the untagged pages and leave man open.
		QcoinActivity first = page(null, 0), man = page(BundleFlag.TAGMODE, ActivityTag.MAN_PAGE), last = page(null, 0);
		ActPageStack.remove(ActivityTag.NORMAL);
		assertTrue(first.isFinishing() && last.isFinishing());
		assertFalse(man.isFinishing());
		// a flow starts above that page, which then closes
		QcoinActivity start = page(BundleFlag.TAGSTARTMODE, ActivityTag.BLANK_PAGE), next = page(null, 0);
		man.finish();
		// Expected to finish the page carrying BLANK_PAGE as its start tag and the page opened
		// after it.
		RootActivity.killFromStartTag(ActivityTag.BLANK_PAGE);
		assertTrue(start.isFinishing() && next.isFinishing());
	}

	@Test
	public void compoundImagesAndTheLoadingSpinnerShow() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		TextView text = new TextView(act);
		// The assertion reads index 0, the left drawable, and needs its bounds set, not just the
		// drawable present.
		LoadResource.getInstance(act).loadCompoundTextView(text, GSR.n_key_1_nor, 0, 0, 0);
		assertFalse(text.getCompoundDrawables()[0].getBounds().isEmpty());
		// the spinner sits beside the text, both centred in a taller container
		LoadingLayout loading = new LoadingLayout(act);
		// An exact 600 by 400 container, taller than the spinner row, so vertical centring shows
		// in the child's midpoint.
		loading.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		loading.layout(0, 0, 600, 400);
		View spinner = loading.getChildAt(1);
		// Child 1 is the spinner; its midpoint must be within 1 px of 200, half the 400 height.
		assertEquals(200, (spinner.getTop() + spinner.getBottom()) / 2, 1);
	}

	@Test
	public void copyingAMissingAssetCopiesNothing() {
		// Asks for an asset built from the name none; the destination file must not exist
		// afterwards.
		PPUtils.copyAssetstoFile(mApp, PPUtils.getSolibFullName("none"), "libnone.so");
		assertFalse(new File(mApp.getFilesDir(), "libnone.so").exists());
	}

	@Test
	public void twoSimsUtilReadsEachSlot() {
		shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = mApp.getSystemService(TelephonyManager.class);
		// Subscriptions 7 and 8 sit in slots 0 and 1, so the loop links slot s to subscription 7 +
		// s.
		shadowOf(mApp.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
				SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(0).buildSubscriptionInfo(),
				SubscriptionInfoBuilder.newBuilder().setId(8).setSimSlotIndex(1).buildSubscriptionInfo());
		for (int slot = 0; slot < 2; slot++) {
			// Slot 0 gets IMEI 860000000000000 and slot 1 gets 860000000000001. Each subscription
			// gets its own TelephonyManager whose IMSI ends in the slot number.
			shadowOf(tm).setImei(slot, "86000000000000" + slot);
			TelephonyManager card = Shadow.newInstanceOf(TelephonyManager.class);
			shadowOf(card).setSubscriberId("46000000000000" + slot);
			shadowOf(tm).setTelephonyManagerForSubscriptionId(7 + slot, card);
		}
		TwoSimsUtil sims = TwoSimsUtil.getInstance(mApp);
		assertTrue(sims.isTwoCard());
		// The IMEI is read from tm by slot, while the IMSIs come from the per-subscription
		// managers, so a wrong slot-to-subscription link shows up here.
		assertEquals("860000000000001", sims.getIMEI(1));
		assertEquals("460000000000000", sims.getIMSI(0));
		assertEquals("460000000000001", sims.getIMSI(1));
	}
}
