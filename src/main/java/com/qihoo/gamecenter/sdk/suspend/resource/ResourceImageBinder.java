/*
 * Builds view backgrounds from images in one resource pack, loaded through ResourceDrawableLoader.
 * A single shared instance holds the application context. getInstance replaces that instance
 * whenever the caller's application context is a different object, so later binds load from the
 * newest context.
 */
package com.qihoo.gamecenter.sdk.suspend.resource;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.resource.ResourceDrawableLoader;

/** Puts images of the floating panel's pack (360sdk_res/res6.dat) on views. */
public class ResourceImageBinder {
    private static final String PACK = "360sdk_res/res6.dat";
    private static ResourceImageBinder instance;
    private final Context context;

    private ResourceImageBinder(Context context) {
        this.context = context;
    }

    public static synchronized ResourceImageBinder getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ResourceImageBinder(context.getApplicationContext());
        }
        return instance;
    }

    /** A background showing the pressed image when pressed, the normal one when enabled, else the disabled one. */
    public void setStateDrawable(View view, int normalKey, int pressedKey, int disabledKey) {
        StateListDrawable sld = new StateListDrawable();
        // StateListDrawable uses the first entry whose states all match, so the order here
        // matters: pressed+enabled must come before enabled-only, and the empty set goes last
        // because it matches anything. For example, a disabled view fails both earlier entries and
        // gets the disabled image.
        sld.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled },
                ResourceDrawableLoader.loadDrawable(context, PACK, pressedKey));
        sld.addState(new int[] { android.R.attr.state_enabled },
                ResourceDrawableLoader.loadDrawable(context, PACK, normalKey));
        sld.addState(new int[] {}, ResourceDrawableLoader.loadDrawable(context, PACK, disabledKey));
        view.setBackgroundDrawable(sld);
    }
}
