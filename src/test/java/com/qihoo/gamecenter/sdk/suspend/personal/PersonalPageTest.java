/*
 * Robolectric tests of PersonalActivity, each opening the page through open(). open() starts
 * StandInServer, sets the login helper's static token and account, clears QLocalService.currentQt,
 * and waits until the first load either finishes or shows the error view. The tests cover header
 * login, the error view and refresh, the header buttons' intents and function codes, clearing the
 * message red dot, a list row's intent, and the share button for a user without friends. Event
 * checks read the EventReporter log tag.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.helper.PluginLoginHelper;
import com.qihoo.gamecenter.sdk.suspend.local.QLocalService;
import com.qihoo.gamecenter.sdk.suspend.resource.ViewIds;
import com.valberia.host.StandInServer;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PersonalPageTest {
    static final String GAME = "com.valberia.gardenmania2china";
    static final String PLUGIN = "com.qihoo.gamecenter.plugin";

    @Test
    public void loggedOutPageLogsInFromTheHeaderAndReloadsLoggedIn() throws Exception {
        // An empty token and account open the page logged out.
        PersonalActivity page = open(GAME, "", "");
        assertEquals("点击登录", text(page, ViewIds.NAME_TEXT));
        page.findViewById(ViewIds.HEAD_LOGIN_BUTTON).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText("player");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the avatar drawable as well as loggedIn, since the avatar appears later than
        // the login flag.
        waitFor(() -> page.loggedIn && ((ImageView) page.findViewById(ViewIds.AVATAR_VIEW)).getDrawable() != null);
        assertTrue(text(page, ViewIds.NAME_TEXT).startsWith("玩家"));
        assertEvent("360FloatSdk_personal_login_succeed");
    }

    @Test
    public void failedLoadShowsTheErrorViewAndRefreshLoadsAgain() throws Exception {
        // An unknown package makes the first load fail, which shows the error view.
        PersonalActivity page = open("com.unknown.game", "", "");
        waitFor(() -> page.findViewById(ViewIds.ERROR_VIEW).getVisibility() == View.VISIBLE);
        assertEquals("数据获取失败，请稍后再试~", ShadowToast.getTextOfLatestToast());
        // The package is changed directly so that the next refresh can load successfully.
        page.packageName = GAME;
        page.findViewById(ViewIds.REFRESH_BUTTON).performClick();
        waitFor(() -> page.dataLoaded);
        assertEquals(View.GONE, page.findViewById(ViewIds.ERROR_VIEW).getVisibility());
        assertEquals("点击登录", text(page, ViewIds.NAME_TEXT));
        ConnectivityManager network = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next refresh shows the network toast.
        shadowOf(network).setActiveNetworkInfo(null);
        page.findViewById(ViewIds.REFRESH_BUTTON).performClick();
        assertEquals("网络状态不佳，请稍后再试~", ShadowToast.getTextOfLatestToast());
        page.findViewById(ViewIds.BACK_BUTTON).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void headerButtonsAndRowsOpenTheirPagesAndMessagesClearsItsRedDot() throws Exception {
        // The system-message flag is set before the page opens, so the red dot starts out visible.
        RuntimeEnvironment.getApplication().getSharedPreferences(QLocalService.PREFS, 0).edit()
                .putBoolean(QLocalService.KEY_SYSTEM, true).commit();
        PersonalActivity page = open(GAME, "qt-of-player", "player");
        assertTrue(page.loggedIn);
        assertEquals(View.VISIBLE, page.findViewById(ViewIds.MSG_RED_DOT).getVisibility());
        int[] buttons = {ViewIds.BBS_BUTTON, ViewIds.GIFT_BUTTON, ViewIds.FRIENDS_BUTTON, ViewIds.MSG_BUTTON, ViewIds.SERVICE_BUTTON};
        // codes, packages and events pair with buttons by index; only the gift button targets the
        // game's package.
        int[] codes = {2049, 2074, 527, 2059, 2057};
        String[] packages = {PLUGIN, GAME, PLUGIN, PLUGIN, PLUGIN};
        String[] events = {"bbs", "gift", "friends", "msg", "service"};
        for (int i = 0; i < buttons.length; i++) {
            page.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(page).getNextStartedActivity();
            assertEquals(packages[i], intent.getComponent().getPackageName());
            assertEquals(codes[i], new JSONObject(intent.getStringExtra("params")).getJSONObject("params").getInt("function_code"));
            assertEvent("360FloatSdk_click_" + events[i]);
        }
        // Runs pending main-thread work so the red-dot update posted after the message tap is
        // applied before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.findViewById(ViewIds.MSG_RED_DOT).getVisibility());
        assertFalse(QLocalService.getInstance().hasNewSystemMessage());

        ListView list = (ListView) page.findViewById(ViewIds.LIST_VIEW);
        // Row 1 is built through the adapter and clicked; its intent is started on the
        // application, not on the page.
        list.getAdapter().getView(1, null, list).performClick();
        Intent row = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PLUGIN + ".SignActivity", row.getComponent().getClassName());
        assertEquals(GAME, row.getStringExtra("pkg_name"));
    }

    @Test
    public void aNewPlayerWithoutFriendsGetsTheShareButton() throws Exception {
        // The account given here has no friends, so the friends label switches to the share text.
        PersonalActivity page = open(GAME, "qt-of-newbie", "newbie");
        assertEquals("好友分享", text(page, ViewIds.FRIENDS_LABEL));
        assertEvent("360FloatSdk_show_share");
        page.findViewById(ViewIds.FRIENDS_BUTTON).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(2069, new JSONObject(intent.getStringExtra("params")).getJSONObject("params").getInt("function_code"));
        assertEvent("360FloatSdk_click_share");
    }

    /** Opens the page with the sign-in stand-in's token set to qt for the account, and waits for the first load. */
    private static PersonalActivity open(String pkg, String qt, String account) throws Exception {
        StandInServer.start();
        // The helper's private static fields are set by reflection.
        ReflectionHelpers.setStaticField(PluginLoginHelper.class, "sQt", qt);
        ReflectionHelpers.setStaticField(PluginLoginHelper.class, "sAccount", account);
        // Clearing the cached token keeps an earlier test's login from carrying over.
        QLocalService.currentQt = null;
        Intent intent = new Intent().putExtra("pkg_name", pkg);
        PersonalActivity page = Robolectric.buildActivity(PersonalActivity.class, intent).setup().windowFocusChanged(true).get();
        // Returns after either outcome; each test asserts which one it expects.
        waitFor(() -> page.dataLoaded || page.findViewById(ViewIds.ERROR_VIEW).getVisibility() == View.VISIBLE);
        return page;
    }

    private static String text(PersonalActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void assertEvent(String event) {
        // Matching the event name followed by a space keeps "..._click_msg" from matching a longer
        // name that only starts with the same text.
        assertTrue(event, ShadowLog.getLogsForTag("EventReporter").stream().anyMatch(l -> l.msg.startsWith(event + " ")));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 25 ms each, about 5 s, idling the main looper on each pass so
        // posted callbacks run. The final assert fails the test on timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
