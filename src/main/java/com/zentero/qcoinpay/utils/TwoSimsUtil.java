/*
 * Reads per-slot IMEI and IMSI values and the card count through OperatorInterface. Any failure is
 * turned into a default: an empty string for the identifiers and false for the two-card check. The
 * singleton stores the application context from the first getInstance call in a static field, and
 * contexts passed later are ignored.
 */
package com.zentero.qcoinpay.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.telephonyInterface.OperatorInterface;
import com.zentero.framework.LogUtil;

/**
 * 获取双卡imei/imsi的辅助类
 */
public final class TwoSimsUtil {

    /** TAG */
    private static final String TAG = "TwoSimsUtil";
    /** mInstance */
    private static TwoSimsUtil mInstance;
    /** Context */
    private static Context mContext;

    private TwoSimsUtil(Context context) {
        // The application context is kept so the static field does not hold an Activity.
        mContext = context.getApplicationContext();
    }

    public static TwoSimsUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TwoSimsUtil(context);
        }
        return mInstance;
    }

    /** 取得双卡imei */
    public String getIMEI(int slotId) {
        String imei = null;
        try {
            // A null card or any thrown error is caught and logged, and a null or empty value
            // becomes "", so callers never get an exception or null.
            imei = OperatorInterface.getPhoneCardsList_card(mContext, slotId).getIMEI();
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception", e);
        }
        if (TextUtils.isEmpty(imei)) {
            imei = "";
        }
        return imei;
    }

    /** 取得双卡imsi */
    public String getIMSI(int slotId) {
        String imsi = null;
        try {
            // Same handling as getIMEI: errors are logged and null or empty becomes "".
            imsi = OperatorInterface.getPhoneCardsList_card(mContext, slotId).getIMSI();
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception", e);
        }
        if (TextUtils.isEmpty(imsi)) {
            imsi = "";
        }
        return imsi;
    }

    /**
     * 双卡是否可用
     * 
     * @return
     */
    public boolean isTwoCard() {
        boolean isTwoCard = false;
        try {
            int cardCount = OperatorInterface.telephoneEnvConfig.getCardCount();
            // Two or more cards gives true; an exception falls through to false.
            return cardCount >= 2;
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception", e);
        }
        return isTwoCard;
    }

}
