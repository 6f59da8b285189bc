/*
 * Robolectric tests of the mobile-password flow across pages: binding a phone, the SMS code page,
 * setting and confirming the password, reset, and the mailbox path. Each test starts a page marked
 * as the flow's start and acts on it. settle then waits for the server and builds the page it
 * starts, so a test follows the flow page by page. State is checked in the extras passed on, the
 * text shown, the server account's stored password, and the last broadcast.
 */
package com.zentero.qcoinpay.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.zentero.qcoinpay.ActivityTag;
import com.zentero.qcoinpay.PayTestBase;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.common.BundleFlag;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.zentero.qcoinpay.user.UserInfo;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MobilePwdFlowTest extends PayTestBase {
	/** A page of the flow, as the first one after the flow's start. */
	private QcoinActivity start(Class<?> act, String qid, String... extras) {
		// TAGSTARTMODE with BLANK_PAGE marks this page as the flow's start, which is why pages
		// opened from it and this page both finish when the flow ends.
		Intent intent = intent(act, qid, extras).putExtra(BundleFlag.TAGSTARTMODE, ActivityTag.BLANK_PAGE);
		return Robolectric.buildActivity(QcoinActivity.class, intent).setup().get();
	}

	/** Lets the server answer; returns the page that opens then, if any. */
	private QcoinActivity settle(Activity act) throws InterruptedException {
		// Waits while the processing notice shows and no page has been started, for at most 300
		// rounds of 10 ms.
		for (int i = 0; i < 300 && text(act, "正在处理，请稍候…") != null && shadowOf(mApp).peekNextStartedActivity() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		// The started intent, if any, is taken off the queue and built into a set-up page, so the
		// caller can go on from it.
		Intent next = shadowOf(mApp).getNextStartedActivity();
		return next == null ? null : Robolectric.buildActivity(QcoinActivity.class, next).setup().get();
	}

	private static void tap(View view) {
		// 600 ms of looper time first, so the tap does not fall within the window where a quick
		// second tap is dropped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		view.performClick();
	}

	/** Presses the secure keyboard's keys by the digit each shows; '+' is the confirm key. */
	private static void keys(Activity act, String keys) {
		// Runs pending main-thread tasks so the keyboard is on screen before keyboard(act) looks
		// for it.
		shadowOf(Looper.getMainLooper()).idle();
		press(keyboard(act), keys);
	}

	@Test
	public void bindingAPhoneOpensTheSmsPage() throws Exception {
		QcoinActivity bind = start(BindMobileAct.class, "1003");
		EditText phone = (EditText) find(bind, v -> v instanceof EditText);
		View next = text(bind, "下一步");
		// Ten digits, one short of the eleven used below, keeps the next button disabled.
		phone.setText("1391234567");
		assertFalse(next.isEnabled());
		// a number bound to another account
		phone.setText("13812345678");
		tap(next);
		assertNull(settle(bind));
		assertNotNull(text(bind, "该手机号已绑定其他帐号"));
		phone.setText("13912345678");
		tap(next);
		Intent sms = settle(bind).getIntent();
		assertEquals(BindMobileSmsAct.class.getName(), sms.getStringExtra(BundleFlag.PAGETYPE));
		assertEquals("13912345678", sms.getStringExtra(BundleFlag.PHONE_NUM));
		assertEquals("Y", sms.getStringExtra(BundleFlag.BACKTO_BINDMB));
	}

	@Test
	public void theCodeTypedOrFilledFromTheSmsOpensTheSetPage() throws Exception {
		QcoinActivity page = start(BindMobileSmsAct.class, "1001", BundleFlag.PHONE_NUM, "13812345678");
		settle(page);
		// Three seconds of looper time lets the SMS broadcast arrive and fill the code field.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		String body = Telephony.Sms.Intents.getMessagesFromIntent(lastBroadcast())[0].getMessageBody();
		// Keeps the first run of six digits: a body such as "code 123456 sent" becomes 123456.
		String code = body.replaceAll("\\D*(\\d{6}).*", "$1");
		EditText field = (EditText) find(page, v -> v instanceof EditText);
		assertEquals(code, field.getText().toString());
		// Changes only the first digit (1 becomes 2, anything else becomes 1), so the wrong code
		// still has six digits.
		field.setText((code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
		tap(text(page, "下一步"));
		assertNull(settle(page));
		assertNotNull(text(page, "验证码错误，请重新输入"));
		field.setText(code);
		tap(text(page, "下一步"));
		Intent set = settle(page).getIntent();
		assertEquals(MimaSetAct.class.getName(), set.getStringExtra(BundleFlag.PAGETYPE));
		assertEquals(32, set.getStringExtra(BundleFlag.VERIFY_CODE_TOKEN).length());
	}

	@Test
	public void settingAndConfirmingReachesTheSuccessBroadcast() throws Exception {
		UserInfo.gotoSecondPassword();
		QcoinActivity set = start(MimaSetAct.class, "1002");
		keys(set, "135790+");
		// OK on the set page starts the confirm page, which settle builds.
		QcoinActivity confirm = settle(set);
		// a mismatch is refused
		keys(confirm, "246801+");
		// A mismatch starts no page.
		assertNull(settle(confirm));
		// the page scrolls back to the top
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, find(confirm, v -> v instanceof CustomScrollView).getScrollY());
		tap(text(confirm, "确定"));
		// Even after OK is tapped, the server still holds no password.
		assertEquals("", account("1002").get("mobile_pwd"));
		tap(find(confirm, v -> v instanceof MobileKeyBoardEditView));
		keys(confirm, "135790+");
		assertNull(settle(confirm));
		// No page opens on success; the server now stores 135790 and the confirm page shows the
		// success text itself.
		assertEquals("135790", account("1002").get("mobile_pwd"));
		assertNotNull(text(confirm, "手机支付密码设置成功"));
		tap(text(confirm, "返回"));
		assertEquals(mApp.getPackageName() + "com.360qcoin.result", lastBroadcast().getAction());
		assertEquals(100, lastBroadcast().getIntExtra("set_state", 0));
		// Both pages close as the flow ends.
		assertTrue(set.isFinishing() && confirm.isFinishing());
	}

	@Test
	public void resetSendsItsCodes() throws Exception {
		QcoinActivity page = start(BindMobileSmsAct.class, "1001", BundleFlag.PHONE_NUM, "13812345678",
				BundleFlag.IF_RESET, "Y", BundleFlag.INNER_CALL, "Y");
		settle(page);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// After 3 s the last broadcast is a received SMS, so the reset flow sent its code.
		assertEquals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION, lastBroadcast().getAction());
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(mApp.getPackageName() + "com.360qcoin.setpwdresult", lastBroadcast().getAction());
		assertEquals(600, lastBroadcast().getIntExtra("set_state", 0));
		assertTrue(page.isFinishing());
	}

	@Test
	public void theMailboxPathReachesTheSetPage() throws Exception {
		QcoinActivity blank = start(BlankAct.class, "1002");
		QcoinActivity wap = settle(blank);
		WebView web = (WebView) find(wap, v -> v instanceof WebView);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("/uc/verifyMail?rd="));
		((BlankAct.VerifyMailboxCallback) shadowOf(web).getJavascriptInterface("Client")).bindMobileSuccess();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MimaSetAct.class.getName(), shadowOf(mApp).getNextStartedActivity().getStringExtra(BundleFlag.PAGETYPE));
		// back with no history leaves the flow
		wap.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(500, lastBroadcast().getIntExtra("set_state", 0));
		assertTrue(blank.isFinishing() && wap.isFinishing());
	}
}
