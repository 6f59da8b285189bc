/*
 * Builds the pay-password reset screen in code. It has two modes, chosen by whether a bound phone
 * number was supplied: an SMS verification code, or the stored security question and its answer.
 * The constructor stores the inputs and masks the phone. It then builds the whole view tree in
 * initView, and only after that creates the SMS helper, which wraps the code input, status text
 * and get-code button that initView made. The submit button checks the fields of the active mode,
 * runs the shared password rule check, and passes the values to the controller. The SMS callbacks
 * and the other public SMS methods forward to that helper.
 */
package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentero.framework.LogUtil;
import com.zentero.framework.ui.OnSingleClickListener;
import com.zentero.qcoinpay.common.OutRes;
import com.zentero.qcoinpay.controller.PayClickController;
import com.zentero.qcoinpay.imageutils.LoadResource;
import com.zentero.qcoinpay.paymodel.RequestSMSCode;
import com.zentero.qcoinpay.payview.customview.CustomCircleLine;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.utils.LayoutConfig;
import com.zentero.qcoinpay.utils.PPUtils;
import com.zentero.qcoinpay.utils.RequestSMSCodeUtil;
import com.zentero.qcoinpay.utils.ToastUtil;

/**
 * 修改支付密码页面View
 * 1，对应两种支付密码的修改：绑定手机验证码，或密保问题。
 * <p/>
 * 1，密保问题支付密码修改：当前页面有三个输入框
 */
public class PassWordResetPayPage implements RequestSMSCode.AfterRequestSMSCode {
    /**
     * Log TAG
     */
    private static final String TAG = "PassWordResetPayPage";

    /**
     * Context
     */
    private Activity mContext;

    /**
     * Root of the view tree, returned by getView for the host to attach.
     */
    private RelativeLayout mMain;

    /**
     * Receives the SMS code request, the final reset submission and back navigation from this
     * page.
     */
    private PayClickController mController;
    /**
     * Supplies the drawables and the pressed/normal backgrounds used by the views built in
     * initView.
     */
    private LoadResource mLoadResource;
    /**
     * 密码
     */
    private EditText mSetPwd;
    /**
     * 确认密码
     */

    private EditText mSurePwd;

    /**
     * Created only in question mode, so it stays null when a bound phone was given.
     */
    private EditText mAnswer;

    /**
     * 名称
     */
    private String mName;

    /**
     * Question text shown read-only above the answer box; null if none was passed.
     */
    private String mQuestionDesc;

    /**
     * Sent together with the typed answer in question mode so the controller knows which question
     * was answered.
     */
    private String mQuestionID;

    /**
     * 支付按钮
     */
    private TextView mPay;

    /**
     * 绑定手机号
     */
    private String mBindPhone;

    /**
     * Masked phone number, shown in the phone label and also given to the SMS helper.
     */
    private String mBindPhoneTip;

    /**
     * 短信发送工具类
     */
    private RequestSMSCodeUtil mRequestSMSCodeUtil;

    // 获取验证码按钮
    private TextView mGetIdentify;

    // 填写验证码控件
    private EditText mIdentify;

    /**
     * 显示：获取验证码说明
     */
    private TextView mIdentifyState;

    /**
     * 处理的时间
     */
    public static final int handle_time = 1;

    /**
     * Which mode the page uses depends only on whether bindPhone is empty. Empty question values
     * leave their fields null instead of storing empty strings.
     */
    public PassWordResetPayPage(Activity context, String logName, String bindPhone, String questionID, String questionDesc, PayClickController controller) {
        mContext = context;
        mController = controller;
        mLoadResource = LoadResource.getInstance(mContext);
        mName = logName;
        mBindPhone = bindPhone;
        if (!TextUtils.isEmpty(bindPhone)) {
            // Assumes an 11-character number: "13812345678" keeps the first three and last four
            // characters and becomes "138****5678". A shorter string makes substring throw here.
            mBindPhoneTip = bindPhone.substring(0, 3) + "****" + bindPhone.substring(7, 11);
        }
        if (!TextUtils.isEmpty(questionID)) {
            mQuestionID = questionID;
        }

        if (!TextUtils.isEmpty(questionDesc)) {
            mQuestionDesc = questionDesc;
        }
        // The view must be built first, because the SMS helper is handed mIdentify, mIdentifyState
        // and mGetIdentify, which exist only after initView in phone mode.
        this.initView();
        if (!TextUtils.isEmpty(mBindPhone)) {
            initSendSMSCodeUtil();
        }
    }

