package com.valberia.host;

import com.sun.net.httpserver.HttpServer;

import java.util.Map;

/**
 * Stand-in for the pay server's mobile-password management (host side, YaMobi), on PayServer's
 * accounts: whether a mobile password is set, and closing it with the password. Wrong passwords
 * are counted per account and password; after MAX_FAILS the password is locked until another
 * one is set.
 */
class MimaManServer {
	static final int MAX_FAILS = 3;

	static void register(HttpServer server) {
		PayServer.yaMobi(server, "/YaMobi/hasPasswd", (account, params) ->
				PayServer.ok("hasmobilepwd", account.get("mobile_pwd").isEmpty() ? "N" : "Y"));
		PayServer.yaMobi(server, "/YaMobi/closePhonePwdQuery", (account, params) ->
				refusal(account) != null ? refusal(account) : PayServer.ok());
		PayServer.yaMobi(server, "/YaMobi/closePhonePwd", MimaManServer::closePhonePwd);
	}

	/** Why the password can't be closed now, or null. */
	private static String refusal(Map<String, String> account) {
		if (account.get("mobile_pwd").isEmpty()) {
			return PayServer.fail("1103", "尚未设置手机支付密码");
		} else if (fails(account) >= MAX_FAILS) {
			return PayServer.fail("1102", "手机支付密码错误次数过多，已被锁定，请找回密码");
		}
		return null;
	}

	private static String closePhonePwd(Map<String, String> account, Map<String, String> params) {
		String refusal = refusal(account);
		if (refusal != null) {
			return refusal;
		} else if (account.get("mobile_pwd").equals(PayServer.des(params.get("mobile_pwd")))) {
			account.put("mobile_pwd", "");
			return PayServer.ok();
		}
		account.put("mp_fails", account.get("mobile_pwd") + ":" + (fails(account) + 1));
		return fails(account) >= MAX_FAILS ? refusal(account)
				: PayServer.fail("1101", "手机支付密码错误，还可以输入" + (MAX_FAILS - fails(account)) + "次");
	}

	private static int fails(Map<String, String> account) {
		String[] fails = account.getOrDefault("mp_fails", ":0").split(":");
		return fails[0].equals(account.get("mobile_pwd")) ? Integer.parseInt(fails[1]) : 0;
	}
}
