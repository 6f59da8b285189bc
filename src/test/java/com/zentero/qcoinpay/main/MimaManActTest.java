/*
 * Robolectric tests of MimaManAct turning the mobile password off. Each test opens the page for a
 * StandInServer account, taps the close action, types on the secure keyboard through
 * PayTestBase.press, and waits in settle for the server's answer. The tests check the count of
 * tries left after a wrong password, the lock after three failures and the reset flow it offers.
 * They also check that digits typed before the keyboard is dismissed are dropped. Accounts live in
 * PayServer's static map, so the test that changes one puts it back.
 */
package com.zentero.qcoinpay.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.zentero.qcoinpay.PayTestBase;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.zentero.qcoinpay.user.UserInfo;

import java.time.Duration;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MimaManActTest extends PayTestBase {
	private QcoinActivity mAct;

	/** Opens the page for a stand-in account that has the mobile password 135790. */
	private void open(String qid) throws Exception {
		// setup() runs create, start and resume so the views are shown, which find needs.
		mAct = Robolectric.buildActivity(QcoinActivity.class, intent(MimaManAct.class, qid)).setup().get();
		settle();
		// Fails early unless the page shows the password as on once the server has answered.
		assertNotNull(find("手机支付密码：已开启"));
	}

	/** Lets a second pass (taps closer than 500 ms are dropped) and the stand-in server answer. */
	private void settle() throws Exception {
		// At least 10 rounds of 100 ms looper time, so a tap is past the 500 ms drop window.
		// Rounds continue up to 200 while the processing notice is still shown.
		for (int i = 0; i < 10 || i < 200 && find("正在处理，请稍候…") != null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private void tap(String text) throws Exception {
		find(text).performClick();
		settle();
	}

	/** Taps the password field, then the keys showing the digits, then OK. */
	private void enter(String digits) throws Exception {
		find(view -> view instanceof MobileKeyBoardEditView).performClick();
		// '+' presses OK after the digits.
		press(keyboard(mAct), digits + "+");
		settle();
	}

	@Test
	public void closesWithTheRightPasswordAfterAWrongOne() throws Exception {
		open("1005");
		tap("关闭手机支付密码");
		enter("111222");
		assertNotNull(find("手机支付密码错误，还可以输入2次"));
		tap("重试");
		enter("135790");
		assertTrue(mAct.isFinishing());
		assertEquals("N", UserInfo.hasMP);
		assertEquals(mApp.getPackageName() + "com.360qcoin.result", lastBroadcast().getAction());
		assertEquals(MimaManAct.MAN_CLOSED, lastBroadcast().getIntExtra("man_state", 0));
	}

	@Test
	public void locksAfterThreeWrongPasswordsAndForgetOpensTheResetFlow() throws Exception {
		open("1006");
		tap("关闭手机支付密码");
		// After the first and second wrong tries the page shows 2 and then 1 tries left; the third
		// wrong entry locks instead.
		for (int left = 2; left > 0; left--) {
			enter("111222");
			assertNotNull(find("手机支付密码错误，还可以输入" + left + "次"));
			tap("重试");
		}
		enter("111222");
		assertNotNull(find("手机支付密码错误次数过多，已被锁定，请找回密码"));
		// A locked account is offered no retry.
		assertNull(find("重试"));
		tap("忘记密码");
		Intent next = shadowOf(mApp).getNextStartedActivity();
		assertEquals(BlankAct.class.getName(), next.getStringExtra("pagetype"));
		assertEquals("Y", next.getStringExtra("if_reset"));
	}

	@Test
	public void digitsTypedBeforeTheKeyboardClosedAreNotCounted() throws Exception {
		// With this password, if the digits 24 typed first were kept, the field would not hold
		// 246813 on the second entry and the close would not finish.
		account("1005").put("mobile_pwd", "246813");
		open("1005");
		tap("关闭手机支付密码");
		find(view -> view instanceof MobileKeyBoardEditView).performClick();
		press(keyboard(mAct), "24");
		// a tap beside the keys closes the keyboard; the field opens it again
		View cover = (View) keyboard(mAct).getParent();
		cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		settle();
		enter("246813");
		assertTrue(mAct.isFinishing());
		assertEquals(MimaManAct.MAN_CLOSED, lastBroadcast().getIntExtra("man_state", 0));
		// Restores the password the other tests expect, since the account map outlives this test.
		account("1005").put("mobile_pwd", "135790"); // as listed, for the other tests
	}

	private View find(String text) {
		return text(mAct, text);
	}

	private View find(Predicate<View> match) {
		return find(mAct, match);
	}
}
