/*
 * Shows styled toasts and scales sizes for the screen. A single Toast with a TextView is reused
 * through a weak reference, so repeated calls replace the text of that toast instead of stacking
 * new ones, and cancel acts on the same toast. A layout scale is worked out once from the screen's
 * width in dip, cached in a static field, and then used by dip2px and parseSize.
 */
package com.zentero.qcoinpay.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.zentero.qcoinpay.imageutils.LoadResource;

import java.lang.ref.WeakReference;

/**
 * Toast帮助类
 */
public class ToastUtil {

    /** 布局的缩放比 */
    private static float sLayoutScale = 0;
    /** 当前Toast的弱引用 */
    private static WeakReference sToast;

    /** Contruct */
    private ToastUtil() {
    }

    /** 取消Toast */
    public static void cancel() {
        // Nothing is cancelled if no toast has been made yet or it has already been collected.
        if (null != sToast) {
            Toast toast = (Toast) sToast.get();
            if (null != toast) {
                toast.cancel();
            }
        }
    }

    /** dip转px（含缩放比） */
    public static int dip2px(Context context, float dipValue) {
        // The scale is applied before the dip conversion, so 10 dip with scale 1.5 on density 1.5
        // gives 22.5, truncated to 22 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue * getScale(context), context.getResources()
                .getDisplayMetrics());
    }

    /** 获得设备的宽高（dip） */
    private static int[] getDeviceSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        float density = dm.density;
        // Pixels divided by density, so 1080 px at density 3 gives 360 dip.
        return new int[] { (int) (w / density), (int) (h / density)};
    }

    /** 获得缩放比 */
    private static float getScale(Context context) {
        // The computed scale is never below 1, so it is worked out only once, from the first
        // caller's context.
        if (sLayoutScale <= 0) {
            initLayoutScale(context);
        }
        return sLayoutScale;
    }

    /** 计算布局的缩放比 */
    private static void initLayoutScale(Context context) {
        int[] size = getDeviceSize(context);
        // In landscape the width is cut to two thirds, so 960 dip becomes 640 and is graded like a
        // portrait width.
        if (size[0] > size[1]) {
            size[0] = size[0] * 2 / 3;
        }
        float num;
        if (size[0] < 480) {
            num = 1f;
        } else if (size[0] < 600) {
            num = 1.5f;
        } else if (size[0] < 720) {
            num = 15f / 8f;
        } else {
            num = 2.25f;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;
        // The result is never below 1 and is num/density only when num exceeds density. For
        // example, 640 dip gives num 1.875, which is 1.25 on density 1.5 but stays 1 on density 3.
        sLayoutScale = density < 1 ? 1 : (num > density ? num / density : 1);
    }

    public static float parseSize(Context context, float size) {
        // Multiplies by the cached scale, so 13.3 with scale 1.25 gives 16.625.
        return getScale(context) * size;
    }

    /** 以短时间显示Toast */
    public static void show(Context context, String msg, int gravity) {
        show(context, msg, Toast.LENGTH_SHORT, gravity);
    }

    /**
     * @param msg
     *            消息
     * @param duration
     *            {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}.
     * @param gravity
     *            Gravity.TOP,0,Gravity.BOTTOM.
     */
    public static void show(Context context, String msg, int duration, int gravity) {
        // A null context or an empty message shows nothing.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast toast = null;
        // A new toast is built when none exists, the old one was collected, or it lost its view.
        // Otherwise the existing toast is reused and only its text, position and duration change.
        if (null == sToast || null == (toast = (Toast) sToast.get()) || toast.getView() == null) {
            LoadResource loader = LoadResource.getInstance(context);
            int pad = PPUtils.dip2px(context, 20);
            TextView tv = new TextView(context);
            tv.setTextColor(Color.DKGRAY);
            tv.setBackgroundDrawable(loader.getResourceDrawable(-1073741730));
            tv.setPadding(pad, pad, pad, pad);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ToastUtil.parseSize(context, 13.3f));
            toast = new Toast(context);
            toast.setView(tv);

            // Only a weak reference is held, so the toast can be collected after use and is
            // rebuilt on the next call.
            sToast = new WeakReference(toast);
        }

        if (null != toast) {
            int yOffset = 0;
            // TOP sits 80 dip down and BOTTOM a fifth of the screen height up, which is 400 px on
            // a 2000 px screen. Any other gravity gets no offset.
            if (gravity == Gravity.TOP) {
                yOffset = PPUtils.dip2px(context, 80);
            } else if (gravity == Gravity.BOTTOM) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                yOffset = dm.heightPixels / 5;
            }
            toast.setGravity(gravity, 0, yOffset);
            if (toast.getView() != null) {
                ((TextView) toast.getView()).setText(msg);
            }
            toast.setDuration(duration);
            toast.show();
        }
    }

    /**
     * 在底部显示短时间toast
     * 
     * @param context
     * @param msg
     */
    public static void show2Bottom(Context context, String msg) {
        show2Bottom(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 在底部显示toast
     * 
     * @param context
     * @param msg
     * @param duration
     */
    public static void show2Bottom(Context context, String msg, int duration) {
        show(context, msg, duration, Gravity.BOTTOM);
    }

    /**
     * 在顶部显示短时间toast
     * 
     * @param context
     * @param msg
     */
    public static void show2Top(Context context, String msg) {
        show2Top(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 在顶部显示toast
     * 
     * @param context
     * @param msg
     * @param duration
     */
    public static void show2Top(Context context, String msg, int duration) {
        show(context, msg, duration, Gravity.TOP);
    }

}
