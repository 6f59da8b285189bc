/*
 * Resets the pay password through QcoinUrls.RESET_PWD, proving the user's identity either with a
 * security question and answer or with an SMS code; the "by" parameter tells which. Both methods
 * hash the new pay password twice, once with a fixed prefix and once on its own. They then build
 * an insertion-ordered map, add secure_url_paras from PPUtils and then an MD5 sign, and start a
 * POST through HttpCreater with the stored callback. Unlike SetPwdPay, these hashes are sent
 * without AES encryption.
 */
package com.zentero.qcoinpay.paymodel;

import android.content.Context;

import com.zentero.framework.LogUtil;
import com.zentero.framework.net.old.HttpCreater;
import com.zentero.qcoinpay.QcoinBaseHttpRequest;
import com.zentero.qcoinpay.common.QcoinUrls;
import com.zentero.qcoinpay.utils.PPUtils;
import com.zentero.qcoinpay.utils.QftJSMD5Util;

import java.util.LinkedHashMap;

public class ResetPwdPay {
    private Context mContext;
    private HttpCreater.HttpLoaderCallback mCallback;
    private final String TAG = "ResetPwdPay";
    /**
     * Twelve preset security questions, the same entries in the same order as SetPwdPay.AllArray.
     * Nothing in this class checks reset_question against this list.
     */
    public final static String[] AllArray = new String[] { "您的宠物叫什么名字",
            "您的第一所学校叫什么名字", "您最喜欢哪只球队", "您母亲的名字", "您第一辆车的牌子",
            "您的出生地", "您最喜爱的明星", "您最喜爱的城市", "您父亲的生日", "您最喜爱的食物",
            "您初中英语老师的名字", "您最喜爱哪款车" };

    public ResetPwdPay(Context context, HttpCreater.HttpLoaderCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * Qcoin的重设支付密码，问题密保验证的接口
     * @param mPayPwdo
     * @param mQuestion
     * @param mAnswer
     * @param token
     * @param sessionID
     * @return HttpLoadThread
     */
    public HttpCreater.HttpLoadThread requestResetPwdPayQuestion(String mPayPwdo,
            String mQuestion, String mAnswer, String token, String sessionID) {
        // LinkedHashMap iterates in insertion order, so code that walks the map sees by,
        // reset_question, reset_answer, reset_paypass, reset_paypass_md5, token and ts, then
        // secure_url_paras and sign.
        LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
        String str_time = System.currentTimeMillis() + "";
        // These stay empty if hashing throws, and the empty strings are then sent.
        String ret_payPwd = "";
        String ret_payPwdo = "";
        String ret_answer = "";
        try {
            // reset_paypass is the MD5 of the fixed prefix plus the new password, and
            // reset_paypass_md5 is the MD5 of the password alone. The answer gets the same
            // prefixed hashing as reset_paypass.
            ret_payPwd = QftJSMD5Util.getMD5Str("360pay360" + mPayPwdo);
            ret_payPwdo = QftJSMD5Util.getMD5Str(mPayPwdo);
            ret_answer = QftJSMD5Util.getMD5Str("360pay360" + mAnswer);
        } catch (Exception e1) {
            LogUtil.e(TAG, "Execption", e1);
        }
        mParams.put("by", "question");
        // The question text is sent as given, without hashing.
        mParams.put("reset_question", mQuestion);
        mParams.put("reset_answer", ret_answer);
        mParams.put("reset_paypass", ret_payPwd);
        mParams.put("reset_paypass_md5", ret_payPwdo);
        mParams.put("token", token);
        mParams.put("ts", str_time);
        // This logs before secure_url_paras and sign are added, so it shows only the seven plain
        // keys.
        LogUtil.e("ori params", mParams.keySet().toString());
        try {
            String secureParas = PPUtils.getSecureString(mContext,mParams, sessionID);
            mParams.put("secure_url_paras", secureParas);
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception", e);
        }
        // Signing follows secure_url_paras, so the sign covers it; sign is added last and is not
        // part of its own input.
        String mSign = PPUtils.GetMD5Sign(mParams, sessionID);
        mParams.put("sign", mSign);
        LogUtil.e(TAG, mParams.keySet().toString());
        HttpCreater task = new HttpCreater();
        return task.create(mContext,
                HttpCreater.HttpRequestMode.POST,
                QcoinUrls.RESET_PWD,
                mParams, null, mCallback, true,
                QcoinBaseHttpRequest.ConnectTimeout,
                QcoinBaseHttpRequest.RequestTimeout);
    }

    /**
     * Qcoin的重设支付密码，短信验证码验证的接口
     * @param mSmsCode
     * @param mPayPwdo
     * @param token
     * @param sessionID
     * @return HttpLoadThread
     */
    public HttpCreater.HttpLoadThread requestResetPwdPayBindPhone(String mSmsCode,
            String mPayPwdo, String token, String sessionID) {
        // Works the same way as requestResetPwdPayQuestion, but identity is proven by the SMS
        // code, which is sent unhashed under reset_smscode, and no question or answer is included.
        LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
        String str_time = System.currentTimeMillis() + "";
        String ret_payPwd = "";
        String ret_payPwdo = "";
        try {
            ret_payPwd = QftJSMD5Util.getMD5Str("360pay360" + mPayPwdo);
            ret_payPwdo = QftJSMD5Util.getMD5Str(mPayPwdo);
        } catch (Exception e1) {
            LogUtil.e(TAG, "Execption", e1);
        }
        mParams.put("by", "sms_code");
        mParams.put("reset_smscode", mSmsCode);
        mParams.put("reset_paypass", ret_payPwd);
        mParams.put("reset_paypass_md5", ret_payPwdo);
        mParams.put("token", token);
        mParams.put("ts", str_time);
        try {
            String secureParas = PPUtils.getSecureString(mContext,mParams, sessionID);
            mParams.put("secure_url_paras", secureParas);
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception", e);
        }
        String mSign = PPUtils.GetMD5Sign(mParams, sessionID);
        mParams.put("sign", mSign);
        LogUtil.e(TAG, mParams.keySet().toString());
        HttpCreater task = new HttpCreater();
        return task.create(mContext,
                HttpCreater.HttpRequestMode.POST,
                QcoinUrls.RESET_PWD,
                mParams, null, mCallback, true,
                QcoinBaseHttpRequest.ConnectTimeout,
                QcoinBaseHttpRequest.RequestTimeout);
    }
}
