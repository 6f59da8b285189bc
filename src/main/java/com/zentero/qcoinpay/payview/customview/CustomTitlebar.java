/*
 * Builds a title bar from a background drawable, 8dp side padding, optional left and right views,
 * and a single-line white title between them. The side views are pinned to each edge and centred
 * vertically. Only the three-argument constructor builds the children. The one-argument form
 * leaves them null for a subclass to fill through initView, and the setters use fields that
 * initView assigns.
 */
package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.framework.ui.OnSingleClickListener;
import com.zentero.qcoinpay.common.OutRes;
import com.zentero.qcoinpay.imageutils.LoadResource;
import com.zentero.qcoinpay.utils.PPUtils;

public class CustomTitlebar extends RelativeLayout {
    protected Context mContext;

    protected View btn_titleBar_left;
    protected View btn_titleBar_right;
    protected TextView tv_titlebar;

    protected LoadResource mLoadResource;

    public CustomTitlebar(Context context) {
        super(context);
        mContext = context;
        mLoadResource = LoadResource.getInstance(mContext);
    }

    public CustomTitlebar(Context context, View leftBtn, View rightBtn) {
        super(context);
        mContext = context;
        mLoadResource = LoadResource.getInstance(mContext);
        initView(leftBtn, rightBtn);
    }

    /**
     * Each view passed in must already carry RelativeLayout.LayoutParams, because those params are
     * cast and get their rules added in place.
     */
    protected void initView(View leftBtn, View rightBtn) {
        setBackgroundDrawable(mLoadResource.getResourceDrawable(1073741834));
        setPadding(PPUtils.dip2px(mContext, 8), 0, PPUtils.dip2px(mContext, 8), 0);
        if (leftBtn != null) {
            btn_titleBar_left = leftBtn;
            RelativeLayout.LayoutParams leftBtnParam = (RelativeLayout.LayoutParams) btn_titleBar_left
                    .getLayoutParams();
            leftBtnParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            leftBtnParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            this.addView(btn_titleBar_left, leftBtnParam);
        }

        if (rightBtn != null) {
            btn_titleBar_right = rightBtn;
            RelativeLayout.LayoutParams rightBtnParam = (RelativeLayout.LayoutParams) btn_titleBar_right
                    .getLayoutParams();
            rightBtnParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            rightBtnParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            this.addView(btn_titleBar_right, rightBtnParam);
        }

        tv_titlebar = new TextView(mContext);
        tv_titlebar.setGravity(Gravity.CENTER);
        tv_titlebar.setTextSize(20f);
        tv_titlebar.setTextColor(Color.WHITE);
        tv_titlebar.setSingleLine();
        tv_titlebar.setText(OutRes.getString(OutRes.string.app_title));
        // The title spans the whole bar minus 80dp on each side, so its centred text stays out of
        // the outer 80dp where the side views sit.
        RelativeLayout.LayoutParams titleTxtParam=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        titleTxtParam.leftMargin=titleTxtParam.rightMargin=PPUtils.dip2px(mContext, 80);
        this.addView(tv_titlebar,titleTxtParam);
    }

    /**
     * Needs a left view given at construction; otherwise btn_titleBar_left is still null here. The
     * same holds for the right view in setRightClickListener.
     */
    public void setLeftClickListener(OnSingleClickListener listener) {
        btn_titleBar_left.setOnClickListener(listener);
    }

    public void setRightClickListener(OnSingleClickListener listener) {
        btn_titleBar_right.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        tv_titlebar.setText(title);
    }
}
