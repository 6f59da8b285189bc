package com.qihoo.gamecenter.sdk.suspend.data.model;

import org.json.JSONObject;

/** The player shown in the page's header; an empty user id means nobody is logged in. */
public class UserProfile {
    private final String userId;
    private final String nickName;
    private final String avatarUrl;
    private final String description;

    public UserProfile(JSONObject json) {
        userId = json.optString("qid");
        nickName = json.optString("nick_name");
        avatarUrl = json.optString("avatar");
        // optString never gives null, which Html.fromHtml would not take.
        description = json.optString("desc");
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getDescription() {
        return description;
    }
}