    /**
     * Creates the helper at most once. If its setup throws, the stack trace is printed and the
     * field stays null, so later forwarding calls have no helper.
     */
    private void initSendSMSCodeUtil() {
        if (mRequestSMSCodeUtil == null) {
            LogUtil.w(TAG, "init SendSMSCodeUtil.");
            try {
                // The helper takes over the code input, the status text and the get-code button
                // created in the phone branch of initView.
                mRequestSMSCodeUtil = new RequestSMSCodeUtil(mIdentify, mIdentifyState, mGetIdentify);
                // This tap handler asks the controller to send the code for the bound phone, then
                // has the helper make the button unclickable right away.
                mRequestSMSCodeUtil.setGetIdentifyClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // 发送短信验证码请求.
                        mController.clickRequestSMSCode("MOBILE_QCOIN_RESET", mBindPhone);
                        // Runs right after the request is issued, so a second tap cannot start
                        // another send while the first is pending.
                        mRequestSMSCodeUtil.set_identify_nocan_click();
                    }
                });
                // Lets the helper show the masked number in its status messages.
                mRequestSMSCodeUtil.setBindPhoneTip(mBindPhoneTip);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a title bar, an orange line and a scrolling column: login name, then the
     * mode-specific block, then two password boxes, a rule hint and the submit button.
     */
    private void initView() {
        int padding = PPUtils.dip2px(mContext, 3);
        int cPad ;//内容四周的padding
        // The content padding is a twelfth of the shorter screen side. For example, 1920x1080 in
        // landscape gives 1080 / 12 = 90 px on every side.
        if(LayoutConfig.getWindowWidth(mContext)> LayoutConfig.getWindowHeight(mContext)){//横屏
             cPad = LayoutConfig.getWindowHeight(mContext) / 12;
        }else{
         cPad  = LayoutConfig.getWindowWidth(mContext) / 12;
        }
        int smallPadding = PPUtils.dip2px(mContext, 8);
        int bigPadding = PPUtils.dip2px(mContext, 12);

        //主界面
        mMain = new RelativeLayout(mContext);

        //整体布局  线形
        LinearLayout all = new LinearLayout(mContext);
        all.setOrientation(LinearLayout.VERTICAL);
        //灰色分隔线Params
        LinearLayout.LayoutParams grayCiLineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PPUtils.dip2px(mContext, 2));
        // One params object is shared by both gray separator lines, so changing it affects both.
        grayCiLineParams.topMargin = smallPadding;
        // 标题 布局
        TextView back = new TextView(mContext);
        mLoadResource.loadViewBackgroundDrawable(back, -1073741813, -1073741812, -1073741813);
        back.setTextColor(Color.WHITE);
        back.setTextSize(13);
        back.setGravity(Gravity.CENTER);
        back.setText(OutRes.getString(OutRes.string.goback));
        back.setLayoutParams(new RelativeLayout.LayoutParams(PPUtils.dip2px(mContext, 55.5f), PPUtils.dip2px(mContext, 32.5f)));

