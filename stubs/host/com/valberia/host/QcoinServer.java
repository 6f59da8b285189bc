package com.valberia.host;

import com.sun.net.httpserver.HttpServer;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.paymodel.SetPwdPay;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the pay SDK's securePay server (host side), on the stand-in server. Each account's
 * Q-coin side (stubs/pay-qcoin.txt: login name and password, balance, pay password, security
 * question and answer) is kept in PayServer's accounts; the open orders come from
 * stubs/pay-orders.txt. A request names its order by token; its sign and secure_url_paras are
 * checked and read with the order's 32-character session id (AES key and IV), as paymodel makes
 * them. Passwords and answers are kept as the hashes the SDK sends. payOrder checks the password
 * and answers unpaid: billing is not rebuilt.
 */
public class QcoinServer {

	static final Map<String, Map<String, String>> ORDERS = new HashMap<>();

	static void register(HttpServer server) throws IOException {
		for (Map<String, String> row : PayServer.table("stubs/pay-qcoin.txt")) {
			Map<String, String> account = PayServer.ACCOUNTS.get(row.get("qid"));
			account.putAll(row);
			account.put("loginpwd", PayServer.md5(row.get("loginpwd")));
			account.put("paypwd", row.get("paypwd").isEmpty() ? "" : PayServer.md5("360pay360" + row.get("paypwd")));
			account.put("answer", PayServer.md5("360pay360" + row.get("answer")));
		}
		for (Map<String, String> order : PayServer.table("stubs/pay-orders.txt")) ORDERS.put(order.get("token"), order);
		securePay(server, "/securePay/getOrder", QcoinServer::getOrder);
		securePay(server, "/securePay/payOrder", QcoinServer::payOrder);
		securePay(server, "/securePay/sendSMSCode", QcoinServer::sendSMSCode);
		securePay(server, "/securePay/resetQcoinPayPwd", QcoinServer::resetQcoinPayPwd);
		securePay(server, "/securePay/initQidPaypwd", QcoinServer::initQidPaypwd);
	}

	/** The order, its account's Q-coin balance and password state. */
	static String getOrder(Map<String, String> account, Map<String, String> params) {
		Map<String, String> order = ORDERS.get(params.get("token"));
		String question = account.get("question");
		return PayServer.ok("logged", "Y", "logName", account.get("logname"), "product_name", order.get("product"),
				"rec_amount", order.get("amount"), "balance", account.get("balance"),
				"haspaypwd", account.get("paypwd").isEmpty() ? "N" : "Y",
				"hasmobilepwd", account.get("mobile_pwd").isEmpty() ? "N" : "Y", "fsetpwdtype", order.get("fsetpwdtype"),
				"user_bindphone", account.get("mobile"), "question_key", question,
				"question_desc", question.isEmpty() ? "" : SetPwdPay.AllArray[Integer.parseInt(question)],
				"qid", account.get("qid"), "qcookie", account.get("qcookie"), "tcookie", account.get("tcookie"));
	}

	/** Checks the pay password (qid_paypwd) or the mobile password (yaphonepwd); the order stays unpaid. */
	static String payOrder(Map<String, String> account, Map<String, String> params) {
		if (params.containsKey("qid_paypwd")) {
			String pwd = aes(params.get("qid_paypwd"), params.get("session_id"));
			if (account.get("paypwd").isEmpty() || !account.get("paypwd").equals(pwd)) return PayServer.fail("3002", "支付密码错误");
		} else {
			String pwd = PayServer.des(params.get("yaphonepwd"));
			if (account.get("mobile_pwd").isEmpty() || !account.get("mobile_pwd").equals(pwd)) return PayServer.fail("3002", "手机支付密码错误");
		}
		return PayServer.fail("3003", "Q币扣款服务暂不可用，订单未支付");
	}

	/** A fresh code, sent as an SMS to the account's bound phone. */
	static String sendSMSCode(Map<String, String> account, Map<String, String> params) {
		if (!account.get("mobile").equals(params.get("phone"))) return PayServer.fail("3004", "该手机号不是账号绑定的手机");
		String code = String.format("%06d", new SecureRandom().nextInt(1000000));
		account.put("sms_code", code);
		MobilePwdServer.sms("【Q币支付】验证码" + code + "，用于Q币支付安全验证，10分钟内有效，请勿告诉他人。");
		return PayServer.ok();
	}

	/** Resets the pay password given the SMS code or the security question's answer. */
	static String resetQcoinPayPwd(Map<String, String> account, Map<String, String> params) {
		if ("sms_code".equals(params.get("by"))) {
			if (!params.get("reset_smscode").equals(account.get("sms_code"))) return PayServer.fail("3005", "短信验证码错误");
			account.remove("sms_code");
		} else if (account.get("question").isEmpty() || !account.get("question").equals(params.get("reset_question"))
				|| !account.get("answer").equals(params.get("reset_answer"))) {
			return PayServer.fail("3006", "密保答案错误");
		}
		account.put("paypwd", params.get("reset_paypass"));
		return done("支付密码已重置");
	}

	/** Sets the first pay password with the login password, and the security question. */
	static String initQidPaypwd(Map<String, String> account, Map<String, String> params) {
		String session = params.get("session_id");
		if (!account.get("paypwd").isEmpty()) return PayServer.fail("3007", "已设置过支付密码");
		if (!account.get("loginpwd").equals(aes(params.get("loginpwd"), session))) return PayServer.fail("3008", "登录密码错误");
		account.put("paypwd", aes(params.get("paypwd"), session));
		account.put("question", params.get("question"));
		account.put("answer", aes(params.get("answer"), session));
		return done("支付密码设置成功");
	}

	static String done(String msg) {
		return PayServer.json(QcoinBaseResponseHandler.SUCCESS, msg);
	}

	/** Checks the token, the sign and secure_url_paras, then adds the order's session and what it decrypted to the params. */
	static void securePay(HttpServer server, String path, PayServer.Endpoint endpoint) {
		server.createContext(path, exchange -> {
			String json;
			try {
				Map<String, String> params = StandInServer.params(exchange);
				Map<String, String> order = ORDERS.get(params.get("token"));
				String secure = order == null ? null : aes(params.get("secure_url_paras"), order.get("session_id"));
				if (order == null) {
					json = PayServer.fail("3001", "订单不存在或已失效");
				} else if (!sign(params, order.get("session_id")).equals(params.get("sign"))) {
					json = PayServer.fail("1001", "签名错误");
				} else if (secure == null) {
					json = PayServer.fail("1002", "参数无法解密");
				} else {
					for (String pair : secure.split("&")) {
						params.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
					}
					params.put("session_id", order.get("session_id"));
					synchronized (PayServer.ACCOUNTS) {
						json = endpoint.answer(PayServer.ACCOUNTS.get(order.get("qid")), params);
					}
				}
			} catch (Exception e) {
				json = PayServer.fail("9999", String.valueOf(e));
			}
			StandInServer.answer(exchange, json);
		});
	}

	/** The sign PPUtils.GetMD5Sign makes: MD5 of the sorted k=v joined by '&', then the session id. */
	static String sign(Map<String, String> params, String session) {
		List<String> keys = new ArrayList<>(params.keySet());
		keys.remove("sign");
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) sb.append(sb.length() == 0 ? "" : "&").append(key).append('=').append(params.get(key));
		return PayServer.md5(sb + session);
	}

	/** Decrypts a Base64 AES/CBC text made with the session id's halves as key and IV; null if it can't. */
	static String aes(String text, String session) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(session.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
					new IvParameterSpec(session.substring(16).getBytes(StandardCharsets.UTF_8)));
			return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
