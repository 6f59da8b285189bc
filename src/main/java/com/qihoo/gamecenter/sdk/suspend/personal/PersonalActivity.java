/*
 * An Android activity that shows a personal panel with a header and a menu list for a host
 * package. On create it reads the package name and a login token, builds the views and requests
 * personal info through a lazily created loader. The loader callback binds either a logged-in or a
 * logged-out header and fills the list adapter. Header clicks either start the login flow or build
 * JSON parameters and start a plugin activity. A login broadcast receiver reloads the data when
 * the login state changes. The fields personalResponse, loggedIn, dataLoaded and qtString are
 * shared by all of these paths.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.resource.ResourceDrawableLoader;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.login.plugin.helper.PluginLoginHelper;
import com.qihoo.gamecenter.sdk.login.plugin.helper.PluginLoginLauncher;
import com.qihoo.gamecenter.sdk.suspend.cache.loader.ImageLoader;
import com.qihoo.gamecenter.sdk.suspend.cache.loader.FloatDataLoader;
import com.qihoo.gamecenter.sdk.suspend.cache.loader.FloatConfigLoader;
import com.qihoo.gamecenter.sdk.suspend.util.EventReporter;
import com.qihoo.gamecenter.sdk.suspend.util.SuspendLogger;
import com.qihoo.gamecenter.sdk.suspend.util.net.NetworkStateChecker;
import com.qihoo.gamecenter.sdk.suspend.resource.ResourceImageBinder;
import com.qihoo.gamecenter.sdk.suspend.resource.ViewIds;
import com.qihoo.gamecenter.sdk.suspend.data.PersonalInfoLoader;
import com.qihoo.gamecenter.sdk.suspend.data.PersonalInfoCallback;
import com.qihoo.gamecenter.sdk.suspend.data.model.FloatMenuItem;
import com.qihoo.gamecenter.sdk.suspend.data.model.PersonalResponse;
import com.qihoo.gamecenter.sdk.suspend.data.model.UserProfile;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatIconStyle;
import com.qihoo.gamecenter.sdk.suspend.local.QLocalService;
import com.qihoo.gamecenter.sdk.suspend.personal.layout.ActivityPersonalLayout;
import com.qihoo.gamecenter.sdk.suspend.personal.layout.PersonalHeadLayout;
import com.qihoo.gamecenter.sdk.support.log.SupportLogger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends Activity {
    /**
     * Last successful response, assigned in the loader callback just before binding; it stays null
     * until the first success and keeps its old value when a later load fails.
     */
    PersonalResponse personalResponse;
    String packageName;
    /**
     * Token passed to every load; onCreate replaces this empty default, and loginReceiver
     * overwrites it on each broadcast.
     */
    String qtString = "";
    ActivityPersonalLayout personalLayout;
    /**
     * Panel size in pixels, computed once by adjustLayout.
     */
    int layoutWidth;
    int layoutHeight;
    /**
     * True only while the last bound response had a non-empty user id; an error response also
     * resets it. It gates login clicks and decides which broadcasts trigger a reload.
     */
    boolean loggedIn = false;
    /**
     * Set after the first successful bind and never cleared, so login clicks are ignored until
     * some data has been shown.
     */
    boolean dataLoaded = false;
    private PersonalInfoLoader infoLoader;
    private PersonalMenuAdapter menuAdapter;
    // UI
    private View contentFrame;
    private View headLayout;
    private ListView listView;
    private View headerView;
    private View contentView;
    private View errorView;
    private View refreshButton;
    private ProgressBar progressBar;
    private View backButton;
    private View loginButton;
    private ImageView avatarView;
    private TextView nameText;
    private TextView descText;
    private View unloginLayout;
    private View fuliButton;
    private ImageView bbsIcon;
    private TextView bbsLabel;
    private ImageView giftIcon;
    private TextView giftLabel;
    private ImageView friendsIcon;
    private TextView friendsLabel;
    private ImageView msgIcon;
    private TextView msgLabel;
    private ImageView serviceIcon;
    private TextView serviceLabel;
    private View bbsButton;
    private View giftButton;
    private View friendsButton;
    private View msgButton;
    private View serviceButton;
    private TextView fuliLabel;
    private View msgRedDot;
    private View serviceRedDot;
    /**
     * Makes adjustLayout run only on the first window focus change.
     */
    private boolean layoutDone = false;
    /**
     * Hides both the content and error views before reloading. If the network is down,
     * loadPersonalData only shows a toast, so both views stay hidden.
     */
    View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideResultViews();

            loadPersonalData();
        }
    };

    /**
     * The user counts as logged in only when the profile exists and its user id is non-empty; a
     * profile with an empty id gets the logged-out UI. List items reach the adapter only when the
     * list is non-empty, so an empty or null list leaves earlier rows in place.
     */
    private void bindPersonalData(PersonalResponse res) {
        if (res.getUserProfile() != null && !TextUtils.isEmpty(res.getUserProfile().getUserId())) {
            loggedIn = true;
            bindLoggedInUi(res);
            EventReporter.report("360FloatSdk_logined_personal", packageName, getApplicationContext());
        } else {
            loggedIn = false;
            bindLoggedOutUi();
            EventReporter.report("360FloatSdk_unlogined_personal", packageName, getApplicationContext());
        }

        dataLoaded = true;
        if (res.getListItems() != null && res.getListItems().size() > 0) {
            if (menuAdapter != null) {
                menuAdapter.setData(res.getListItems());
            }
        }
    }

    /**
     * Swaps the five header icons to the drawables for the logged-in state and makes the labels
     * opaque white. The menu click listener is attached to the five buttons only on this path;
     * bindLoggedOutUi neither sets nor clears it.
     */
    private void bindLoggedInUi(PersonalResponse res) {
        unloginLayout.setVisibility(View.GONE);
        bbsIcon.setBackgroundDrawable(ResourceDrawableLoader.loadDrawable(this,
                "360sdk_res/res6.dat", 0x04000001));
        bbsLabel.setTextColor(Color.parseColor("#FFFFFFFF"));
        giftIcon.setBackgroundDrawable(ResourceDrawableLoader.loadDrawable(this,
                "360sdk_res/res6.dat", 0x04000019));
        giftLabel.setTextColor(Color.parseColor("#FFFFFFFF"));
        friendsIcon.setBackgroundDrawable(ResourceDrawableLoader.loadDrawable(this,
                "360sdk_res/res6.dat", 0x04000013));
        friendsLabel.setTextColor(Color.parseColor("#FFFFFFFF"));
        msgIcon.setBackgroundDrawable(ResourceDrawableLoader.loadDrawable(this,
                "360sdk_res/res6.dat", 0x04000023));
        msgLabel.setTextColor(Color.parseColor("#FFFFFFFF"));
        serviceIcon.setBackgroundDrawable(ResourceDrawableLoader.loadDrawable(this,
                "360sdk_res/res6.dat", 0x0400002F));
        serviceLabel.setTextColor(Color.parseColor("#FFFFFFFF"));

        bbsButton.setOnClickListener(menuClickListener);
        giftButton.setOnClickListener(menuClickListener);
        friendsButton.setOnClickListener(menuClickListener);
        msgButton.setOnClickListener(menuClickListener);
        serviceButton.setOnClickListener(menuClickListener);

        // Sets the header fuli label to its logged-in text.
        fuliLabel.setText("福利大放送");

        // Show events are reported for bbs, gift, msg and service; the fifth event depends on the
        // friends flag below.
        EventReporter.report("360FloatSdk_show_bbs",
                packageName, getApplicationContext());
        EventReporter.report("360FloatSdk_show_gift",
                packageName, getApplicationContext());
        EventReporter.report("360FloatSdk_show_msg",
                packageName, getApplicationContext());
        EventReporter.report("360FloatSdk_show_service",
                packageName, getApplicationContext());
        // When friends is disabled, this slot becomes a share entry with its own state drawables
        // and label. menuClickListener checks the same flag to choose which function code to send.
        if (!res.isFriendsEnabled()) {
            ResourceImageBinder.getInstance(getApplicationContext()).setStateDrawable(friendsIcon,
                    0x04000033, 0x04000035, 0x04000034);
            friendsLabel.setText("好友分享");
            EventReporter.report("360FloatSdk_show_share",
                    packageName, getApplicationContext());
        } else {
            EventReporter.report("360FloatSdk_show_friends",
                    packageName, getApplicationContext());
        }

        UserProfile profile = res.getUserProfile();
        if (profile != null) {
            // Avatar loading goes through the shared ImageLoader; onDestroy cancels these loads.
            ImageLoader.getInstance(
                    getApplicationContext()).displayImage(profile.getAvatarUrl(), avatarView, true);
            // An empty nickname falls back to a fixed masked placeholder. The description is
            // rendered as HTML.
            nameText.setText(TextUtils.isEmpty(profile.getNickName()) ? "360U******" : profile.getNickName());
            descText.setText(Html.fromHtml(profile.getDescription()));
        }
        // red dot
        if (QLocalService.getInstance().hasNewSystemMessage()) {
            // The red dots are only switched on here. They are hidden when the msg or service
            // entry is clicked.
            msgRedDot.setVisibility(View.VISIBLE);
        }
        if (QLocalService.getInstance().hasNewServiceMessage()) {
            serviceRedDot.setVisibility(View.VISIBLE);
        }


        // The adapter is filled here and again in bindPersonalData after this returns; both use
        // the same list.
        if (res.getListItems() != null && res.getListItems().size() > 0) {
            menuAdapter.setData(res.getListItems());
        }
    }

    /**
     * Uses the alternate drawable set and label colour #80ffffff, which is white at 128/255 alpha,
     * about half opacity. The name and description become login prompts. The red dots and the fuli
     * label are left unchanged.
     */
    private void bindLoggedOutUi() {
        unloginLayout.setVisibility(View.VISIBLE);

        bbsIcon.setBackgroundDrawable(ResourceDrawableLoader.loadDrawable(this,
                "360sdk_res/res6.dat", 0x04000002));
        bbsLabel.setTextColor(Color.parseColor("#80ffffff"));
        giftIcon.setBackgroundDrawable(ResourceDrawableLoader.loadDrawable(this,
                "360sdk_res/res6.dat", 0x0400001a));
        giftLabel.setTextColor(Color.parseColor("#80ffffff"));
        friendsIcon.setBackgroundDrawable(ResourceDrawableLoader.loadDrawable(this,
                "360sdk_res/res6.dat", 0x04000014));
        friendsLabel.setTextColor(Color.parseColor("#80ffffff"));
        msgIcon.setBackgroundDrawable(ResourceDrawableLoader.loadDrawable(this,
                "360sdk_res/res6.dat", 0x04000024));
        msgLabel.setTextColor(Color.parseColor("#80ffffff"));
        serviceIcon.setBackgroundDrawable(ResourceDrawableLoader.loadDrawable(this,
                "360sdk_res/res6.dat", 0x04000031));
        serviceLabel.setTextColor(Color.parseColor("#80ffffff"));

        nameText.setText("点击登录");
        descText.setText("登录后享受更多私人定制的服务");
    }

    /**
     * Only the bbs, msg and service view ids map to a menu name; every other id leaves the name
     * empty and returns null without touching personalResponse. The match ignores case and the
     * first match wins. A null item list also gives null. This is reached only through
     * menuClickListener, which is attached after personalResponse has been set.
     */
    private FloatMenuItem findMenuItem(final int viewId) {
        String menuName = "";
        if (viewId == ViewIds.BBS_BUTTON) {
            menuName = "float_bbs";
        } else if (viewId == ViewIds.MSG_BUTTON) {
            menuName = "float_msg";
        } else if (viewId == ViewIds.SERVICE_BUTTON) {
            menuName = "float_service";
        }
        if (!TextUtils.isEmpty(menuName)) {
            ArrayList<FloatMenuItem> items =
                    personalResponse.getMenuItems();
            if (items == null) {
                return null;
            }
            for (int i = 0; i < items.size(); i++) {
                FloatMenuItem item = items.get(i);
                if (menuName.equalsIgnoreCase(item.getName())) {
                    return item;
                }
            }
        }

        return null;
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };
    /**
     * Shared by the head login button and the fuli button. The click is ignored before the first
     * successful load or when the user is already logged in. The button id only selects which
     * event is reported.
     */
    View.OnClickListener loginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!dataLoaded || loggedIn) {
                return;
            }
            if (v.getId() == ViewIds.HEAD_LOGIN_BUTTON) {
                EventReporter.report("360FloatSdk_profile_login_click",
                        packageName, getApplicationContext());
            } else if (v.getId() == ViewIds.FULI_BUTTON) {
                EventReporter.report("360FloatSdk_fuli_login_click",
                        packageName, getApplicationContext());
            }
            launchLogin();
        }
    };
    /**
     * Each branch reports its click event first. The bbs, msg and service branches then need a
     * matching menu item and return silently without one. Their parameters copy url, app_name and
     * sms from the item using + "", so a null field is sent as the string "null". The gift branch
     * targets the host packageName and the friends branch targets the response's plugin package,
     * both with a fixed container activity.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            FloatMenuItem item = findMenuItem(v.getId());
            JSONObject jsonObject;
            try {
                if (v.getId() == ViewIds.BBS_BUTTON) {
                    EventReporter.report("360FloatSdk_click_bbs",
                            packageName, getApplicationContext());
                    if (item == null) {
                        return;
                    }
                    jsonObject = new JSONObject();
                    jsonObject.put("function_code", 2049);
                    jsonObject.put("url", item.getUrl() + "");
                    jsonObject.put("app_name", item.getAppName() + "");
                    jsonObject.put("sms", item.getSms() + "");
                    openPluginActivity(jsonObject.toString(), item.getPackageName(), item.getActivityName());
                } else if (v.getId() == ViewIds.GIFT_BUTTON) {
                    EventReporter.report("360FloatSdk_click_gift",
                            packageName, getApplicationContext());
                    // 获得我的礼包
                    jsonObject = new JSONObject();
                    jsonObject.put("function_code", 2074);
                    jsonObject.put("url", "");
                    jsonObject.put("app_name", "");
                    jsonObject.put("sms", "");

                    openPluginActivity(jsonObject.toString(), packageName,
                            "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                } else if (v.getId() == ViewIds.FRIENDS_BUTTON) {
                    // Returns before reporting any event when there is no response yet or it
                    // carries no plugin package.
                    if (personalResponse == null ||
                            TextUtils.isEmpty(personalResponse.getPluginPackage())) {
                        return;
                    }
                    String pkgName = "";
                    JSONObject jsonObj = null;
                    if (personalResponse.isFriendsEnabled()) {
                        EventReporter.report("360FloatSdk_click_friends",
                                packageName, getApplicationContext());
                        pkgName = personalResponse.getPluginPackage();
                        jsonObj = new JSONObject();
                        jsonObj.put("function_code", 527);
                        jsonObj.put("url", "");
                        jsonObj.put("app_name", "");
                        jsonObj.put("sms", "");
                        openPluginActivity(jsonObj.toString(), pkgName,
                                "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                    } else {
                        EventReporter.report("360FloatSdk_click_share",
                                packageName, getApplicationContext());
                        pkgName = personalResponse.getPluginPackage();
                        jsonObj = new JSONObject();
                        jsonObj.put("function_code", 2069);
                        jsonObj.put("url", "");
                        jsonObj.put("app_name", "");
                        jsonObj.put("sms", "");
                        openPluginActivity(jsonObj.toString(), pkgName,
                                "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                    }
                } else if (v.getId() == ViewIds.MSG_BUTTON) {
                    EventReporter.report("360FloatSdk_click_msg",
                            packageName, getApplicationContext());
                    if (item == null) {
                        return;
                    }
                    // Clears the dot locally and broadcasts the matching action, tagged with the
                    // package name, before opening the plugin.
                    msgRedDot.setVisibility(View.GONE);
                    sendActionBroadcast("action_no_new_system_message");
                    jsonObject = new JSONObject();
                    jsonObject.put("function_code", 2059);
                    jsonObject.put("url", item.getUrl() + "");
                    jsonObject.put("app_name", item.getAppName() + "");
                    jsonObject.put("sms", item.getSms() + "");
                    openPluginActivity(jsonObject.toString(), item.getPackageName(), item.getActivityName());
                } else if (v.getId() == ViewIds.SERVICE_BUTTON) {
                    EventReporter.report("360FloatSdk_click_service",
                            packageName, getApplicationContext());
                    if (item == null) {
                        return;
                    }
                    serviceRedDot.setVisibility(View.GONE);
                    sendActionBroadcast("action_no_new_service_message");
                    jsonObject = new JSONObject();
                    jsonObject.put("function_code", 2057);
                    jsonObject.put("url", item.getUrl() + "");
                    jsonObject.put("app_name", item.getAppName() + "");
                    jsonObject.put("sms", item.getSms() + "");
                    openPluginActivity(jsonObject.toString(), item.getPackageName(), item.getActivityName());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Refreshes qtString from the login helper on every broadcast. A reload happens in two cases:
     * a successful login while the panel shows the logged-out state, or a failure flag while
     * logged in that leaves the token empty. For example, login_success=false with a non-empty
     * token does nothing.
     */
    BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                boolean isLoginSuccess = intent.getBooleanExtra("login_success", false);
                qtString = PluginLoginHelper.getQt();
                if (isLoginSuccess && !loggedIn) {
                    loadPersonalData();
                } else if (loggedIn && !isLoginSuccess
                        && TextUtils.isEmpty(qtString)) {
                    loadPersonalData();
                }
            }
        }
    };

    /**
     * Sends an implicit broadcast carrying the given action and a "packagename" extra.
     */
    private void sendActionBroadcast(String action) {
        Intent intent = new Intent(action);
        intent.putExtra("packagename", packageName);
        sendBroadcast(intent);
    }

    /**
     * The header layout is built in code and added as a ListView header, so it scrolls with the
     * list. Header controls are looked up through headLayout and frame controls through
     * contentFrame. This must run after packageName is read, because the adapter is created with
     * it.
     */
    private void initViews() {
        contentFrame = personalLayout.findViewById(ViewIds.PERSONAL_CONTENT_FRAME);
        headLayout = new PersonalHeadLayout(this);
        headerView = headLayout.findViewById(ViewIds.HEAD_VIEW);
        loginButton = headerView.findViewById(ViewIds.HEAD_LOGIN_BUTTON);

        contentView = contentFrame.findViewById(ViewIds.CONTENT_VIEW);
        errorView = contentFrame.findViewById(ViewIds.ERROR_VIEW);
        refreshButton = contentFrame.findViewById(ViewIds.REFRESH_BUTTON);
        progressBar = (ProgressBar) contentFrame.findViewById(ViewIds.PROGRESS_BAR);
        backButton = contentFrame.findViewById(ViewIds.BACK_BUTTON);

        listView = (ListView) contentFrame.findViewById(ViewIds.LIST_VIEW);
        // Without a list view the header is never attached, though its views are still looked up
        // and bound.
        if (listView != null) {
            listView.addHeaderView(headLayout);
        }

        avatarView = (ImageView) headLayout.findViewById(ViewIds.AVATAR_VIEW);
        nameText = (TextView) headLayout.findViewById(ViewIds.NAME_TEXT);
        descText = (TextView) headLayout.findViewById(ViewIds.DESC_TEXT);

        unloginLayout = headLayout.findViewById(ViewIds.UNLOGIN_LAYOUT);
        fuliButton = headLayout.findViewById(ViewIds.FULI_BUTTON);
        bbsIcon = (ImageView) headLayout.findViewById(ViewIds.BBS_ICON);
        bbsLabel = (TextView) headLayout.findViewById(ViewIds.BBS_LABEL);
        giftIcon = (ImageView) headLayout.findViewById(ViewIds.GIFT_ICON);
        giftLabel = (TextView) headLayout.findViewById(ViewIds.GIFT_LABEL);
        friendsIcon = (ImageView) headLayout.findViewById(ViewIds.FRIENDS_ICON);
        friendsLabel = (TextView) headLayout.findViewById(ViewIds.FRIENDS_LABEL);
        msgIcon = (ImageView) headLayout.findViewById(ViewIds.MSG_ICON);
        msgLabel = (TextView) headLayout.findViewById(ViewIds.MSG_LABEL);
        serviceIcon = (ImageView) headLayout.findViewById(ViewIds.SERVICE_ICON);
        serviceLabel = (TextView) headLayout.findViewById(ViewIds.SERVICE_LABEL);

        bbsButton = headLayout.findViewById(ViewIds.BBS_BUTTON);
        giftButton = headLayout.findViewById(ViewIds.GIFT_BUTTON);
        friendsButton = headLayout.findViewById(ViewIds.FRIENDS_BUTTON);
        msgButton = headLayout.findViewById(ViewIds.MSG_BUTTON);
        serviceButton = headLayout.findViewById(ViewIds.SERVICE_BUTTON);

        fuliLabel = (TextView) headLayout.findViewById(ViewIds.FULI_LABEL);

        msgRedDot = headLayout.findViewById(ViewIds.MSG_RED_DOT);
        serviceRedDot = headLayout.findViewById(ViewIds.SERVICE_RED_DOT);

        fuliButton.setOnClickListener(loginClickListener);
        loginButton.setOnClickListener(loginClickListener);
        refreshButton.setOnClickListener(refreshClickListener);
        backButton.setOnClickListener(backClickListener);

        // The adapter starts empty; rows arrive through setData after a successful load.
        menuAdapter = new PersonalMenuAdapter(getApplicationContext(), packageName, "");
        if (menuAdapter != null && listView != null) {
            listView.setAdapter(menuAdapter);
        }
    }

    // Fits the panel into the window at a 66:94 ratio and sizes the header by icon style.
    private void adjustLayout() {
        // The panel takes the shorter side as its width and a 94:66 height. Example: on a
        // 1080x1920 window the width is 1080 and the height is 1080*94/66 = 1538. If 1538 fits
        // under 1920 minus 40dp, the margins stay -1 and are not applied.
        int screenWidth = personalLayout.getWidth();
        int screenHeight = personalLayout.getHeight();
        if (screenWidth > screenHeight) {
            layoutWidth = screenHeight;
        } else {
            layoutWidth = screenWidth;
        }
        layoutHeight = layoutWidth * 94 / 66;
        int leftMargin = -1;
        int rightMargin = -1;
        // Shrinks when the panel is too tall for the window minus 40dp. Example: on 1920x1080 at
        // 3x density the limit is 1080-120 = 960. The width becomes 960*66/94 = 674, leaving 1246
        // pixels, so each margin is 623.
        if (layoutHeight > screenHeight - DensityUtil.dipToPx(getApplicationContext(), 40f)) {
            layoutHeight = screenHeight - DensityUtil.dipToPx(getApplicationContext(), 40f);
            layoutWidth = (layoutHeight * 66 / 94);
            if (layoutWidth > screenWidth) {
                layoutWidth = screenWidth;
            }
            int remainWidth = screenWidth - layoutWidth;
            leftMargin = remainWidth / 2;
            rightMargin = remainWidth / 2;

            if (rightMargin < 0) {
                leftMargin += rightMargin;
                rightMargin = 0;
            }
        }

        // New params get weight 16. Existing params are resized and centred vertically.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentFrame.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(layoutWidth,
                    layoutHeight, 16f);
        } else {
            lp.width = layoutWidth;
            lp.height = layoutHeight;
            lp.gravity = Gravity.CENTER_VERTICAL;
        }
        // The -1 sentinel leaves any existing margins untouched; margins are set only when the
        // panel was shrunk.
        if (leftMargin > 0) {
            lp.leftMargin = leftMargin;
        }
        if (rightMargin >= 0) {
            lp.rightMargin = rightMargin;
        }
        contentFrame.setLayoutParams(lp);

        AbsListView.LayoutParams absLp = (AbsListView.LayoutParams) headerView.getLayoutParams();
        // The header takes a share of the panel height: 121/190 by default, 155/190 for icon style
        // 1 and 145/190 for style 2. Example: 1538*121/190 = 979 pixels.
        int headHeight = layoutHeight * 121 / 190;
        int styleId = FloatIconStyle.getStyle(PersonalActivity.this);
        if (styleId == 1) {
            headHeight = layoutHeight * 155 / 190;
        } else if (styleId == 2) {
            headHeight = layoutHeight * 145 / 190;
        }
        if (absLp == null) {
            absLp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, headHeight, 16);
        } else {
            absLp.width = AbsListView.LayoutParams.MATCH_PARENT;
            absLp.height = headHeight;
        }

        headerView.setLayoutParams(absLp);

        // The content and error views are both pinned top-centre, 3dp below the header, so either
        // can occupy the same spot under it.
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        if (flp == null) {
            flp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        flp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        flp.topMargin = headHeight + DensityUtil.dipToPx(getApplicationContext(), 3f);
        contentView.setLayoutParams(flp);
        flp = (FrameLayout.LayoutParams) errorView.getLayoutParams();
        if (flp == null) {
            flp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        flp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        flp.topMargin = headHeight + DensityUtil.dipToPx(getApplicationContext(), 3f);
        errorView.setLayoutParams(flp);
    }

    /**
     * Hides the content view, shows the error view with its refresh button, and shows a failure
     * toast.
     */
    public void showError() {
        contentView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        Toast.makeText(getApplicationContext(), "数据获取失败，请稍后再试~", Toast.LENGTH_SHORT).show();
    }

    /**
     * Wraps the caller's JSON as a nested "params" object next to a screen_orientation flag that
     * is true in landscape. For example:
     * {"screen_orientation":true,"params":{"function_code":...,"url":"",...}}. An empty jsonStr
     * gives "params":"". The same package is passed as both the package name and the plugin
     * package. Failures from starting the activity are printed, not rethrown.
     */
    public void openPluginActivity(String jsonStr, String pkgName, String activityName) {
        JSONObject paramsJson = null;
        // 打开第三方界面
        int orientation = this.getResources().getConfiguration().orientation;
        try {
            boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
            paramsJson = new JSONObject();
            paramsJson.put("screen_orientation", isLandscape);
            paramsJson.put("params", TextUtils.isEmpty(jsonStr) ? "" : new JSONObject(jsonStr));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SuspendLogger.debug("PersonalActivity",
                "JSON:[" + paramsJson.toString() + "]");
        try {
            startPluginActivity(pkgName, pkgName, activityName,
                    paramsJson.toString());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Starts the given activity of a plugin package, passing the package name and JSON params.
     *
     * @param activityName
     * @param paramJson
     */
    public void startPluginActivity(String packgename, String pluginPkgName,
                                    String activityName, String paramJson) {
        // Returns silently if any of the three names is empty; for the menu items this happens
        // when the item lacks a package or activity name.
        Intent intent = null;
        if (TextUtils.isEmpty(packgename)
                || TextUtils.isEmpty(pluginPkgName)
                || TextUtils.isEmpty(activityName)) {
            return;
        }

        SuspendLogger.debug("PersonalActivity",
                "packgename:[" + packgename + "] .activityName:["
                        + activityName + "] . paramJson:[" + paramJson
                        + "]");

        intent = new Intent();
        // The activity is started with FLAG_ACTIVITY_NEW_TASK and an explicit component, passing
        // the params JSON and the package name as string extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("params", paramJson);
        intent.putExtra("pkg_name", packgename);
        intent.setComponent(new ComponentName(pluginPkgName, activityName));
        startActivity(intent);
    }

    /**
     * Called when a load starts. It shows the content view and hides the error view.
     */
    public void showContent() {
        errorView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Used before a manual refresh and at the start of every loader callback, so the callback
     * decides what becomes visible.
     */
    public void hideResultViews() {
        contentView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Without a network connection it only shows a toast and leaves the views as they are.
     */
    public void loadPersonalData() {
        if (!NetworkStateChecker.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "网络状态不佳，请稍后再试~",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // loading...
        showContent();

        // The loader and its callback are created once and reused by every later reload. The
        // callback hides both result views. A null response or a non-zero errno marks the user
        // logged out and shows the error, leaving personalResponse unchanged. Otherwise the
        // response is stored before binding, so the click handlers see it.
        if (infoLoader == null) {
            infoLoader = new PersonalInfoLoader(
                    getApplicationContext(), new PersonalInfoCallback() {
                @Override
                public void onPersonalInfoLoaded(PersonalResponse res) {
                    hideResultViews();
                    if (res == null || res.getErrno() != 0) {
                        loggedIn = false;
                        showError();
                    } else {
                        personalResponse = res;
                        bindPersonalData(res);
                    }
                }
            });
        }
        // Each call uses the current package name and token, so a reload after a login broadcast
        // sends the refreshed qtString.
        infoLoader.load(packageName, qtString);
    }

    /**
     * Starts login with a fixed function code, portrait orientation and an in-SDK flag. The
     * callback only reports success or failure from errno, which defaults to -1 when the key is
     * missing. It does not reload data.
     */
    public void launchLogin() {
        Intent intent = new Intent();
        intent.putExtra("function_code", 257);
        intent.putExtra("screen_orientation", false);
        intent.putExtra("is_in_sdk_call", true);
        PluginLoginLauncher.startLogin(this, intent,
                new IDispatcherCallback() {
                    JSONObject result = null;

                    @Override
                    public void onFinished(String data) {
                        try {
                            result = new JSONObject(data);

                            int errno = result.optInt("errno", -1);

                            if (errno == 0) {
                                EventReporter.report(
                                        "360FloatSdk_personal_login_succeed",
                                        packageName, getApplicationContext());
                            } else {
                                EventReporter.report(
                                        "360FloatSdk_personal_login_failed",
                                        packageName, getApplicationContext());
                            }
                        } catch (Throwable t) {
                            SupportLogger.error("PersonalActivity",
                                    "parse share res error",
                                    t.getLocalizedMessage());
                        }
                    }
                });
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The order matters. packageName and the token are read before initViews, because the adapter
     * takes packageName. The loaders are initialised before the first load. The receiver is
     * registered after that load starts. The token comes from the "pkg_qt" extra, then
     * QLocalService.currentQt, then the login helper, and each fallback is used only when the
     * previous value is empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        personalLayout = new ActivityPersonalLayout(this);
        if (personalLayout != null) {
            setContentView(personalLayout);

            packageName = getIntent().getStringExtra("pkg_name");
            qtString = getIntent().getStringExtra("pkg_qt");

            if (TextUtils.isEmpty(qtString)) {
                qtString = QLocalService.currentQt;
            }

            if (TextUtils.isEmpty(qtString)) {
                qtString = PluginLoginHelper.getQt();
            }

            initViews();
            FloatConfigLoader.init(getApplicationContext());
            FloatDataLoader.init(getApplicationContext());

            loadPersonalData();

            BroadcastHelper.register(this, loginReceiver);
        }
    }

    /**
     * Cancels pending image loads and clears the image cache, then unregisters the receiver
     * registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        if (ImageLoader.getInstance(getApplicationContext()) != null) {
            ImageLoader.getInstance(getApplicationContext()).cancelAll();
            ImageLoader.getInstance(getApplicationContext()).clearCache();
        }

        BroadcastHelper.unregister(this, loginReceiver);
        super.onDestroy();
    }

    /**
     * adjustLayout needs the measured size of personalLayout, which is only known once the window
     * has been laid out. layoutDone stops later focus changes, such as returning from a plugin
     * activity, from resizing the panel again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!layoutDone) {
            adjustLayout();
        }

        layoutDone = true;
    }

}
