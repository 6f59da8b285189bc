package com.qihoo.gamecenter.sdk.suspend.data;

import com.qihoo.gamecenter.sdk.suspend.data.model.PersonalResponse;

/** Called on the main thread with the loaded data, or null when the load failed. */
public interface PersonalInfoCallback {
    void onPersonalInfoLoaded(PersonalResponse res);
}
