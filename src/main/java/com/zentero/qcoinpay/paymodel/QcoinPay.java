/*
 * Builds and starts signed POST requests to QcoinUrls.PAY_ORDER, with one method for each way of
 * supplying the pay password. Each method fills a fresh map, adds secure_url_paras from PPUtils
 * using the map and sessionID, then adds an MD5 sign over the whole map. It then passes the map to
 * HttpCreater along with the stored Activity, the callback and the shared timeouts, and returns
 * the HttpLoadThread to the caller.
 */
package com.zentero.qcoinpay.paymodel;

import android.app.Activity;
import android.os.Build;

import com.zentero.framework.LogUtil;
import com.zentero.framework.net.old.HttpCreater;
import com.zentero.framework.util.Base64;
import com.zentero.qcoinpay.QcoinBaseHttpRequest;
import com.zentero.qcoinpay.common.QcoinUrls;
import com.zentero.qcoinpay.utils.AESUtil;
import com.zentero.qcoinpay.utils.PPUtils;
import com.zentero.qcoinpay.utils.QftJSMD5Util;

import java.util.HashMap;

/**
 * Qcoin支付
 */
public class QcoinPay {
    private Activity mContext;
    /**
     * Every request started by this instance reports to this one callback, whichever payment
     * method started it.
     */
    private HttpCreater.HttpLoaderCallback mCallback;
    private static final String TAG = "QcoinPay";

    public QcoinPay(Activity context, HttpCreater.HttpLoaderCallback callback) {
        mContext = context;
        this.mCallback = callback;
    }

    /**
     * Sdk移动端快捷支付
     * 
     * @param yaPhonePwd
     * @param token
     * @param sessionID
     * @return HttpLoadThread
     */
    public HttpCreater.HttpLoadThread requstQcoinMobilePay(String yaPhonePwd,
            String token, String sessionID) {
        // The pay password goes out as given under "yaphonepwd", with none of the MD5 and AES
        // steps that requstQcoinPay applies; the other parameters, the signing and the request are
        // the same.
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("bank_code", "MOBILE_QCOIN");
        mParams.put("os_version", Build.VERSION.SDK_INT + "");
        mParams.put("yaphonepwd", yaPhonePwd);
        mParams.put("token", token);
        mParams.put("ts", System.currentTimeMillis() + "");
        try {
            // This runs after all plain parameters are in the map, so they are all part of its
            // input. If it throws, the exception is only logged and the request is sent without
            // secure_url_paras.
            String secureParas = PPUtils.getSecureString(mContext, mParams, sessionID);
            mParams.put("secure_url_paras", secureParas);
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception", e);
        }
        // Signing comes after secure_url_paras is added, so that value is included. The sign entry
        // is added after the call, so it is not part of its own input.
        String mSign = PPUtils.GetMD5Sign(mParams, sessionID);
        mParams.put("sign", mSign);
        // Only the key names are logged, not the values.
        LogUtil.w(TAG,"reqestQcoinMobilePay : " + mParams.keySet().toString());
        HttpCreater task = new HttpCreater();
        return task.create(mContext,
                HttpCreater.HttpRequestMode.POST, QcoinUrls.PAY_ORDER,
                mParams, null, mCallback, true,
                QcoinBaseHttpRequest.ConnectTimeout,
                QcoinBaseHttpRequest.RequestTimeout);
    }

    /**
     * Sdk域支付
     * 
     * @param qidPaypwd
     * @param token
     * @param sessionID
     * @return HttpLoadThread
     */
    public HttpCreater.HttpLoadThread requstQcoinPay(String qidPaypwd, String token,
            String sessionID) {
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("bank_code", "MOBILE_QCOIN");
        mParams.put("os_version", Build.VERSION.SDK_INT + "");
        // This stays empty if hashing, encryption or encoding throws, and qid_paypwd is then sent
        // as an empty string.
        String mAfterEncode = "";
        try {
            // The pay password is prefixed with a fixed string, MD5-hashed, AES-encrypted and
            // Base64-encoded, in that order.
            String mBeforeEncode = QftJSMD5Util.getMD5Str("360pay360" + qidPaypwd);
            // sessionID needs at least 16 characters; its first 16 characters and the remainder
            // become AESUtil's first two arguments. A shorter or null sessionID throws here and
            // ends in the catch below.
            AESUtil mAES = new AESUtil(sessionID.substring(0, 16),
                    sessionID.substring(16, sessionID.length()),
                    "AES/CBC/PKCS5Padding", 128);
            byte[] mAESRet = mAES.encrypt(mBeforeEncode);
            mAfterEncode = Base64.encode(mAESRet);
        } catch (Exception e) {
            LogUtil.d(TAG, "Exception", e);
        }
        mParams.put("qid_paypwd", mAfterEncode);
        mParams.put("token", token);
        mParams.put("ts", System.currentTimeMillis() + "");
        try {
            String secureParas = PPUtils.getSecureString(mContext,mParams, sessionID);
            mParams.put("secure_url_paras", secureParas);
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception", e);
        }
        String mSign = PPUtils.GetMD5Sign(mParams, sessionID);
        mParams.put("sign", mSign);
        LogUtil.w(TAG,"reqestQcoinPay : " + mParams.keySet().toString());
        HttpCreater task = new HttpCreater();
        return task.create(mContext,
                HttpCreater.HttpRequestMode.POST, QcoinUrls.PAY_ORDER,
                mParams, null, mCallback, true,
                QcoinBaseHttpRequest.ConnectTimeout,
                QcoinBaseHttpRequest.RequestTimeout);
    }
}
