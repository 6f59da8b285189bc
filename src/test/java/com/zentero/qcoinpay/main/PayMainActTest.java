package com.zentero.qcoinpay.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valberia.host.StandInServer;
import com.zentero.framework.MD5;
import com.zentero.qcoinpay.PayTestBase;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.payview.mainpage.ModuleQCoin;
import com.zentero.qcoinpay.payview.page.PayMainPage;
import com.zentero.qcoinpay.utils.PPUtils;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PayMainActTest extends PayTestBase {
	/**
	 * Text the tests wait for after a correct password. Reaching it shows the password passed the
	 * checks and the order was sent, whereas a wrong password ends on a different message.
	 */
	private static final String UNPAID = "Q币扣款服务暂不可用，订单未支付";

	/** Opens an order of stubs/pay-orders.txt on the pay page. */
	private Activity open(String token, String sessionId, String orderId) throws Exception {
		// The intent names PayMainAct but is built for QcoinActivity, which is the activity that
		// gets created; its mAct field holds the page host.
		Intent intent = QcoinActivity.getIntent(mApp, PayMainAct.class)
				.putExtra("token", token).putExtra("session_id", sessionId).putExtra("order_id", orderId);
		Activity act = Robolectric.buildActivity(QcoinActivity.class, intent).setup().get();
		until(act, "支付金额：");
		return act;
	}

	/** Lets the stand-in server answer until the text shows on the page or in the latest toast. */
	private static void until(Activity act, String text) throws Exception {
		// Runs at most 300 rounds of 10 ms real sleep plus 600 ms of looper time, so the whole
		// wait is about 3 s real and 180 s simulated. The real sleep lets server threads answer.
		for (int i = 0; i < 300 && !shows(act, text); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		}
		// The assertion message is the awaited text, so a failure names what never showed.
		assertTrue(text, shows(act, text));
	}

	private static boolean shows(Activity act, String text) {
		// Only a toast whose view is a TextView is checked, and its whole text must equal the
		// wanted one.
		TextView toast = ShadowToast.getLatestToast() == null ? null : (TextView) ShadowToast.getLatestToast().getView();
		return text(act, text) != null || (toast != null && text.contentEquals(toast.getText()));
	}

	private static void tap(Activity act, String text) throws Exception {
		View view = text(act, text);
		while (!view.isClickable()) view = (View) view.getParent();
		view.performClick();
		// The 600 ms lets the click's handlers and posted work run before the caller checks the
		// screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** Types into the shown edit field with that hint (null: the one without). */
	private static void type(View view, String hint, String text) {
		// With hint null this matches fields that have no hint, since TextUtils.equals(null, null)
		// is true; every shown match gets the text, not just the first.
		if (view instanceof EditText && view.isShown() && TextUtils.equals(hint, ((EditText) view).getHint())) {
			((EditText) view).setText(text);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			type(((ViewGroup) view).getChildAt(i), hint, text);
		}
	}

	@Test
	public void payByPayPasswordIsRefusedAsUnpaidAndAPaidAnswerShowsTheResult() throws Exception {
		// The stored value is an MD5 of text ending in "pay1001a", the password typed below that
		// passes.
		account("1001").put("paypwd", MD5.getMD5("360pay360pay1001a"));
		Activity act = open("tk1001", "5fc4d8d491f9e2f21d5ab6c1eeebf4d7", "20261217000101");
		assertTrue(shows(act, "金币礼包") && shows(act, "账号：player1001") && shows(act, "余额：100.00Q币") && shows(act, "6.00"));
		tap(act, "确认支付");
		assertTrue(shows(act, "请输入支付密码"));
		// About 300 ms with no toast shows that tapping pay with an empty password sends no
		// request.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(15);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull("nothing sent", ShadowToast.getLatestToast());
		type(act.getWindow().getDecorView(), "请输入支付密码", "wrong1001");
		tap(act, "确认支付");
		until(act, "支付密码错误");
		type(act.getWindow().getDecorView(), "请输入支付密码", "pay1001a");
		tap(act, "确认支付");
		until(act, UNPAID);
		// After a refusal the pay button is enabled again, so the next tap can retry.
		assertTrue(text(act, "确认支付").isEnabled());

		// a paid answer, made by this test's own server
		HttpServer paid = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		paid.createContext("/securePay/payOrder", exchange -> {
			byte[] json = "{\"result_code\":\"0000\",\"result_msg\":\"\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, json.length);
			exchange.getResponseBody().write(json);
			exchange.close();
		});
		paid.start();
		String server = System.getProperty(StandInServer.SETTING);
		System.setProperty(StandInServer.SETTING, "http://127.0.0.1:" + paid.getAddress().getPort());
		try {
			tap(act, "确认支付");
			until(act, "订单号：20261217000101");
		} finally {
			System.setProperty(StandInServer.SETTING, server);
			paid.stop(0);
		}
		tap(act, "返回游戏");
		assertTrue(act.isFinishing());
		assertEquals(100, shadowOf(act).getResultCode());
		// Leaving the result page returns result code 100 and a pay_state of 800 to the caller.
		assertEquals(800, shadowOf(act).getResultIntent().getIntExtra("pay_state", 0));
	}

	@Test
	public void statesAndPayByMobilePasswordAfterTheInnerCallReloadsTheOrder() throws Exception {
		Activity act = open("tk1001b", "0b99188e4ad7c77c434d3269e0cb15d2", "20261217000102");
		assertTrue(shows(act, "余额不足"));
		// Blank passwords put account 1003 in the no-password state for the second order.
		account("1003").put("paypwd", "");
		account("1003").put("mobile_pwd", "");
		act = open("tk1003m", "7a8f495735a2156a4a0ed74a84a83879", "20261217000302");
		tap(act, "设置手机支付密码");
		// This button starts a separate activity instead of a page; its extras carry the flow type
		// and the account's qid.
		Intent flow = shadowOf(act).getNextStartedActivity();
		assertEquals(BlankAct.class.getName(), flow.getStringExtra("pagetype"));
		assertEquals("Y", flow.getStringExtra("inner_call"));
		assertEquals("N", flow.getStringExtra("if_reset"));
		assertEquals("1003", flow.getStringExtra("qid"));

		// the flow sets the password and says so
		account("1003").put("mobile_pwd", "135792");
		// Stands in for the flow's exit broadcast; the page then reloads the order and shows the
		// mobile password entry.
		PPUtils.broadBeforeExit(act, "SET", 100, true);
		until(act, "忘记密码？");
		View keys = null;
		// Polls for up to 100 rounds until the secure keyboard exists.
		for (int i = 0; i < 100 && keys == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			keys = keyboard(act);
		}
		press(keys, "135792+");
		until(act, UNPAID);
	}

	@Test
	public void resetThePayPasswordByPhoneCodeOrByQuestion() throws Exception {
		Activity act = open("tk1001", "5fc4d8d491f9e2f21d5ab6c1eeebf4d7", "20261217000101");
		tap(act, "忘记密码？");
		tap(act, "获取验证码");
		until(act, "验证码已发送至：138****5678");
		// Two seconds of looper time lets the code's SMS broadcast go out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		String sms = Telephony.Sms.Intents.getMessagesFromIntent(lastBroadcast())[0].getMessageBody();
		// Keeps the first six digits that follow any leading non-digits, for example "code 482913,
		// valid" becomes "482913".
		type(act.getWindow().getDecorView(), "请输入短信验证码", sms.replaceAll("^\\D*(\\d{6}).*$", "$1"));
		type(act.getWindow().getDecorView(), "新支付密码", "reset1001");
		type(act.getWindow().getDecorView(), "确认新支付密码", "reset1001");
		tap(act, "确认提交");
		until(act, "支付密码已重置");
		until(act, "确认支付");
		type(act.getWindow().getDecorView(), "请输入支付密码", "reset1001");
		tap(act, "确认支付");
		until(act, UNPAID);

		account("1002").put("mobile", ""); // as listed: the mobile-password tests may have bound one
		account("1002").put("mobile_pwd", "");
		act = open("tk1002", "9cd1cda09dc600083bfe5a3fd12b983d", "20261217000201");
		tap(act, "忘记密码？");
		until(act, "您的宠物叫什么名字");
		// A null hint targets the answer field, which is the one without a hint.
		type(act.getWindow().getDecorView(), null, "小白");
		type(act.getWindow().getDecorView(), "新支付密码", "reset1002");
		type(act.getWindow().getDecorView(), "确认新支付密码", "reset1002");
		tap(act, "确认提交");
		until(act, "密保答案错误");
		type(act.getWindow().getDecorView(), null, "旺财");
		tap(act, "确认提交");
		until(act, "支付密码已重置");
	}

	@Test
	public void setAPayPasswordWhenThereIsNone() throws Exception {
		account("1003").put("paypwd", "");
		account("1003").put("mobile_pwd", "");
		Activity act = open("tk1003", "2d4fd0fb2d7f33ab048747eb3e9846b5", "20261217000301");
		tap(act, "设置支付密码");
		type(act.getWindow().getDecorView(), "请输入360账号登录密码", "login1003");
		type(act.getWindow().getDecorView(), "新支付密码", "123456");
		type(act.getWindow().getDecorView(), "确认新支付密码", "123456");
		tap(act, "您最喜爱的城市");
		type(act.getWindow().getDecorView(), null, "北京");
		tap(act, "确认提交");
		// "123456" has only digits, so this rule rejects it on the device without a request; a
		// plain check is enough here.
		assertTrue(shows(act, "密码须包含字母、数字、符号中的至少两种"));
		type(act.getWindow().getDecorView(), "新支付密码", "set1003");
		type(act.getWindow().getDecorView(), "确认新支付密码", "set1003");
		tap(act, "确认提交");
		until(act, "支付密码设置成功");
		// Picking that question stored "7" in the account record.
		assertEquals("7", account("1003").get("question"));
		until(act, "忘记密码？");
		type(act.getWindow().getDecorView(), "请输入支付密码", "set1003");
		tap(act, "确认支付");
		until(act, UNPAID);
	}

	@Test
	public void theNoPayPasswordStateThenTheNoMobilePasswordStateEachShowTheirOwnButton() throws Exception {
		account("1003").put("paypwd", "");
		account("1003").put("mobile_pwd", "");
		Activity act = open("tk1003", "2d4fd0fb2d7f33ab048747eb3e9846b5", "20261217000301");
		assertTrue(shows(act, "设置支付密码"));
		// Reaches the page through the host's mAct to switch the module into its
		// no-mobile-password view directly, without a server answer.
		PayMainPage page = ReflectionHelpers.getField(ReflectionHelpers.getField(act, "mAct"), "mMainPage");
		page.moduleBuyContainer.moduleQCoin.showTargetContent(ModuleQCoin.NOMOBILEPWD);
		assertTrue(shows(act, "设置手机支付密码"));
		tap(act, "设置手机支付密码");
		assertEquals(BlankAct.class.getName(), shadowOf(act).getNextStartedActivity().getStringExtra("pagetype"));
	}

	@Test
	public void leavingThePayPageAsksFirst() throws Exception {
		Activity act = open("tk1001", "5fc4d8d491f9e2f21d5ab6c1eeebf4d7", "20261217000101");
		tap(act, "返回");
		assertTrue(shows(act, "订单尚未支付，确定放弃本次支付吗？"));
		tap(act, "取消");
		// Cancel closes the dialog and keeps the activity running.
		assertFalse(shows(act, "订单尚未支付，确定放弃本次支付吗？") || act.isFinishing());
		// The hardware back key raises the same confirmation as the on-screen back button.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shows(act, "订单尚未支付，确定放弃本次支付吗？"));
		tap(act, "确定");
		assertTrue(act.isFinishing());
	}
}
