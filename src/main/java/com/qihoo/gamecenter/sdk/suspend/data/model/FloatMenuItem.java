/*
 * Reads one menu entry from JSON into six fixed strings. optString gives an empty string for a
 * missing key, so no getter returns null. PersonalMenuAdapter shows the name and uses the package
 * and activity names for the component, and url, app_name and sms for the page's parameters.
 */
package com.qihoo.gamecenter.sdk.suspend.data.model;

import org.json.JSONObject;

/** One entry of the floating panel's menus or list: what it is called and which page it opens. */
public class FloatMenuItem {
    private final String name;
    private final String url;
    private final String appName;
    private final String sms;
    private final String packageName;
    private final String activityName;

    public FloatMenuItem(JSONObject json) {
        name = json.optString("name");
        url = json.optString("url");
        appName = json.optString("app_name");
        sms = json.optString("sms");
        packageName = json.optString("package_name");
        activityName = json.optString("activity_name");
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getAppName() {
        return appName;
    }

    public String getSms() {
        return sms;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }
}
