/*
 * String key constants, each with a value different from all the others, so two flags never
 * overwrite each other when put into the same key-value container.
 */
package com.zentero.qcoinpay.common;

public class BundleFlag {
    public static final String QCOOKIE = "qcookie";
    public static final String TCOOKIE = "tcookie";
    public static final String QID = "qid";
    public static final String PHONE_NUM = "phone_num";

    public static final String INNER_CALL = "inner_call";
    public static final String OPEN_BLANK_CO = "open_blank_co";
    public static final String CREATE_ORDER_AMOUNT = "create_order_amount";
    // 支付订单：token、32位会话ID、订单号
    public static final String TOKEN = "token";
    public static final String SESSION_ID = "session_id";
    public static final String ORDER_ID = "order_id";

    // 返回绑定手机页面
    public final static String BACKTO_BINDMB = "backto_bindmb";

    // 是否已设置手机支付密码
    public final static String HASMP = "hasmobilepwd";
    // 手机支付密码
    public final static String MOBILE_PWD = "mobile_pwd";

    // 是否重置支付密码
    public final static String IF_RESET = "if_reset";

    public final static String IF_UC_CODE = "if_uc_code";

    public static final String PAGETYPE = "pagetype";
    public static final String TAGMODE = "tagmode";
    public static final String TAGSTARTMODE = "tagstartmode";

    public static final String VERIFY_CODE_TOKEN = "verify_code_token";
    public static final String WAP_PASS_PARAM = "wap_pass_param";

    /**
     * Unlike the other keys, this value mixes upper- and lower-case letters, and string keys are
     * case-sensitive, so every lookup must match it exactly.
     */
    public static final String SetMPProcessModel = "set_MP_process_model";
}
