/*
 * Exercises the static EzAppUtils helpers that the engine calls, each against a freshly started
 * GameApp. A test calls a helper and runs GameStartTest.idle so that work posted to the UI and
 * render threads finishes. It then checks the visible effect: lines under the engine and umeng log
 * tags, dialogs, started intents, or views of the game activity. Dialog flows are completed by
 * clicking the dialog buttons directly.
 */
package com.valberia.gardenmania2china;

import static com.valberia.gardenmania2china.GameStartTest.idle;
import static com.valberia.gardenmania2china.GameStartTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valberia.helper.EzAppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The engine's helper calls (EzAppUtils) on the game screen. */
@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest {

	/**
	 * The activity the helpers act on; its queue of started activities and its views are what the
	 * tests inspect.
	 */
	private GameApp mGame;

	@Before
	public void startGame() {
		mGame = Robolectric.buildActivity(GameApp.class).setup().get();
	}

	@Test
	public void loginSuccessReachesTheEngineAndCancelDoesNot() {
		// miLogin only starts LoginPage; the test builds that page itself from the captured
		// intent, since Robolectric records started activities without launching them.
		EzAppUtils.miLogin();
		idle();
		Intent login = shadowOf(mGame).getNextStartedActivity();
		LoginPage page = Robolectric.buildActivity(LoginPage.class, login).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText("player");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(logged("engine", "onMiLoginSuccess()"));
		assertTrue(page.isFinishing());

		// Clearing the log matters: the success line from the first half would otherwise make the
		// assertFalse below fail.
		ShadowLog.clear();
		// The same intent builds a fresh page; cancelling must finish it without reporting a
		// login.
		page = Robolectric.buildActivity(LoginPage.class, login).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(logged("engine", "onMiLoginSuccess()"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void quitConfirmTellsTheEngineAndClosesTheGame() {
		EzAppUtils.exitGame();
		idle();
		// The quit dialog's positive button both reports onQuitGame and finishes the game
		// activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(logged("engine", "onQuitGame()"));
		assertTrue(mGame.isFinishing());
	}

	@Test
	public void bannerShowsOnTopThenHides() {
		EzAppUtils.showAdTop();
		idle();
		// showAdTop adds exactly one banner view to the top ad container.
		assertEquals(1, ((ViewGroup) mGame.findViewById(R.id.ad_layout_top)).getChildCount());
		assertTrue(EzAppUtils.isAdShown());
		EzAppUtils.hideAd();
		idle();
		assertFalse(EzAppUtils.isAdShown());
	}

	@Test
	public void fullScreenAdShowsWhenReady() {
		// No loading step runs first: the full-screen ad is expected to be ready right after the
		// game starts, and showFullAd shows it as a dialog.
		assertTrue(EzAppUtils.isFullAdReady());
		assertTrue(EzAppUtils.showFullAd());
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void freeCoinsLogsTheOfferWallEvent() {
		EzAppUtils.freeCoins();
		idle();
		assertTrue(logged("umeng", "onEvent(offer_wall, 免费金币)"));
	}

	@Test
	public void rateOpensTheMarketAndLogsItsEvent() {
		String url = "market://details?id=" + mGame.getPackageName();
		// Registering a resolver for the market URL lets the view intent resolve to the vending
		// package, whose name the started intent must carry.
		ResolveInfo market = new ResolveInfo();
		market.activityInfo = new ActivityInfo();
		market.activityInfo.name = "com.android.vending.AssetBrowserActivity";
		market.activityInfo.packageName = "com.android.vending";
		market.activityInfo.applicationInfo = new ApplicationInfo();
		market.activityInfo.applicationInfo.packageName = "com.android.vending";
		shadowOf(mGame.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), market);
		EzAppUtils.rate(url);
		idle();
		Intent sent = shadowOf(mGame).getNextStartedActivity();
		assertEquals("com.android.vending", sent.getComponent().getPackageName());
		assertEquals(url, sent.getDataString());
		assertTrue(logged("umeng", "onEvent(app_rate)"));
	}

	@Test
	public void levelStartMessageStartsTheLevel() {
		// The level id string reaches umeng unchanged.
		EzAppUtils.umengMsg("level_start", "12");
		idle();
		assertTrue(logged("umeng", "startLevel(12)"));
	}

	@Test
	public void deviceAndVersionHelpersAnswerFromThePackageManager() {
		// The cache path is the activity's cache dir with a trailing slash added.
		assertEquals(mGame.getCacheDir().getAbsolutePath() + "/", EzAppUtils.getCachePath());
		assertEquals(1, EzAppUtils.getGameVersion());
		assertTrue(EzAppUtils.isGameInstalled(mGame.getPackageName()));
		// Nothing registers the market package in this test, so it is reported missing; an unknown
		// package likewise answers PACKAGE_NOT_EXISTED.
		assertFalse(EzAppUtils.isGoogleMarketExisted());
		assertEquals(EzAppUtils.PACKAGE_NOT_EXISTED, EzAppUtils.getLocalPackageVerCode("com.example.none"));
		// setEgame sets the flag that isEgame then reports.
		EzAppUtils.setEgame();
		assertTrue(EzAppUtils.isEgame());
	}
}
