/*
 * Translucent overlay that stacks a looping frame-animated spinner above a centred message and a
 * hidden confirm button below that message. The message view is built first and given a generated
 * id, because the spinner and the button anchor to it with ABOVE and BELOW rules. Callers set the
 * text with setContent. They switch between the waiting state, with the spinner shown, and the
 * finished state, with the button shown, through setBtnVisiable, and attach the button's action
 * with setBtnClickListener.
 */
package com.zentero.qcoinpay.payview.customview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.framework.ui.OnSingleClickListener;
import com.zentero.qcoinpay.common.OutRes;
import com.zentero.qcoinpay.imageutils.LoadResource;
import com.zentero.qcoinpay.utils.PPUtils;

public class ProgressLayout extends RelativeLayout{
    private ProgressBar probar;
    private TextView tv_title;
    private Button btn;
    public ProgressLayout(Activity mContext) {
        super(mContext);
        // ARGB 0x88000000 is black at alpha 0x88 (136 of 255, about 53% opaque), so whatever lies
        // behind the overlay stays faintly visible.
        setBackgroundColor(0x88000000);
        tv_title = new TextView(mContext);
        tv_title.setId(PPUtils.getNextId());
        tv_title.setTextSize(16);
        tv_title.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams param_title = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        param_title.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        addView(tv_title,param_title);
        probar = new ProgressBar(mContext);
        LoadResource loadResource = LoadResource.getInstance(mContext);
        AnimationDrawable aniamtionDrawable = new AnimationDrawable();
        // 12 loading frames following resource 0x40000019
        for (int i = 1; i < 13; i++) {
            Drawable frame = loadResource
                    .getResourceDrawable(0x40000019 + i);
            // Each frame is shown for 75 ms, so one pass over the 12 frames takes 900 ms, and
            // setOneShot(false) below makes it repeat for as long as the bar is visible.
            aniamtionDrawable.addFrame(frame, 75);
        }
        aniamtionDrawable.setOneShot(false);
        // Replacing the indeterminate drawable makes the ProgressBar play these frames instead of
        // its platform spinner; the bar is a 32.5 dp square.
        probar.setIndeterminateDrawable(aniamtionDrawable);
        int barSize = PPUtils.dip2px(mContext, 32.5f);
        LayoutParams param_bar = new LayoutParams(barSize,barSize);
        param_bar.addRule(CENTER_HORIZONTAL,RelativeLayout.TRUE);
        param_bar.addRule(RelativeLayout.ABOVE,tv_title.getId());
        addView(probar,param_bar);

        btn = new Button(mContext);
        btn.setTextColor(0xFF333333);
        btn.setTextSize(16);
        btn.setText(OutRes.getString(OutRes.string.confirm));
        // Hidden at start, so a new overlay shows only the spinner and the message until
        // setBtnVisiable(true) is called.
        btn.setVisibility(View.GONE);
        loadResource.loadViewBackgroundDrawable(btn,
                0x40000001, 0x40000002,
                0x40000001);
        LayoutParams param_btn = new LayoutParams(
                PPUtils.dip2px(mContext, 105.5f), PPUtils.dip2px(
                mContext, 39.5f));
        param_btn.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
        param_btn.addRule(BELOW, tv_title.getId());
        param_btn.topMargin = PPUtils.dip2px(mContext, 20f);
        addView(btn, param_btn);
    }

    public void setBtnClickListener(OnSingleClickListener listener){
        btn.setOnClickListener(listener);
    }
    /**
     * After every call exactly one of the spinner and the button is visible, and the other uses
     * GONE so it takes no space in the layout.
     */
    public void setBtnVisiable(boolean visiable){
        if(visiable){
            btn.setVisibility(View.VISIBLE);
            probar.setVisibility(View.GONE);
        }else{
            probar.setVisibility(View.VISIBLE);
            btn.setVisibility(View.GONE);
        }
    }
    public void setContent(String content){
        tv_title.setText(content);
    }

}
