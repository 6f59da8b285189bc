package com.qihoo.gamecenter.sdk.suspend.cache.loader;

import android.content.Context;

import com.qihoo.gamecenter.sdk.suspend.local.QLocalService;

/** Loads the floating panel's local data: the new-message state that QLocalService keeps. */
public class FloatDataLoader {

    public static void init(Context context) {
        QLocalService.getInstance().load(context);
    }
}
