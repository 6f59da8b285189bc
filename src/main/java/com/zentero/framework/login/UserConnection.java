/*
 * Posts the Q and T cookies with the qid to RD_URL. When errno is 0, the answer's rd is stored in
 * the same LoginInfo object before onSucess runs. getWapLoginJumpUrl then adds that rd to a jump
 * URL.
 */
package com.zentero.framework.login;

import android.content.Context;
import android.net.Uri;

import com.zentero.framework.LogUtil;
import com.zentero.framework.net.AsyncHttpRequest;
import com.zentero.framework.net.RequestParams;
import com.zentero.framework.net.handler.JSONObjectResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 帐号服务客户端：用 Q、T cookie 和 qid 换取 rd，并拼出带 rd 登录的 wap 跳转地址。
 * 请求走框架的 http 层，所以 "zentero.server" 设置对它同样生效。
 */
public class UserConnection {
	private static final String TAG = "UserConnection";
	/** 帐号服务取 rd 的地址 */
	public static final String RD_URL = "https://login.example/user/rd";
	private Context mContext;

	public interface LoginCallBack {
		void onSucess(LoginInfo info);

		void onError(int errorCode, String msg);
	}

	public UserConnection(Context context) {
		mContext = context;
	}

	/**
	 * 异步请求 rd，须在主线程调用；成功时填入 info.rd 并回调 onSucess，失败回调 onError，都在主线程。
	 * 网络失败时 errorCode 为框架的结果码，服务端拒绝时为其 errno。
	 */
	public void requestForUserRD(final LoginInfo info, final LoginCallBack callBack) {
		Map<String, String> headers = new HashMap<String, String>();
		// Both cookies go into one Cookie header as Q=...; T=...; a null cookie field is written
		// as the text null.
		headers.put("Cookie", "Q=" + info.qCookie + "; T=" + info.tCookie);
		RequestParams params = new RequestParams();
		params.add("qid", info.qid);
		new AsyncHttpRequest(mContext).post(RD_URL, headers, params, new JSONObjectResponseHandler() {
			@Override
			public void onSuccess(Header[] headers, JSONObject json) {
				// A missing errno counts as -1, so an answer without errno is reported through
				// onError, not as success.
				if (json.optInt("errno", -1) == 0) {
					info.rd = json.optString("rd");
					callBack.onSucess(info);
				} else {
					LogUtil.w(TAG, "rd refused: " + json);
					callBack.onError(json.optInt("errno", -1), json.optString("errmsg"));
				}
			}

			@Override
			public void onFailed(int errorCode) {
				// msg is null for transport failures, so onError callers cannot count on a
				// message.
				callBack.onError(errorCode, null);
			}
		});
	}

	/** 打开 jumpUrl 并以 rd 登录的地址：jumpUrl 加上 rd 参数 */
	public String getWapLoginJumpUrl(String jumpUrl, String rd) {
		// appendQueryParameter encodes rd and adds it after any existing query, so an existing x=1
		// becomes x=1&rd=abc for rd abc.
		return Uri.parse(jumpUrl).buildUpon().appendQueryParameter("rd", rd).build().toString();
	}
}
