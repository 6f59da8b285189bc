/*
 * Builds the page's view tree in code. Each view that the page code looks up gets its id from
 * ViewIds; no listeners or data are set here. The list and the three overlays are children of one
 * FrameLayout and are drawn in the order they are added, so the back button, added last, is drawn
 * over the others. The loading and error views start as GONE.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.suspend.resource.ViewIds;

/**
 * The personal page's window: a dimmed root holding the panel (PERSONAL_CONTENT_FRAME). In the
 * panel: the list (its header is PersonalHeadLayout), below the header the loading view
 * (CONTENT_VIEW with PROGRESS_BAR) or the error view (ERROR_VIEW with REFRESH_BUTTON), and the back
 * button on top.
 */
public class ActivityPersonalLayout extends LinearLayout {

    public ActivityPersonalLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Alpha 0x99 is 153 of 255, about 60% black, so the screen behind shows through dimmed.
        setBackgroundColor(Color.parseColor("#99000000"));

        FrameLayout frame = new FrameLayout(context);
        frame.setId(ViewIds.PERSONAL_CONTENT_FRAME);
        frame.setBackgroundColor(Color.parseColor("#FF25303D"));
        // The panel fills the whole root, so the dim colour shows only where the panel's own
        // colour does not cover it.
        addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ListView list = new ListView(context);
        list.setId(ViewIds.LIST_VIEW);
        // A transparent cache hint stops the list from painting a solid colour behind its rows
        // while scrolling over the panel's colour.
        list.setCacheColorHint(Color.TRANSPARENT);
        frame.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout content = new FrameLayout(context);
        content.setId(ViewIds.CONTENT_VIEW);
        // GONE takes no space and is not drawn until the page makes it visible.
        content.setVisibility(View.GONE);
        ProgressBar progress = new ProgressBar(context);
        progress.setId(ViewIds.PROGRESS_BAR);
        content.addView(progress);
        // Centred horizontally at the top of the panel, over the start of the list, which is where
        // its header begins.
        frame.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));

        LinearLayout error = new LinearLayout(context);
        error.setId(ViewIds.ERROR_VIEW);
        error.setOrientation(VERTICAL);
        error.setGravity(Gravity.CENTER_HORIZONTAL);
        error.setVisibility(View.GONE);
        // A background of 0 gives a plain label with no padding or button colour.
        error.addView(text(context, "数据获取失败", Color.WHITE, 0));
        TextView refresh = text(context, "刷新", Color.WHITE, Color.parseColor("#FF2F8FE8"));
        refresh.setId(ViewIds.REFRESH_BUTTON);
        error.addView(refresh);
        frame.addView(error, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));

        TextView back = text(context, "返回", Color.WHITE, Color.parseColor("#FF3F4B5A"));
        back.setId(ViewIds.BACK_BUTTON);
        // Top-left and added last, so it stays drawn above the list and the other overlays.
        frame.addView(back, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));
    }

    /** A text, on a coloured button background when background is not 0. */
    static TextView text(Context context, String text, int color, int background) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        // 0 is the "no background" value, so fully transparent black cannot be chosen as a button
        // colour through this helper.
        if (background != 0) {
            // At density 3.0, 8 dp gives 24 px, so the button has 48 px of padding on the sides
            // and 24 px at the top and bottom.
            int pad = DensityUtil.dipToPx(context, 8);
            view.setPadding(2 * pad, pad, 2 * pad, pad);
            view.setBackgroundColor(background);
        }
        return view;
    }
}
