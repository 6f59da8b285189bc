/*
 * Asks QcoinUrls.SEND_SMS_CODE for an SMS verification code for a phone number, and a SendMode
 * picks the "service" string sent with it. The parameters are gathered, given secure_url_paras by
 * PPUtils, then signed, and HttpCreater starts the POST with the stored callback and timeouts.
 */
package com.zentero.qcoinpay.paymodel;

import android.app.Activity;
import android.text.TextUtils;

import com.zentero.framework.LogUtil;
import com.zentero.framework.net.old.HttpCreater;
import com.zentero.qcoinpay.QcoinBaseHttpRequest;
import com.zentero.qcoinpay.common.QcoinUrls;
import com.zentero.qcoinpay.utils.Config;
import com.zentero.qcoinpay.utils.PPUtils;

import java.util.HashMap;

public class RequestSMSCode {
    private String TAG = "SendSMSCode";
    private HttpCreater.HttpLoaderCallback mCallback;
    private Activity mContext;
    /**
     * requstSendSMSCode maps each constant to the "service" parameter. bindphone is sent as
     * "user_bindphone", and every other constant is sent under its own name.
     */
    public enum SendMode {
        pay,  
        bindphone, 
        avoid_smscode_amt,
        set_qcoin_paypwd,
        reset_qcoin_paypwd
    }
    /**
     * This is a field, so it keeps its value between calls; only the branch that matches sendmode
     * overwrites it.
     */
    private String mSendMode;

    public RequestSMSCode(Activity context, HttpCreater.HttpLoaderCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * Qcoin的快捷支付绑定手机,发送短信验证码的接口
     * @param phoneNum
     * @param sendmode
     * @param token
     * @param sessionID
     * @return HttpLoadThread
     */
    public HttpCreater.HttpLoadThread requstSendSMSCode(String phoneNum, SendMode sendmode,
            String token, String sessionID) {
        HashMap<String, String> mParams = new HashMap<>();
        LogUtil.e(TAG, "requstSendSMSCode, enter request.");
        // An empty or null phone number is only logged, and the request is still built and sent
        // with that value.
        if (TextUtils.isEmpty(phoneNum))
        {
            LogUtil.e(TAG, "requstSendSMSCode, phone is empty!");
        }
        mParams.put("token", token);
        mParams.put("phone", phoneNum);
        if (sendmode == SendMode.pay)
            mSendMode = "pay";
        else if(sendmode == SendMode.bindphone)
            mSendMode = "user_bindphone";
        else if(sendmode == SendMode.avoid_smscode_amt)
            mSendMode = "avoid_smscode_amt";
        else if(sendmode == SendMode.set_qcoin_paypwd)
            mSendMode = "set_qcoin_paypwd";
        else if(sendmode == SendMode.reset_qcoin_paypwd)
            mSendMode = "reset_qcoin_paypwd";
        else
            LogUtil.e(TAG, "reqestSendSMSCode, sendmode not defined!");
        // For a null sendmode no branch matches, so "service" carries whatever an earlier call
        // left in mSendMode, or null on the first call.
        mParams.put("service", mSendMode);
        mParams.put("ts", System.currentTimeMillis() + "");
        // The version is put in before secure_url_paras and sign are computed, so both of them
        // cover it.
        mParams.put("version", Config.OUT_VERSION);
        try{
            String secureParas = PPUtils.getSecureString(mContext,mParams, sessionID);
            mParams.put("secure_url_paras", secureParas);
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception", e);
        }
        // The sign is computed over every other entry, secure_url_paras included, and is added
        // last.
        String mSign = PPUtils.GetMD5Sign(mParams, sessionID);
        mParams.put("sign", mSign);
        HttpCreater task = new HttpCreater();
        return task.create(mContext,
                HttpCreater.HttpRequestMode.POST, QcoinUrls.SEND_SMS_CODE,
                mParams, null, mCallback, true,
                QcoinBaseHttpRequest.ConnectTimeout,
                QcoinBaseHttpRequest.RequestTimeout);
    }

    public interface AfterRequestSMSCode {
        public void RequestSMSCodeSucc();
        public void RequestSMSCodeFail();
        public void SetIdentify(String identify);
        public void StartRequestSMSCode();
    }
}