        CustomTitlebar customTitlebar = new CustomTitlebar(mContext, back, null);
        customTitlebar.setId(PPUtils.getNextId());
        // The title bar's left button goes through goBack, so the SMS state is reset when the user
        // leaves this way.
        customTitlebar.setLeftClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                goBack();
            }
        });
        // Title bar height is fixed at 48.5 dp. The back label is 55.5 x 32.5 dp.
        all.addView(customTitlebar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PPUtils.dip2px(mContext, 48.5f)));

        // 分隔线
        ImageView orangeCiLine = new ImageView(mContext);
        orangeCiLine.setScaleType(ImageView.ScaleType.FIT_XY);
        orangeCiLine.setImageDrawable(mLoadResource.getResourceDrawable(1073741849));
        all.addView(orangeCiLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Holds all the form rows with cPad on each side. It goes inside the ScrollView below, so
        // the form can scroll on short screens.
        LinearLayout secondLayout = new LinearLayout(mContext);
        secondLayout.setOrientation(LinearLayout.VERTICAL);
        secondLayout.setPadding(cPad, cPad, cPad, cPad);

        // 用户名
        TextView logName = new TextView(mContext);
        logName.setSingleLine();
        logName.setTextColor(0xFF333333);
        logName.setTextSize(16);
        // Shows the login-name label followed by the stored name.
        logName.setText(new StringBuilder().append(OutRes.getString(OutRes.string.tip_logname)).append(mName).toString());
        secondLayout.addView(logName);

        // 灰色分隔线
        CustomCircleLine circleLine = new CustomCircleLine(mContext);
        secondLayout.addView(circleLine, grayCiLineParams);

        // Question mode: it builds the question label, the read-only question text, the answer box
        // and the forgot-answer hint. In phone mode, the else branch builds the masked phone
        // label, the code row and the code status text.
        if (TextUtils.isEmpty(mBindPhone)) {
            // 问题
            TextView setQuestionTv = new TextView(mContext);
            setQuestionTv.setTextColor(0xFF333333);
            setQuestionTv.setTextSize(16);
            setQuestionTv.setText(OutRes.getString(OutRes.string.tip_setsafe_question));
            LinearLayout.LayoutParams questionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            questionParams.topMargin = smallPadding;
            secondLayout.addView(setQuestionTv, questionParams);

            TextView questDescTv = new TextView(mContext);
            questDescTv.setBackgroundDrawable(mLoadResource.getResourceDrawable(-1073741816));
            questDescTv.setPadding(padding, padding, padding, padding);
            questDescTv.setTextColor(0xFF333333);
            questDescTv.setTextSize(14);
            questDescTv.setGravity(Gravity.CENTER_VERTICAL);
            // Shows null as empty text if no question description was passed.
            questDescTv.setText(mQuestionDesc);
            LinearLayout.LayoutParams questDescTvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PPUtils.dip2px(mContext, 33.5f));
            questDescTvParams.topMargin = smallPadding;
            secondLayout.addView(questDescTv, questDescTvParams);

            // 答案
            TextView setAnswerTv = new TextView(mContext);
            setAnswerTv.setTextColor(0xFF333333);
            setAnswerTv.setTextSize(16);
            setAnswerTv.setText(OutRes.getString(OutRes.string.tip_setsafe_answer));
            questionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            questionParams.topMargin = smallPadding;
            secondLayout.addView(setAnswerTv, questionParams);
            //答案输入框
            mAnswer = new EditText(mContext);
            mAnswer.setSingleLine();
            mAnswer.setTextColor(0xFF333333);
            mAnswer.setTextSize(14);
            mAnswer.setPadding(padding, padding, padding, padding);
            mAnswer.setBackgroundDrawable(mLoadResource.getResourceDrawable(-1073741820));
            LinearLayout.LayoutParams answerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PPUtils.dip2px(mContext, 33.5f));
            answerParams.topMargin = smallPadding;
            secondLayout.addView(mAnswer, answerParams);

            // 忘查答案说明
            TextView forgetAnswer = new TextView(mContext);
            forgetAnswer.setTextColor(Color.GRAY);
            forgetAnswer.setTextSize(12);
            forgetAnswer.setText(OutRes.getString(OutRes.string.tip_forget_answer));
            LinearLayout.LayoutParams forgetDetailParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            forgetDetailParams.topMargin = bigPadding;
            secondLayout.addView(forgetAnswer, forgetDetailParams);

        } else {
            //绑定手机号提示
            TextView bindPhoneTip = new TextView(mContext);
            StringBuilder sb = new StringBuilder();
            //绑定手机号提示
            sb.append(OutRes.getString(OutRes.string.bind_phone));
            sb.append(mBindPhoneTip);

            bindPhoneTip.setTextColor(0xFF333333);
            bindPhoneTip.setTextSize(16);
            bindPhoneTip.setText(sb);
            LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            phoneParams.topMargin = smallPadding;
            secondLayout.addView(bindPhoneTip, phoneParams);

            // 填写验证码布局
            RelativeLayout identifyLayout = new RelativeLayout(mContext);
            // Reuses phoneParams, so the code row gets the same width and top margin as the phone
            // label.
            secondLayout.addView(identifyLayout, phoneParams);
            // 获取验证码按钮
            mGetIdentify = new TextView(mContext);
            mLoadResource.loadViewBackgroundDrawable(mGetIdentify, 1073741825, 1073741826, 1073741825);
            // The button needs its id before the input's LEFT_OF rule refers to it.
            mGetIdentify.setId(PPUtils.getNextId());
            mGetIdentify.setSingleLine();
            mGetIdentify.setTextColor(0xFF333333);
            mGetIdentify.setGravity(Gravity.CENTER);
            mGetIdentify.setTextSize(13);
            mGetIdentify.setText(OutRes.getString(OutRes.string.get_identify));
            RelativeLayout.LayoutParams getIdentifyParams = new RelativeLayout.LayoutParams(
                    PPUtils.dip2px(mContext, 105.5f), PPUtils.dip2px(mContext, 42.5f));
            // The button is pinned to the right edge. The code input fills the space to its left,
            // with a 2.5 dp gap.
            getIdentifyParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            getIdentifyParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            identifyLayout.addView(mGetIdentify, getIdentifyParams);

            // 验证码输入框
            mIdentify = new EditText(mContext);
            mIdentify.setSingleLine();
            mIdentify.setTextColor(0xFF333333);
            mIdentify.setTextSize(14);
            // Allows at most 6 characters, and the numeric input type asks for a digit keyboard.
            mIdentify.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            mIdentify.setHint(OutRes.getString(OutRes.string.enter_identify));
            mIdentify.setPadding(padding, padding, padding, padding);
            mIdentify.setBackgroundDrawable(mLoadResource.getResourceDrawable(-1073741820));
            mIdentify.setInputType(InputType.TYPE_CLASS_NUMBER);
            RelativeLayout.LayoutParams identifyParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, PPUtils.dip2px(mContext, 33.5f));
            identifyParams.rightMargin = PPUtils.dip2px(mContext, 2.5f);
            identifyParams.addRule(RelativeLayout.LEFT_OF, mGetIdentify.getId());
            identifyParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            identifyLayout.addView(mIdentify, identifyParams);
            // 验证码说明信息
            mIdentifyState = new TextView(mContext);
            mIdentifyState.setTextColor(Color.GRAY);
            mIdentifyState.setTextSize(12);
            mIdentifyState.setText(OutRes.getString(OutRes.string.identify_ori));
            LinearLayout.LayoutParams idenStateParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            idenStateParams.topMargin = smallPadding;
            secondLayout.addView(mIdentifyState, idenStateParams);
        }

        // 灰色分隔线
        CustomCircleLine circleLine2 = new CustomCircleLine(mContext);
        secondLayout.addView(circleLine2, grayCiLineParams);

        //密码层
        //密码
        mSetPwd = new EditText(mContext);
        mSetPwd.setSingleLine();
        mSetPwd.setTextColor(0xFF333333);
        mSetPwd.setTextSize(14);
        // Both password boxes are capped at 18 characters and use a masked text input type.
        mSetPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        mSetPwd.setHintTextColor(Color.GRAY);
        mSetPwd.setPadding(padding, padding, padding, padding);
        mSetPwd.setBackgroundDrawable(mLoadResource.getResourceDrawable(-1073741820));
        mSetPwd.setHint(OutRes.getString(OutRes.string.tip_setpay_pwd));
        mSetPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout.LayoutParams setPwdParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PPUtils.dip2px(mContext, 33.5f));
        setPwdParams.topMargin = smallPadding;
        secondLayout.addView(mSetPwd, setPwdParams);
        //重复密码
        mSurePwd = new EditText(mContext);
        mSurePwd.setSingleLine();
        mSurePwd.setTextColor(0xFF333333);
        mSurePwd.setTextSize(14);
        mSurePwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        mSurePwd.setHintTextColor(Color.GRAY);
        mSurePwd.setPadding(padding, padding, padding, padding);
        mSurePwd.setBackgroundDrawable(mLoadResource.getResourceDrawable(-1073741820));
        mSurePwd.setHint(OutRes.getString(OutRes.string.tip_surepay_pwd));
        mSurePwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout.LayoutParams surePwdParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PPUtils.dip2px(mContext, 33.5f));
        surePwdParams.topMargin = smallPadding;
        secondLayout.addView(mSurePwd, surePwdParams);

        // 密码说明
        TextView setWarn = new TextView(mContext);
        setWarn.setTextColor(Color.GRAY);
        setWarn.setTextSize(12);
        setWarn.setText(OutRes.getString(OutRes.string.tip_pwd_des_new));
        LinearLayout.LayoutParams warnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        warnParams.topMargin = smallPadding;
        secondLayout.addView(setWarn, warnParams);

        // 确认支付区
        mPay = new TextView(mContext);
        mPay.setGravity(Gravity.CENTER);
        mPay.setTextSize(16);
        mPay.setTextColor(Color.WHITE);
        mLoadResource.loadViewBackgroundDrawable(mPay, -1073741811, -1073741810, -1073741811);
        mPay.setText(OutRes.getString(OutRes.string.tip_sure_commit));
        // Validation order: empty fields first, then the SMS code format in phone mode, then the
        // password rules. Each failure shows a bottom toast and returns without calling the
        // controller.
        mPay.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Values are trimmed, so input made only of spaces counts as empty.
                String password = mSetPwd.getText().toString().trim();
                String surePassword = mSurePwd.getText().toString().trim();
                String identify = "";
                String answer = "";
                if (!TextUtils.isEmpty(mBindPhone)) {
                    // In phone mode the code is read through the helper, not straight from
                    // mIdentify.
                    identify = mRequestSMSCodeUtil.getIdentify();
                    // validate password
                    if (TextUtils.isEmpty(password) || TextUtils.isEmpty(surePassword) || TextUtils.isEmpty(identify)) {
                        ToastUtil.show2Bottom(mContext, OutRes.getString(OutRes.string.error_set_pwd_none));
                        return;
                    }
                    // The helper's own check on the entered code. A failure shows the invalid-code
                    // message.
                    if (mRequestSMSCodeUtil != null && !mRequestSMSCodeUtil.checkIdentify()) {
                        ToastUtil.show2Bottom(mContext, OutRes.getString(OutRes.string.error_set_identify));
                        return;
                    }

                } else {
                    answer = mAnswer.getText().toString().trim();
                    if (TextUtils.isEmpty(password) || TextUtils.isEmpty(surePassword) || TextUtils.isEmpty(answer)) {
                        ToastUtil.show2Bottom(mContext, OutRes.getString(OutRes.string.error_set_pwd_none));
                        return;
                    }

                }

                // checkQCoinPWD returns an empty result when the pair passes, or otherwise the
                // message to show. It gets both passwords and the login name.
                String pwdTip = PPUtils.checkQCoinPWD(password, surePassword, mName, null);
                if (!TextUtils.isEmpty(pwdTip)) {
                    ToastUtil.show2Bottom(mContext, pwdTip);
                    return;
                }
                // Phone mode sends the password with the SMS code. Question mode uses the other
                // overload, with the question id and answer.
                if (!TextUtils.isEmpty(mBindPhone)) {
                    mController.clickResetPwd(password, identify);

                } else {
                    mController.clickResetPwd(password, mQuestionID, answer);

                }


            }
        });
        // The submit button is 40.5 dp tall and sits 20 dp below the password hint.
        LinearLayout.LayoutParams columParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PPUtils.dip2px(mContext, 40.5f));
        columParams.topMargin = PPUtils.dip2px(mContext, 20f);
        secondLayout.addView(mPay, columParams);

        ScrollView scrollView = new ScrollView(mContext);
        // secondLayout is the single child the ScrollView allows.
        scrollView.addView(secondLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        all.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mMain.addView(all, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }

    /**
     * 返回上一页，并重置验证码状态
     */
    public void goBack() {
        // Navigation is asked of the controller, with this page's class name and the value 200.
        // The SMS state is reset only afterwards.
        mController.goBack(PassWordResetPayPage.class.getName(), 200);
        // Only phone mode has a helper to reset. The null check also covers a helper whose setup
        // failed.
        if (!TextUtils.isEmpty(mBindPhone) && mRequestSMSCodeUtil != null) {
            mRequestSMSCodeUtil.resetState();
        }
    }

    /**
     * 暴露给外部的验证码填充
     *
     * @param identify
     */
    @Override
    public void SetIdentify(String identify) {
        // Fills the received code in through the helper. This needs phone mode, because only then
        // is the helper created.
        mRequestSMSCodeUtil.SetIdentify(identify);
    }

    /**
     * Forwards the expected code length to the helper. Like the other forwarders, it needs the
     * helper to exist.
     */
    public void setIdentifyLength(int identifyLength) {
        mRequestSMSCodeUtil.setIdentifyLength(identifyLength);
    }

    @Override
    public void StartRequestSMSCode() {
        // Part of the RequestSMSCode callback set. The send start, success and failure states are
        // all handled inside the helper.
        mRequestSMSCodeUtil.StartRequestSMSCode();
    }

    @Override
    public void RequestSMSCodeSucc() {
        mRequestSMSCodeUtil.RequestSMSCodeSucc();
    }

    @Override
    public void RequestSMSCodeFail() {
        mRequestSMSCodeUtil.RequestSMSCodeFail();
    }

    public void requestSMSAuto() {
        // Starts the helper's automatic code request.
        mRequestSMSCodeUtil.requestSMSAuto();
    }

    /**
     * 禁用支付按钮
     */
    public void disablePayBtn() {
        // The controller can block repeat submissions while a reset is running. enablePayBtn
        // restores the button.
        mPay.setEnabled(false);
    }

    /**
     * 启用支付按钮
     */
    public void enablePayBtn() {
        mPay.setEnabled(true);
    }

    /**
     * 返回输入的密码.
     */
    public String getPassWord() {
        // Returns the same trimmed value the submit handler checks and sends.
        return mSetPwd.getText().toString().trim();
    }

    public RelativeLayout getView() {
        return mMain;
    }

    public TextView getPayBtn() {
        return mPay;
    }
}
