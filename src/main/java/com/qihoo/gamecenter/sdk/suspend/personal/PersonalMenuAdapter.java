/*
 * A list adapter over its own copy of the menu items. setData replaces the copy and tells the list
 * to redraw. getView builds or reuses a plain TextView row showing the item's name, with a tap
 * listener. open turns the tapped item into an explicit intent that carries a JSON params extra
 * and the package name given to the constructor.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.suspend.data.model.FloatMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows of the personal page's list, one per menu item; a tap opens the item's page the way the
 * header buttons do (extras params and pkg_name, component of the item's package and activity).
 */
public class PersonalMenuAdapter extends BaseAdapter {
    private final Context context;
    private final String packageName;
    private final ArrayList<FloatMenuItem> items = new ArrayList<FloatMenuItem>();

    public PersonalMenuAdapter(Context context, String packageName, String from) {
        this.context = context;
        this.packageName = packageName;
    }

    /** Shows the given items; null or empty clears the list. */
    public void setData(List<FloatMenuItem> data) {
        // Copies the items, so later changes to the caller's list do not alter the rows until
        // setData is called again.
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row made here is a TextView, so a recycled one can be cast. Padding, colour, text
        // and listener are set again each time, because a reused row still carries the previous
        // item's.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        final FloatMenuItem item = items.get(position);
        // 14 dp becomes, for example, 28 px at density 2.0: 14 × 2 + 0.5 = 28.5, cast to 28.
        int pad = DensityUtil.dipToPx(context, 14);
        row.setPadding(pad, pad, pad, pad);
        row.setTextColor(Color.WHITE);
        row.setText(item.getName());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(item);
            }
        });
        return row;
    }

    private void open(FloatMenuItem item) {
        // Both names are needed to build the component, so a tap on an item that lacks either does
        // nothing.
        if (TextUtils.isEmpty(item.getPackageName()) || TextUtils.isEmpty(item.getActivityName())) {
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("url", item.getUrl());
            params.put("app_name", item.getAppName());
            params.put("sms", item.getSms());
            JSONObject json = new JSONObject();
            // true only when the device is in landscape at the moment of the tap; portrait and
            // other orientations give false.
            json.put("screen_orientation",
                    context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            json.put("params", params);
            Intent intent = new Intent();
            // NEW_TASK is needed when the context is not an Activity, and the adapter may hold any
            // Context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The extra is a string of the form
            // {"screen_orientation":true,"params":{"url":...,"app_name":...,"sms":...}}.
            intent.putExtra("params", json.toString());
            // pkg_name is the package passed to the constructor, not the item's own package.
            intent.putExtra("pkg_name", packageName);
            intent.setComponent(new ComponentName(item.getPackageName(), item.getActivityName()));
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
