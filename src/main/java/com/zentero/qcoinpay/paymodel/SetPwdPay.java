/*
 * Sets the pay password and a security question for an account in one signed POST to
 * QcoinUrls.SET_PWD. The login password, the pay password (in two forms) and the answer are each
 * MD5-hashed, AES-encrypted with a cipher built from sessionID, and Base64-encoded before they go
 * into an insertion-ordered map. PPUtils then supplies secure_url_paras and an MD5 sign, and
 * HttpCreater starts the request with the stored callback. NewArray holds the last six of
 * AllArray's twelve questions, indices 6 to 11.
 */
package com.zentero.qcoinpay.paymodel;

import android.content.Context;

import com.zentero.framework.LogUtil;
import com.zentero.framework.net.old.HttpCreater;
import com.zentero.framework.util.Base64;
import com.zentero.qcoinpay.QcoinBaseHttpRequest;
import com.zentero.qcoinpay.common.QcoinUrls;
import com.zentero.qcoinpay.utils.AESUtil;
import com.zentero.qcoinpay.utils.PPUtils;
import com.zentero.qcoinpay.utils.QftJSMD5Util;

import java.util.LinkedHashMap;

/** Qcoin的支付费法，设置支付密码，答案密码的接口
 * The Class SetPwdPay.
 */
public class SetPwdPay {

    /**
     * 用户可以选好的问题数组
     */
    public final static String[] AllArray = new String[] { "您的宠物叫什么名字",
            "您的第一所学校叫什么名字", "您最喜欢哪只球队", "您母亲的名字", "您第一辆车的牌子",
            "您的出生地", "您最喜爱的明星", "您最喜爱的城市", "您父亲的生日", "您最喜爱的食物",
            "您初中英语老师的名字", "您最喜爱哪款车" };

    /**
     * 可以选择的问题数组
     */
    public final static String[] NewArray = new String[] { "您最喜爱的明星",
            "您最喜爱的城市", "您父亲的生日", "您最喜爱的食物", "您初中英语老师的名字",
            "您最喜爱哪款车" };

    /**
     * The m context.
     */
    private Context mContext;
    /**
     * The m callback.
     */
    private HttpCreater.HttpLoaderCallback mCallback;
    /**
     * The Constant TAG.
     */
    private final String TAG = "ResetPwdPay";

    /**
     * Instantiates a new sets the pwd pay.
     *
     * @param context the context
     * @param callback the callback
     */
    public SetPwdPay(Context context, HttpCreater.HttpLoaderCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * Request set pwd.
     *
     * @param loginPwd the login password
     * @param payPwd the pay password
     * @param question the security question
     * @param answerText the answer to the question
     * @param token the token
     * @param sessionID the session id
     * @return the http load thread
     * 该接口为设置密码，包含登录密码，支付密码，答案密码，问题选择和答案输入
     * 请求的url为：https://api.360pay.cn/securePay/initQidPaypwd
     * 一共有6个参数要传，依次为：
     * “loginpwd”：登录密码的加密信息，
     * “paypwd”：进行360pay360的加密信息
     * “paypwdo”：进行md5加密的信息
     * “answer：答案密码进行360pay360加密的信息
     * “question”：答案密码对应的问题
     * “token”
     */
    public HttpCreater.HttpLoadThread requestSetPwd(String loginPwd, String payPwd,
            String question, String answerText, String token,
            String sessionID) {
        // Keys are iterated in insertion order: answer, loginpwd, paypwd, paypwdo, question, token
        // and ts, then secure_url_paras and sign.
        LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
        String str_time = System.currentTimeMillis() + "";
        // All four values stay empty if any step in the try throws, because the Base64 assignments
        // run only after all four encryptions succeed; the empty strings are then sent.
        String login_payPwd = "";
        String pay_payPwd = "";
        String pay_payPwdo = "";
        String answer = "";

        try {
            // sessionID needs at least 16 characters; its first 16 characters and the remainder
            // become AESUtil's first two arguments. A shorter or null sessionID throws into the
            // catch below.
            AESUtil mAES = new AESUtil(sessionID.substring(0, 16),
                    sessionID.substring(16, sessionID.length()),
                    "AES/CBC/PKCS5Padding", 128);
            // One AESUtil instance encrypts all four values in turn. The login password is hashed
            // on its own, without the fixed prefix.
            byte[] mAESRet1 = mAES
                    .encrypt(QftJSMD5Util.getMD5Str(loginPwd));
            // paypwd hashes the fixed prefix plus payPwd, and paypwdo hashes payPwd alone, so the
            // same password is sent in two different forms.
            byte[] mAESRet2 = mAES.encrypt(QftJSMD5Util.getMD5Str("360pay360" + payPwd));
            byte[] mAESRet3 = mAES.encrypt(QftJSMD5Util
                    .getMD5Str(payPwd));
            byte[] mAESRet4 = mAES
                    .encrypt(QftJSMD5Util.getMD5Str("360pay360" + answerText));
            login_payPwd = Base64.encode(mAESRet1);
            pay_payPwdo = Base64.encode(mAESRet3);
            pay_payPwd = Base64.encode(mAESRet2);
            answer = Base64.encode(mAESRet4);
        } catch (Exception e1) {
            LogUtil.e(TAG, "Execption", e1);
        }

        mParams.put("answer", answer);
        mParams.put("loginpwd", login_payPwd);
        mParams.put("paypwd", pay_payPwd);
        mParams.put("paypwdo", pay_payPwdo);
        // Only the answer is hashed and encrypted; the question is sent as plain text.
        mParams.put("question", question);
        mParams.put("token", token);
        mParams.put("ts", str_time);

        try {
            String secureParas = PPUtils.getSecureString(mContext,mParams, sessionID);
            mParams.put("secure_url_paras", secureParas);
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception", e);
        }
        // The sign is computed after secure_url_paras is added, so it covers every other key, and
        // it is added last.
        String mSign = PPUtils.GetMD5Sign(mParams, sessionID);
        mParams.put("sign", mSign);
        HttpCreater task = new HttpCreater();
        return task.create(mContext,
                HttpCreater.HttpRequestMode.POST, QcoinUrls.SET_PWD,
                mParams, null, mCallback, true,
                QcoinBaseHttpRequest.ConnectTimeout,
                QcoinBaseHttpRequest.RequestTimeout);
    }
}
