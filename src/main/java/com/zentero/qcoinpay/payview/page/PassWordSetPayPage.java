/*
 * Builds the whole set-pay-password form in the constructor: a title bar with a back button, then
 * a ScrollView holding mForm. mForm contains the login name, three password fields, a grey hint, a
 * single-choice list of security questions, an answer field and a commit button. The commit
 * handler trims the four inputs, rejects any empty one with a toast, lets PPUtils.checkQCoinPWD
 * reject the new password, and only then calls controller.clickSetPwd. Callers embed the view that
 * getView returns.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentero.framework.ui.OnSingleClickListener;
import com.zentero.qcoinpay.common.OutRes;
import com.zentero.qcoinpay.controller.PayClickController;
import com.zentero.qcoinpay.imageutils.LoadResource;
import com.zentero.qcoinpay.payview.adapter.AmountsAdapter;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.paymodel.SetPwdPay;
import com.zentero.qcoinpay.utils.LayoutConfig;
import com.zentero.qcoinpay.utils.PPUtils;
import com.zentero.qcoinpay.utils.ToastUtil;

import java.util.Arrays;

/**
 * 设置支付密码页面View（还没有支付密码时由支付页的新窗口显示）：登录密码、两次新支付密码、
 * 从SetPwdPay.NewArray中选的密保问题和答案，提交给PayClickController.clickSetPwd。
 */
public class PassWordSetPayPage {
    private Activity mContext;
    private LoadResource mLoadResource;
    /**
     * Root column: the title bar first, then the scroll view that wraps mForm.
     */
    private LinearLayout mMain;
    /**
     * The column that addText and addEdit append to, so it must exist before either is called; it
     * is created before the first addText.
     */
    private LinearLayout mForm;

