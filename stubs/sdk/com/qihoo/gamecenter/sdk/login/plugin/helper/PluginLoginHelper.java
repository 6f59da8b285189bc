package com.qihoo.gamecenter.sdk.login.plugin.helper;

/** Stand-in for the 360 sign-in: keeps the token (qt) of the last login and the account it was given for. */
public class PluginLoginHelper {

    static String sQt = "";
    static String sAccount = "";

    public static String getQt() {
        return sQt;
    }

    /** The account of the last login (for the personal-info stand-in, as the sign-in service knows whose token it is). */
    public static String getAccount() {
        return sAccount;
    }
}
