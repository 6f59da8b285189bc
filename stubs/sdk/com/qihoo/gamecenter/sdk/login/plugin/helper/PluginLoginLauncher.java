/*
 * Shows a login dialog that never reads its password field: any non-empty account succeeds, with a
 * token made on the device from a random UUID. The real 360 sign-in checks the account with 360's
 * servers and gets the token from them.
 */
package com.qihoo.gamecenter.sdk.login.plugin.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.suspend.personal.BroadcastHelper;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the 360 sign-in (not rebuilt): a plain login dialog. Login answers errno 0 with a
 * fresh token, kept for {@link PluginLoginHelper#getQt()} with the account, and sends the login broadcast; an empty
 * account is refused in the dialog; cancel answers an error errno.
 */
public class PluginLoginLauncher {

    public static void startLogin(final Activity activity, Intent intent, final IDispatcherCallback callback) {
        final EditText account = new EditText(activity);
        account.setHint("帐号");
        final EditText password = new EditText(activity);
        password.setHint("密码");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(account);
        form.addView(password);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("360帐号登录").setView(form)
                .setPositiveButton("登录", null)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onFinished(result(-1, "用户取消登录", null));
                    }
                }).setCancelable(false).create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (TextUtils.isEmpty(account.getText().toString().trim())) {
                Toast.makeText(activity, "请输入帐号", Toast.LENGTH_SHORT).show();
                return;
            }
            dialog.dismiss();
            PluginLoginHelper.sQt = UUID.randomUUID().toString().replace("-", "");
            PluginLoginHelper.sAccount = account.getText().toString().trim();
            callback.onFinished(result(0, "", PluginLoginHelper.sQt));
            activity.sendBroadcast(new Intent(BroadcastHelper.ACTION_LOGIN)
                    .setPackage(activity.getPackageName()).putExtra("login_success", true));
        });
    }

    private static String result(int errno, String errmsg, String token) {
        try {
            JSONObject json = new JSONObject().put("errno", errno).put("errmsg", errmsg);
            if (token != null) {
                json.put("data", new JSONObject().put("access_token", token));
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
