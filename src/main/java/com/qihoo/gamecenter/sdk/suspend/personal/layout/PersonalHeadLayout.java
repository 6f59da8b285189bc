/*
 * Builds the header as three rows stacked vertically: the login row, the fuli row and a row of
 * five equal buttons. Each view that the page code looks up gets an id from ViewIds. The name and
 * description start as empty text and the icons start without images, so the page must fill them
 * in later.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.suspend.resource.ViewIds;

/**
 * Header of the personal page's list (its own id is HEAD_VIEW; the list gives it its layout
 * params): the player (avatar, name, description; a tap logs in), the fuli line with the
 * logged-out hint, and the five buttons bbs, gift, friends, messages and service.
 */
public class PersonalHeadLayout extends LinearLayout {

    public PersonalHeadLayout(Context context) {
        super(context);
        setId(ViewIds.HEAD_VIEW);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#FF34465A"));
        int pad = DensityUtil.dipToPx(context, 8);
        // The top padding is five times the others: 40 dp against 8 dp, which at density 2.0 is 80
        // px at the top and 16 px elsewhere.
        setPadding(pad, 5 * pad, pad, pad);

        LinearLayout login = new LinearLayout(context);
        login.setId(ViewIds.HEAD_LOGIN_BUTTON);
        login.setGravity(Gravity.CENTER_VERTICAL);
        ImageView avatar = new ImageView(context);
        avatar.setId(ViewIds.AVATAR_VIEW);
        avatar.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The grey background shows as a 56 dp square until an avatar image is set.
        avatar.setBackgroundColor(Color.parseColor("#FF8C9BAB"));
        int size = DensityUtil.dipToPx(context, 56);
        login.addView(avatar, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        // text with background 0 adds no padding, so the name sits directly beside the avatar,
        // separated only by the 8 dp padding of texts.
        TextView name = ActivityPersonalLayout.text(context, "", Color.WHITE, 0);
        name.setId(ViewIds.NAME_TEXT);
        // setTextSize with a bare number uses sp, so the name follows the user's font-size
        // setting.
        name.setTextSize(17);
        // Replaces the centred gravity that text sets, so the name and description align left
        // under each other.
        name.setGravity(Gravity.LEFT);
        texts.addView(name);
        TextView desc = ActivityPersonalLayout.text(context, "", Color.parseColor("#CCFFFFFF"), 0);
        desc.setId(ViewIds.DESC_TEXT);
        desc.setGravity(Gravity.LEFT);
        texts.addView(desc);
        login.addView(texts);
        addView(login);

        LinearLayout fuli = new LinearLayout(context);
        fuli.setId(ViewIds.FULI_BUTTON);
        fuli.setPadding(0, pad, 0, pad);
        TextView fuliLabel = ActivityPersonalLayout.text(context, "福利", Color.parseColor("#FFFFC53D"), 0);
        fuliLabel.setId(ViewIds.FULI_LABEL);
        fuli.addView(fuliLabel);
        // The leading spaces separate the hint from the label without a margin.
        TextView hint = ActivityPersonalLayout.text(context, "  登录即可领取", Color.parseColor("#80FFFFFF"), 0);
        hint.setId(ViewIds.UNLOGIN_LAYOUT);
        fuli.addView(hint);
        addView(fuli);

        LinearLayout buttons = new LinearLayout(context);
        // Added with default params, which in a vertical LinearLayout give full width, so the five
        // weighted buttons split the header's width.
        addView(buttons);
        button(buttons, ViewIds.BBS_BUTTON, ViewIds.BBS_ICON, ViewIds.BBS_LABEL, "论坛", 0);
        button(buttons, ViewIds.GIFT_BUTTON, ViewIds.GIFT_ICON, ViewIds.GIFT_LABEL, "礼包", 0);
        button(buttons, ViewIds.FRIENDS_BUTTON, ViewIds.FRIENDS_ICON, ViewIds.FRIENDS_LABEL, "好友", 0);
        // Only the message and service buttons pass a red-dot id; the other three pass 0 and get
        // no dot.
        button(buttons, ViewIds.MSG_BUTTON, ViewIds.MSG_ICON, ViewIds.MSG_LABEL, "消息", ViewIds.MSG_RED_DOT);
        button(buttons, ViewIds.SERVICE_BUTTON, ViewIds.SERVICE_ICON, ViewIds.SERVICE_LABEL, "客服",
                ViewIds.SERVICE_RED_DOT);
    }

    /** An icon (with a hidden red dot when dotId is not 0) above its label. */
    private void button(LinearLayout row, int buttonId, int iconId, int labelId, String label, int dotId) {
        Context context = getContext();
        LinearLayout button = new LinearLayout(context);
        button.setId(buttonId);
        button.setOrientation(VERTICAL);
        button.setGravity(Gravity.CENTER_HORIZONTAL);
        FrameLayout iconFrame = new FrameLayout(context);
        ImageView icon = new ImageView(context);
        icon.setId(iconId);
        // A 36 dp icon square; at density 2.0 this is 72 px.
        int size = DensityUtil.dipToPx(context, 36);
        iconFrame.addView(icon, new FrameLayout.LayoutParams(size, size));
        if (dotId != 0) {
            View dot = new View(context);
            dot.setId(dotId);
            dot.setBackgroundColor(Color.RED);
            // The dot starts hidden; the page must make it visible to show a new message.
            dot.setVisibility(View.GONE);
            int dotSize = DensityUtil.dipToPx(context, 9);
            // A 9 dp square in the top-right corner of the icon's frame, drawn over the icon
            // because it is added after it.
            iconFrame.addView(dot, new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.RIGHT | Gravity.TOP));
        }
        button.addView(iconFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView text = ActivityPersonalLayout.text(context, label, Color.WHITE, 0);
        text.setId(labelId);
        button.addView(text);
        // Width 0 with weight 1 gives each of the five buttons an equal fifth of the row, whatever
        // its label's length.
        row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
}
