package com.qihoo.gamecenter.sdk.common;

/** Stand-in for the 360 game SDK's result callback: the SDK answers with a JSON string. */
public interface IDispatcherCallback {
    void onFinished(String data);
}
