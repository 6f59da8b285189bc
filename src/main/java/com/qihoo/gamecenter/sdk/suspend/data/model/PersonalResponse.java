/*
 * Parses the service's JSON into errno, the user, two item lists, a friends flag and a plugin
 * package. When data is absent, only errno is read: userProfile stays null, both lists stay empty,
 * the flag stays false and the package stays "".
 */
package com.qihoo.gamecenter.sdk.suspend.data.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The personal-info service's answer: {"errno":0,"data":{"user":{...},"friends_enabled":true,
 * "plugin_package":"...","menus":[...],"list":[...]}}; errno is not 0 on failure.
 */
public class PersonalResponse {
    private final int errno;
    private UserProfile userProfile;
    private final ArrayList<FloatMenuItem> menuItems = new ArrayList<FloatMenuItem>();
    private final ArrayList<FloatMenuItem> listItems = new ArrayList<FloatMenuItem>();
    private boolean friendsEnabled;
    private String pluginPackage = "";

    public PersonalResponse(JSONObject json) {
        // -1 stands for an answer without errno, so such an answer never looks like the success
        // value 0.
        errno = json.optInt("errno", -1);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            JSONObject user = data.optJSONObject("user");
            // A data block without user still gets a profile whose fields are all empty, so
            // userProfile is null only when data itself is missing.
            userProfile = new UserProfile(user == null ? new JSONObject() : user);
            friendsEnabled = data.optBoolean("friends_enabled");
            pluginPackage = data.optString("plugin_package");
            readItems(data.optJSONArray("menus"), menuItems);
            readItems(data.optJSONArray("list"), listItems);
        }
    }

    private static void readItems(JSONArray array, ArrayList<FloatMenuItem> items) {
        // A null array adds nothing; elements that are not objects are skipped, so an array like
        // [{...}, "x", {...}] yields two items.
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                items.add(new FloatMenuItem(array.optJSONObject(i)));
            }
        }
    }

    public int getErrno() {
        return errno;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    /**
     * Returns the response's own list rather than a copy, so a caller that changes it changes this
     * response.
     */
    public ArrayList<FloatMenuItem> getMenuItems() {
        return menuItems;
    }

    public ArrayList<FloatMenuItem> getListItems() {
        return listItems;
    }

    public boolean isFriendsEnabled() {
        return friendsEnabled;
    }

    public String getPluginPackage() {
        return pluginPackage;
    }
}
