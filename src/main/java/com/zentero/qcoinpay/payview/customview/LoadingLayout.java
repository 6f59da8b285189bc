/*
 * Shows a looping spinner to the left of a centred white loading message. Only the Activity
 * overload builds these; the Context overload gives an empty layout. Java picks the overload from
 * the argument's declared type.
 */
package com.zentero.qcoinpay.payview.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.common.OutRes;
import com.zentero.qcoinpay.imageutils.LoadResource;
import com.zentero.qcoinpay.utils.PPUtils;

public class LoadingLayout extends RelativeLayout {

    public LoadingLayout(Context context) {
        super(context);
    }

    public LoadingLayout(Activity context) {
        super(context);
        LoadResource loadResource = LoadResource.getInstance(context);
        TextView tip = new TextView(context);
        // The text needs an ID because the spinner is placed LEFT_OF it.
        tip.setId(PPUtils.getNextId());
        tip.setTextColor(0xffffffff);
        tip.setText(OutRes.getString(OutRes.string.dialog_loading));

        LayoutParams tipParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tipParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(tip, tipParam);

        ProgressBar pd = new ProgressBar(context);
        AnimationDrawable animationDrawable = new AnimationDrawable();
        // Adds 12 frames, from the base ID plus 1 to the base ID plus 12, at 75ms each, so one
        // loop takes 900ms.
        for (int i = 1; i < 13; i++) {
            Drawable frame = loadResource.getResourceDrawable(1073741849 + i);
            animationDrawable.addFrame(frame, 75);
        }

        animationDrawable.setOneShot(false);
        pd.setIndeterminateDrawable(animationDrawable);
        // 65f / 2 makes the spinner 32.5dp on each side.
        LayoutParams pdParam = new LayoutParams(PPUtils.dip2px(context, 65f / 2),
                PPUtils.dip2px(context, 65f / 2));
        pdParam.addRule(RelativeLayout.LEFT_OF, tip.getId());
        pdParam.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(pd, pdParam);
    }

}