    public PassWordSetPayPage(Activity context, final String logName, final PayClickController controller) {
        mContext = context;
        mLoadResource = LoadResource.getInstance(mContext);
        mMain = new LinearLayout(mContext);
        mMain.setOrientation(LinearLayout.VERTICAL);

        // 标题 布局
        TextView back = new TextView(mContext);
        mLoadResource.loadViewBackgroundDrawable(back, -1073741813, -1073741812, -1073741813);
        back.setTextColor(Color.WHITE);
        back.setTextSize(13);
        back.setGravity(Gravity.CENTER);
        back.setText(OutRes.getString(OutRes.string.goback));
        back.setLayoutParams(new RelativeLayout.LayoutParams(PPUtils.dip2px(mContext, 55.5f), PPUtils.dip2px(mContext, 32.5f)));
        CustomTitlebar customTitlebar = new CustomTitlebar(mContext, back, null);
        customTitlebar.setLeftClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Passes this page's class name and the code 200 to the controller's goBack.
                controller.goBack(PassWordSetPayPage.class.getName(), 200);
            }
        });
        // The title bar has a fixed height of 48.5 dp; the scroll view below takes the rest.
        mMain.addView(customTitlebar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PPUtils.dip2px(mContext, 48.5f)));

        // 内容四周的padding取窗口短边的1/12
        int cPad = Math.min(LayoutConfig.getWindowWidth(mContext), LayoutConfig.getWindowHeight(mContext)) / 12;
        mForm = new LinearLayout(mContext);
        mForm.setOrientation(LinearLayout.VERTICAL);
        // With a 1080x1920 window, cPad is 1080 / 12 = 90 px on every side. LayoutConfig falls
        // back to the display size if it has not been initialised.
        mForm.setPadding(cPad, cPad, cPad, cPad);
        addText(OutRes.getString(OutRes.string.tip_logname) + logName);
        final EditText loginPwd = addEdit(OutRes.getString(OutRes.string.tip_login_pwd));
        final EditText setPwd = addEdit(OutRes.getString(OutRes.string.tip_setpay_pwd));
        final EditText surePwd = addEdit(OutRes.getString(OutRes.string.tip_surepay_pwd));
        // addText returns the view, so this one line is greyed after it has been added.
        addText(OutRes.getString(OutRes.string.tip_pwd_des_new)).setTextColor(Color.GRAY);

        // 密保问题：单选列表，点一行即选中它
        addText(OutRes.getString(OutRes.string.tip_setsafe_question));
        // The adapter serves only as a row factory and is never attached to a ListView; each row
        // is created once here with a null view to reuse.
        final AmountsAdapter questions = new AmountsAdapter(mContext, SetPwdPay.NewArray);
        final LinearLayout rows = new LinearLayout(mContext);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < questions.getCount(); i++) {
            final int position = i;
            View row = questions.getView(i, null, rows);
            row.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Records the new choice, then passes each existing row back to getView as the
                    // view to reuse, so every row is rebound against the new selection without
                    // creating new views.
                    questions.setSeclect(position);
                    for (int j = 0; j < rows.getChildCount(); j++) {
                        questions.getView(j, rows.getChildAt(j), rows);
                    }
                }
            });
            rows.addView(row);
        }
        mForm.addView(rows);

        addText(OutRes.getString(OutRes.string.tip_setsafe_answer));
        // Created with no hint; the input type set next replaces the password variation, so the
        // answer shows as plain text while keeping the 18-character limit.
        final EditText answer = addEdit(null);
        answer.setInputType(InputType.TYPE_CLASS_TEXT);

        TextView commit = new TextView(mContext);
        commit.setGravity(Gravity.CENTER);
        commit.setTextSize(16);
        commit.setTextColor(Color.WHITE);
        mLoadResource.loadViewBackgroundDrawable(commit, -1073741811, -1073741810, -1073741811);
        commit.setText(OutRes.getString(OutRes.string.tip_sure_commit));
        commit.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Trimming means input made only of spaces counts as empty in the check below.
                String login = loginPwd.getText().toString().trim();
                String password = setPwd.getText().toString().trim();
                String surePassword = surePwd.getText().toString().trim();
                String answerText = answer.getText().toString().trim();
                // If any of the four fields is empty, a single toast appears and nothing is sent.
                if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password) || TextUtils.isEmpty(surePassword)
                        || TextUtils.isEmpty(answerText)) {
                    ToastUtil.show2Bottom(mContext, OutRes.getString(OutRes.string.error_set_pwd_none));
                    return;
                }
                // 支付密码不能与用户名或登录密码相同
                String pwdTip = PPUtils.checkQCoinPWD(password, surePassword, logName, login);
                // An empty result means the password is accepted; any other text is the message to
                // show.
                if (!TextUtils.isEmpty(pwdTip)) {
                    ToastUtil.show2Bottom(mContext, pwdTip);
                    return;
                }
                // 问题以它在SetPwdPay.AllArray中的序号提交，与订单的question_key一致
                String question = SetPwdPay.NewArray[questions.getSelected()];
                // indexOf returns -1 for a question that is not in AllArray, and that value would
                // be sent as "-1".
                controller.clickSetPwd(login, password, String.valueOf(Arrays.asList(SetPwdPay.AllArray).indexOf(question)), answerText);
            }
        });
        LinearLayout.LayoutParams commitParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PPUtils.dip2px(mContext, 40.5f));
        commitParams.topMargin = PPUtils.dip2px(mContext, 20f);
        mForm.addView(commit, commitParams);

        // The ScrollView lets the form, including the commit button, be scrolled into view in
        // windows too short to show it all.
        ScrollView scrollView = new ScrollView(mContext);
        scrollView.addView(mForm);
        mMain.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private TextView addText(String text) {
        TextView tv = new TextView(mContext);
        tv.setTextColor(0xFF333333);
        tv.setTextSize(14);
        tv.setText(text);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = PPUtils.dip2px(mContext, 8);
        mForm.addView(tv, params);
        return tv;
    }

    /** 密码输入框（最长18位） */
    private EditText addEdit(String hint) {
        int padding = PPUtils.dip2px(mContext, 3);
        EditText edit = new EditText(mContext);
        edit.setSingleLine();
        edit.setTextColor(0xFF333333);
        edit.setTextSize(14);
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        edit.setHintTextColor(Color.GRAY);
        edit.setPadding(padding, padding, padding, padding);
        // Each field gets a background drawable from LoadResource and 3 dp padding on every side.
        edit.setBackgroundDrawable(mLoadResource.getResourceDrawable(-1073741820));
        edit.setHint(hint);
        // Masks typed text; the answer field overrides this after creation.
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PPUtils.dip2px(mContext, 33.5f));
        params.topMargin = PPUtils.dip2px(mContext, 8);
        mForm.addView(edit, params);
        return edit;
    }

    /**
     * Returns the same root view, built once in the constructor, on every call.
     */
    public LinearLayout getView() {
        return mMain;
    }
}
