/*
 * Builds a payment result screen in code and returns its root view to the caller. The constructor
 * builds the whole tree once: a title bar, a banner image, a row pairing an icon with a title and
 * an order line, an optional message line, and a back button. setPayMode fills in the text
 * afterwards, so it must run after construction. The back button hands result code 100 and a
 * pay_state extra back to the caller of the hosting activity, then finishes that activity.
 */
package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentero.framework.ui.OnSingleClickListener;
import com.zentero.qcoinpay.common.OutRes;
import com.zentero.qcoinpay.imageutils.LoadResource;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.user.UserInfo;
import com.zentero.qcoinpay.utils.LayoutConfig;
import com.zentero.qcoinpay.utils.PPUtils;

public class ResultPage {
    /**
     * Root vertical layout that getView returns. The children are added in display order, so the
     * order of the addView calls below is the order on screen.
     */
    private LinearLayout llayout_main;
    private TextView tv_title;
    /**
     * Shows the order label string with the orderId from setPayMode appended to it.
     */
    private TextView tv_order;
    /**
     * Extra message shown only when setPayMode gets hasMp true. Otherwise it is set to GONE, so it
     * takes up no space and the back button moves up.
     */
    private TextView tv_content;
    private LoadResource loadResource;
    private Activity mContext;

    public ResultPage(Activity activity) {
        mContext = activity;
        // Must be set before initView, because initView loads the banner, icon and button
        // drawables through it.
        loadResource = LoadResource.getInstance(mContext);
        initView();
    }

    private void initView() {
        llayout_main = new LinearLayout(mContext);
        llayout_main.setOrientation(LinearLayout.VERTICAL);

        // Full-width title bar with a fixed height of 48.5dp.
        CustomTitlebar customTitlebar = new CustomTitlebar(mContext, null, null);
        llayout_main.addView(customTitlebar, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, PPUtils.dip2px(mContext, 48.5f)));

        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageDrawable(loadResource
                .getResourceDrawable(1073741849));
        llayout_main.addView(imageView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Icon that sits to the left of the title and order lines. It gets its 45.5dp square size
        // only when it is added to llayout_hint below.
        ImageView iv_content = new ImageView(mContext);
        iv_content.setScaleType(ImageView.ScaleType.FIT_XY);
        loadResource.loadViewBackgroundDrawable(iv_content,
                1073741848);

        LinearLayout llayout_message = new LinearLayout(mContext);
        llayout_message.setOrientation(LinearLayout.VERTICAL);
        tv_title = new TextView(mContext);
        tv_title.setTextColor(0xff333333);
        tv_title.setTextSize(20.0f);
        llayout_message.addView(tv_title, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        tv_order = new TextView(mContext);
        tv_order.setTextColor(0xff888888);
        tv_order.setTextSize(14.0f);
        llayout_message.addView(tv_order, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Uses LinearLayout's default horizontal orientation, so the icon and the text column sit
        // side by side.
        LinearLayout llayout_hint = new LinearLayout(mContext);
        int size = PPUtils.dip2px(mContext, 45.5f);
        llayout_hint.addView(iv_content, new LinearLayout.LayoutParams(size,
                size));
        llayout_hint.addView(llayout_message, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));


        tv_content = new TextView(mContext);
        tv_content.setTextColor(0xff888888);
        tv_content.setTextSize(14.0f);

        TextView tv_back = new TextView(mContext);
        tv_back.setGravity(Gravity.CENTER);
        tv_back.setTextSize(16.0f);
        tv_back.setTextColor(0xFFFFFFFF);
        // Button background built from three resource ids, with the first id repeated in the third
        // position.
        loadResource.loadViewBackgroundDrawable(tv_back,
                -1073741811, -1073741810,
                -1073741811);
        tv_back.setText(OutRes.getString(OutRes.string.result_msg_back));
        tv_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent();
                // The choice reads the shared static UserInfo.hasMP, not the hasMp argument of
                // setPayMode. A null flag gives 800, because equals is called on the literal "Y".
                if ("Y".equals(UserInfo.hasMP)) {
                    intent.putExtra("pay_state", 700);
                } else {
                    intent.putExtra("pay_state", 800);
                }
                // Result code 100 goes to the activity that started mContext, and the page then
                // closes.
                mContext.setResult(100, intent);
                mContext.finish();
            }
        });

        // The hint row and the message get 20dp on the left, top and right and no bottom margin.
        // Both are centred horizontally.
        int margin = PPUtils.dip2px(mContext, 20.0f);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.setMargins(margin, margin, margin, 0);
        params1.gravity = Gravity.CENTER_HORIZONTAL;
        llayout_main.addView(llayout_hint, params1);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.setMargins(margin, margin, margin, 0);
        params2.gravity = Gravity.CENTER_HORIZONTAL;
        llayout_main.addView(tv_content, params2);


        // The button width is the shorter window side minus 100.5dp, 2px and 54dp, so it stays the
        // same in both orientations. For example, if those dip values come to 201 and 108 pixels,
        // a 1080-pixel-wide portrait window gives 1080 - 311 = 769.
        int width = PPUtils.dip2px(mContext, 100.5F)
                + 2 + PPUtils.dip2px(mContext, 54F);
        if (LayoutConfig.getWindowWidth(mContext) > LayoutConfig
                .getWindowHeight(mContext)) {
            // 横屏
            width = LayoutConfig.getWindowHeight(mContext) - width;
        } else {
            // 竖屏
            width = LayoutConfig.getWindowWidth(mContext) - width;
        }
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                width, PPUtils.dip2px(mContext, 40.5F));
        params3.gravity = Gravity.CENTER_HORIZONTAL;
        // Leaves a 30dp gap between the message (or the hint row when the message is hidden) and
        // the back button.
        params3.topMargin = PPUtils.dip2px(mContext, 30F);
        llayout_main.addView(tv_back, params3);
    }

    public LinearLayout getView() {
        return llayout_main;
    }

    /**
     * orderId is joined to the label as it is, so a null orderId shows up as the text "null".
     */
    public void setPayMode(String orderId, boolean hasMp) {
        if (hasMp) {
            tv_title.setText(OutRes.getString(OutRes.string.result_msg_card_title));
            tv_content.setText(OutRes.getString(OutRes.string.result_msg_content));
            tv_content.setVisibility(View.VISIBLE);
        } else {
            tv_title.setText(OutRes.getString(OutRes.string.result_msg_title));
            tv_content.setVisibility(View.GONE);
        }
        tv_order.setText(OutRes.getString(OutRes.string.result_msg_order)
                + orderId);
    }
}
