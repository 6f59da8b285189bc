/*
 * Shows a fixed 220dp-wide panel centred in a RelativeLayout parent, with a message above a single
 * button. The message starts as a string resource and can be replaced through setContent. The
 * button does nothing until setBtnClickListener attaches a listener.
 */
package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.framework.ui.OnSingleClickListener;
import com.zentero.qcoinpay.common.OutRes;
import com.zentero.qcoinpay.imageutils.LoadResource;
import com.zentero.qcoinpay.utils.PPUtils;

public class CustomNewDialog extends LinearLayout {
    private Context mContext;

    private TextView mFailTip;
    private TextView mBtn;

    private int mTopPadding;
    private int mBottomPadding;

    private RelativeLayout.LayoutParams mSelfParam;

    private LoadResource loadResource;

    public CustomNewDialog(Context context) {
        super(context);
        mContext = context;
        loadResource = LoadResource.getInstance(mContext);
        initView();
    }

    /**
     * Width and centring are set through RelativeLayout params, so they take effect only under a
     * RelativeLayout parent; the 45dp top padding leaves space above the message.
     */
    private void initParam() {
        mTopPadding = PPUtils.dip2px(mContext, 45);
        mBottomPadding = PPUtils.dip2px(mContext, 15);

        setOrientation(LinearLayout.VERTICAL);
        loadResource.loadViewBackgroundDrawable(this, -1073741780);
        setPadding(0, mTopPadding, 0, mBottomPadding);
        setGravity(Gravity.CENTER_HORIZONTAL);

        mSelfParam = new RelativeLayout.LayoutParams(PPUtils.dip2px(mContext, 220),
                LayoutParams.WRAP_CONTENT);
        mSelfParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        setLayoutParams(mSelfParam);
    }

    private void initView() {
        initParam();
        // Both children are built once in the constructor, so setContent never sees a null message
        // view.
        if (mFailTip == null) {
            mFailTip = new TextView(mContext);
            mFailTip.setGravity(Gravity.CENTER);
            mFailTip.setTextColor(0xff000000);
            mFailTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            mFailTip.setText(OutRes.getString(OutRes.string.set_pwd_outoftime));

            LayoutParams tipParam = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            addView(mFailTip, tipParam);
        }

        if (mBtn == null) {
            mBtn = new TextView(mContext);
            mBtn.setGravity(Gravity.CENTER);
            mBtn.setTextColor(0xffffffff);
            mBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            mBtn.setText(OutRes.getString(OutRes.string.confirm));
            loadResource.loadViewBackgroundDrawable(mBtn, -1073741734,
                    -1073741733, -1073741734);

            LayoutParams btnParam = new LayoutParams(PPUtils.dip2px(mContext, 190),
                    PPUtils.dip2px(mContext, 41));
            // A 41dp gap separates the button from the message above it.
            btnParam.topMargin = PPUtils.dip2px(mContext, 41);
            addView(mBtn, btnParam);
        }
    }

    /**
     * A null listener is ignored and does not clear an existing one; each accepted call also gives
     * the button a new ID.
     */
    public void setBtnClickListener(OnSingleClickListener listener) {
        if (mBtn != null && listener != null) {
            mBtn.setOnClickListener(listener);
            mBtn.setId(PPUtils.getNextId());
        }
    }

    public void setContent(String content) {
        mFailTip.setText(content);
    }
}
