package com.qihoo.gamecenter.sdk.login.plugin.helper;

/** Stand-in for the 360 sign-in: keeps the token (qt) of the last login. */
public class PluginLoginHelper {

    static String sQt = "";

    public static String getQt() {
        return sQt;
    }
}
