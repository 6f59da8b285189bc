/*
 * Drives the engine's purchase path end to end: each case starts GameApp, sets a SIM operator on
 * the shadow TelephonyManager, calls EzAppUtils.initService and then onIAP, and reads back the
 * calls logged under the engine tag. The three shadows of the carrier SDK classes share the static
 * sPaid switch. When it is set they answer paid at once. Otherwise they hand the call to the SDK
 * class's own code. The remaining cases cover a purchase with no SIM, the appid used at init, and
 * the SG dispatcher helpers.
 */
package com.valberia.gardenmania2china;

import static com.valberia.gardenmania2china.GameStartTest.idle;
import static com.valberia.gardenmania2china.GameStartTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.garsatia.x.SG;
import com.garsatia.x.SGOrder;
import com.unicom.dcLoader.Utils;
import com.valberia.helper.EzAppUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/** Carrier billing from the engine's calls: initService and onIAP, by SIM operator. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	/**
	 * Shadow of the game's TelephonyManager; buy sets the SIM operator on it before each
	 * initService, so the operator picks which carrier handles the purchase.
	 */
	private ShadowTelephonyManager mTelephony;

	@Before
	public void startGame() {
		// sPaid is static and outlives a single test, so it is cleared before each game starts;
		// only tests that set it get paid answers.
		sPaid = false;
		GameApp game = Robolectric.buildActivity(GameApp.class).setup().get();
		mTelephony = shadowOf(game.getSystemService(TelephonyManager.class));
	}

	/**
	 * initService runs after the operator is set so it sets up for that SIM, and each idle lets
	 * the work posted to the UI and render threads finish before the next step; calling buy again
	 * with another operator runs the setup again.
	 */
	private void buy(String operator, int item) {
		mTelephony.setSimOperator(operator);
		EzAppUtils.initService();
		idle();
		EzAppUtils.onIAP(item, 0);
		idle();
	}

	private static List<String> engineCalls() {
		// Messages of the engine tag in logging order, so comparing lists checks both which
		// callbacks the engine got and their sequence.
		return ShadowLog.getLogsForTag("engine").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	@Test
	public void paidPurchaseReachesTheEngineWithTheCarrierItemIndex() {
		sPaid = true;
		buy("46000", 3);
		buy("46003", 5);
		buy("46001", 9);
		// Each item index passes through unchanged, e.g. buying item 5 with operator 46003 yields
		// onIAPSuccess(5, 0).
		assertEquals(Arrays.asList("onIAPSuccess(3, 0)", "onIAPSuccess(5, 0)", "onIAPSuccess(9, 0)"), engineCalls());
		// Only the latest toast is compared, which is the one left by the third purchase.
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(logged("umeng", "pay(8.0, 100.0, 1)"));
	}

	@Test
	public void unpaidPurchaseTellsTheEngineItFailed() {
		// sPaid stays false here, so every shadow hands the order to the SDK class's own code, and
		// all three operators end in a failure.
		buy("46000", 3);
		buy("46003", 3);
		buy("46001", 3);
		assertEquals(Arrays.asList("onIAPFailed()", "onIAPFailed()", "onIAPFailed()"), engineCalls());
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noSimShowsItsToastAndTellsTheEngineItFailed() {
		// No SIM operator is set in this test; the failure has to come before any carrier SDK is
		// reached, which the empty mm, egame and unipay logs confirm.
		EzAppUtils.onIAP(3, 0);
		idle();
		assertTrue(ShadowToast.showedToast("识别不卡."));
		assertEquals(Arrays.asList("onIAPFailed()"), engineCalls());
		assertTrue(ShadowLog.getLogsForTag("mm").isEmpty() && ShadowLog.getLogsForTag("egame").isEmpty()
				&& ShadowLog.getLogsForTag("unipay").isEmpty());
	}

	@Test
	public void initServiceSetsUpChinaMobileWithTheConfiguredAppId() {
		mTelephony.setSimOperator("46000");
		EzAppUtils.initService();
		idle();
		// The logged appid is the YYFTSG_CM_APPID value that the next test reads from the config.
		assertTrue(logged("mm", "init appid 300000000000"));
	}

	@Test
	public void dispatcherHelpersReadTheAppAndItsSettings() {
		mTelephony.setSimOperator("46003");
		Context app = RuntimeEnvironment.getApplication();
		// The 46003 operator set above is reported as "ct".
		assertEquals("ct", SG.getSimType(app));
		assertEquals("1", SG.readMetaData(app, "YYFTSG_CU_TYPE"));
		assertEquals("300000000000", SG.getConfig(app).getProperty("YYFTSG_CM_APPID"));
		assertEquals("x", SG.paySuccess("x").getString("paycode"));
		// SG.mContext is assigned before the SGOrder is built; the order's count and product name
		// are asserted next.
		SG.mContext = app;
		SGOrder order = new SGOrder();
		assertEquals(1, order.getCount());
		assertEquals("花园游戏", order.getProductName());
	}

	/** Test only (see robolectric.properties here): while sPaid is set the carriers answer paid, else their stand-ins answer. */
	static boolean sPaid;

	@Implements(Purchase.class)
	public static class PaidMm {
		@RealObject
		Purchase mReal;

		@Implementation
		protected String order(Context context, String paycode, OnPurchaseListener listener) {
			if (!sPaid) return reflector(Stand.class, mReal).order(context, paycode, listener);
			HashMap<String, String> info = new HashMap<>();
			info.put("Paycode", paycode);
			listener.onBillingFinish(102, info);
			return null;
		}

		@ForType(Purchase.class)
		interface Stand {
			@Direct
			String order(Context context, String paycode, OnPurchaseListener listener);
		}
	}

	@Implements(EgamePay.class)
	public static class PaidEgame {
		@Implementation
		protected static void pay(Context context, Map<String, String> params, EgamePayListener listener) {
			// A paid answer hands the request params back unchanged to paySuccess.
			if (sPaid) listener.paySuccess(params);
			else reflector(Stand.class).pay(context, params, listener);
		}

		@ForType(EgamePay.class)
		interface Stand {
			@Static
			@Direct
			void pay(Context context, Map<String, String> params, EgamePayListener listener);
		}
	}

	/**
	 * Like PaidMm, it holds the real object so an unpaid call can reach Utils' own pay through the
	 * reflector.
	 */
	@Implements(Utils.class)
	public static class PaidUnicom {
		@RealObject
		Utils mReal;

		@Implementation
		protected void pay(Context context, String paycode, Utils.UnipayPayResultListener listener) {
			// Unicom answers its full paycode; the game matches the last three digits
			if (sPaid) listener.PayResult("90823456" + paycode, 9, "ok");
			else reflector(Stand.class, mReal).pay(context, paycode, listener);
		}

		@ForType(Utils.class)
		interface Stand {
			@Direct
			void pay(Context context, String paycode, Utils.UnipayPayResultListener listener);
		}
	}
}
