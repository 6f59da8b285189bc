/*
 * Holds the fields of an order or pay-state response as strings, filled one key at a time through
 * setValue by whoever parses the response. Unknown keys are dropped silently, and a repeated key
 * overwrites the earlier value. The mobile-password flag is also copied into the static
 * UserInfo.hasMP, so code that never sees this instance can read it. The two update methods let
 * later screens change the password and security-question state without a new response.
 */
package com.zentero.qcoinpay.json.models;

import com.zentero.framework.LogUtil;
import com.zentero.qcoinpay.user.UserInfo;

public class OrderModel {

    public static final String TAG = "OrderModel";

    public String needLogin;
    public String logged;
    public String logName;
    public String product_name;
    /**
     * Starts as "0" rather than null, so reading it before the response supplies a value yields a
     * zero amount; the same holds for balance.
     */
    public String rec_amount = "0";
    public String mer_display_name;
    public String balance = "0";
    public String sign;
    public String ts;
    public String haspaypwd;
    public String hasmobilepwd;
    public String result_code;
    public String result_msg;

    public String user_bindphone;

    public String question_id;
    public String question_desc;
    // 支持的快捷支付银行列表
    public String support_bank;
    public String fsetpwdtype;
    // 卡支付类型列表
    public String card_pay_type;

    public String qid;
    public String qcookie;
    public String tcookie;

    /**
     * Matches the key exactly and case-sensitively against a chain of names; the key
     * "question_key" fills question_id, while every other key fills the field of the same name.
     */
    public void setValue(String key, String value) {
        if ("support_bank".equals(key))
            support_bank = value;
        else if ("needLogin".equals(key))
            needLogin = value;
        else if ("logged".equals(key))
            logged = value;
        else if ("logName".equals(key))
            logName = value;
        else if ("ts".equals(key))
            ts = value;
        else if ("product_name".equals(key))
            product_name = value;
        else if ("rec_amount".equals(key))
            rec_amount = value;
        else if ("mer_display_name".equals(key))
            mer_display_name = value;
        else if ("sign".equals(key))
            sign = value;
        else if ("card_pay_type".equals(key))
            card_pay_type = value;
        else if ("balance".equals(key))
            balance = value;
        else if ("haspaypwd".equals(key))
            haspaypwd = value;
        else if ("hasmobilepwd".equals(key)) {
            hasmobilepwd = value;
            // Mirrors the value into shared static state, so the flag stays current even where
            // only UserInfo is consulted.
            UserInfo.hasMP = value;
        }
        else if ("user_bindphone".equals(key))
            user_bindphone = value;
        else if ("question_key".equals(key))
            question_id = value;
        else if ("question_desc".equals(key))
            question_desc = value;
        else if ("qid".equals(key))
            qid = value;
        else if ("qcookie".equals(key))
            qcookie = value;
        else if ("tcookie".equals(key))
            tcookie = value;
        else if ("fsetpwdtype".equals(key))
            fsetpwdtype = value;
    }

    public void updateHasMobilePwd(String value) {
        UserInfo.hasMP = "Y";
        hasmobilepwd = value;
    }

    /**
     * Stores the new question and then sets haspaypwd to "Y", so readers of this model treat a pay
     * password as existing once a question has been saved.
     */
    public void updateSafeQuestion(String q_id, String q_desc) {
        LogUtil.e(TAG, "updateSafeQuestion q_id is : " + q_id + " q_desc is : " + q_desc);
        question_id = q_id;
        question_desc = q_desc;
        haspaypwd = "Y";
    }

}
