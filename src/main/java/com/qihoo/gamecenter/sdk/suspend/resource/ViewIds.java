/*
 * Holds fixed view ids in one block. Each id is 0x00360000 plus a running number from 0x01 to
 * 0x20, so every id here is distinct and each constant is one more than the one before it.
 */
package com.qihoo.gamecenter.sdk.suspend.resource;

/** Ids of the views that the personal page's layouts build in code (outside the app's R ids). */
public class ViewIds {
    /**
     * A new id should take the next free value after 0x00360020 to stay unique. Utils.getNextId
     * hands out ids from 0x00F00000 upward, so its ids stay above this block.
     */
    public static final int PERSONAL_CONTENT_FRAME = 0x00360001;
    public static final int HEAD_VIEW = 0x00360002;
    public static final int HEAD_LOGIN_BUTTON = 0x00360003;
    public static final int CONTENT_VIEW = 0x00360004;
    public static final int ERROR_VIEW = 0x00360005;
    public static final int REFRESH_BUTTON = 0x00360006;
    public static final int PROGRESS_BAR = 0x00360007;
    public static final int BACK_BUTTON = 0x00360008;
    public static final int LIST_VIEW = 0x00360009;
    public static final int AVATAR_VIEW = 0x0036000a;
    public static final int NAME_TEXT = 0x0036000b;
    public static final int DESC_TEXT = 0x0036000c;
    public static final int UNLOGIN_LAYOUT = 0x0036000d;
    /**
     * From here each entry of the page gets a run of consecutive ids in the order button, icon,
     * label. The message and service entries add a red-dot id, and the fuli entry has no icon id.
     */
    public static final int FULI_BUTTON = 0x0036000e;
    public static final int FULI_LABEL = 0x0036000f;
    public static final int BBS_BUTTON = 0x00360010;
    public static final int BBS_ICON = 0x00360011;
    public static final int BBS_LABEL = 0x00360012;
    public static final int GIFT_BUTTON = 0x00360013;
    public static final int GIFT_ICON = 0x00360014;
    public static final int GIFT_LABEL = 0x00360015;
    public static final int FRIENDS_BUTTON = 0x00360016;
    public static final int FRIENDS_ICON = 0x00360017;
    public static final int FRIENDS_LABEL = 0x00360018;
    public static final int MSG_BUTTON = 0x00360019;
    public static final int MSG_ICON = 0x0036001a;
    public static final int MSG_LABEL = 0x0036001b;
    public static final int MSG_RED_DOT = 0x0036001c;
    public static final int SERVICE_BUTTON = 0x0036001d;
    public static final int SERVICE_ICON = 0x0036001e;
    public static final int SERVICE_LABEL = 0x0036001f;
    public static final int SERVICE_RED_DOT = 0x00360020;
}
