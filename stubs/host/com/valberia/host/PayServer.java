package com.valberia.host;

import com.sun.net.httpserver.HttpServer;
import com.zentero.qcoinpay.utils.SignUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the pay SDK's servers (host side). Accounts come from stubs/pay-accounts.txt and
 * keep in memory what the flows change. A YaMobi request must carry a valid sign, readable
 * secure_url_paras (both with SignUtil's placeholder keys) and the account's cookies.
 * Answers: result_code "0000" with the endpoint's fields, or an error code and result_msg.
 * To add an endpoint: one yaMobi(...) line in register() and one method answering it.
 */
public class PayServer {

	/** Accounts by qid, each a map of the list's columns; "-" in the list reads as "". */
	static final Map<String, Map<String, String>> ACCOUNTS = new LinkedHashMap<>();

	interface Endpoint {
		String answer(Map<String, String> account, Map<String, String> params) throws Exception;
	}

	static void register(HttpServer server) throws IOException {
		for (Map<String, String> account : table("stubs/pay-accounts.txt")) ACCOUNTS.put(account.get("qid"), account);
		yaMobi(server, "/YaMobi/openPhonePwd", PayServer::openPhonePwd);
		MimaManServer.register(server);
	}

	/** Which page the mobile-password flow opens: SMS to the bound phone, mailbox page, or binding. */
	static String openPhonePwd(Map<String, String> account, Map<String, String> params) {
		if (!account.get("mobile").isEmpty()) {
			return ok("case", "mobile", "mobile", account.get("mobile"));
		} else if (!account.get("mail").isEmpty()) {
			return ok("case", "mail", "uc_page", System.getProperty(StandInServer.SETTING) + "/uc/verifyMail");
		}
		return ok("case", "bind");
	}

	static void yaMobi(HttpServer server, String path, Endpoint endpoint) {
		server.createContext(path, exchange -> {
			String json;
			try {
				Map<String, String> params = StandInServer.params(exchange);
				Map<String, String> account = ACCOUNTS.get(params.get("qid"));
				String cookie = exchange.getRequestHeaders().getFirst("Cookie");
				if (!sign(params).equals(params.get("sign"))) {
					json = fail("1001", "签名错误");
				} else if (des(params.get("secure_url_paras")) == null) {
					json = fail("1002", "参数无法解密");
				} else if (account == null || !("Q=" + account.get("qcookie") + ";T=" + account.get("tcookie")).equals(cookie)) {
					json = fail("1003", "登录已失效，请重新登录");
				} else if ("abnormal".equals(account.get("state"))) {
					json = fail("1008", "账号异常，请联系客服");
				} else {
					synchronized (ACCOUNTS) {
						json = endpoint.answer(account, params);
					}
				}
			} catch (Exception e) {
				json = fail("9999", String.valueOf(e));
			}
			StandInServer.answer(exchange, json);
		});
	}

	static String ok(String... fields) {
		return json("0000", "", fields);
	}

	static String fail(String code, String msg) {
		return json(code, msg);
	}

	static String json(String code, String msg, String... fields) {
		List<String> all = new ArrayList<>(List.of("result_code", code, "result_msg", msg));
		Collections.addAll(all, fields);
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < all.size(); i += 2) {
			sb.append(i == 0 ? "" : ",").append('"').append(all.get(i)).append("\":\"")
					.append(all.get(i + 1).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return sb.append('}').toString();
	}

	/** The sign QcoinBaseHttpRequest computes: sorted k=v of non-empty fields joined by '&', MD5 with the key. */
	static String sign(Map<String, String> params) {
		List<String> keys = new ArrayList<>(params.keySet());
		keys.remove("sign");
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.size(); i++) {
			String value = params.get(keys.get(i));
			if (keys.get(i).isEmpty() || value.isEmpty()) continue;
			sb.append(keys.get(i)).append('=').append(value);
			if (i != keys.size() - 1) sb.append('&');
		}
		return md5(sb + SignUtil.SIGN_KEY);
	}

	static String md5(String text) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Decrypts a Base64 3DES text of the client (secure_url_paras, the keyboard's secret); null if it can't. */
	static String des(String text) {
		try {
			Cipher cipher = Cipher.getInstance(SignUtil.DES_TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SignUtil.DES_KEY.getBytes(StandardCharsets.UTF_8), "DESede"));
			return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** The rows of a list in stubs/: '#' lines skipped, the first line names the columns, "-" reads as "". */
	static List<Map<String, String>> table(String path) throws IOException {
		List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get(path)));
		lines.removeIf(line -> line.startsWith("#") || line.isBlank());
		String[] columns = lines.remove(0).trim().split("\\s+");
		List<Map<String, String>> rows = new ArrayList<>();
		for (String line : lines) {
			String[] values = line.trim().split("\\s+");
			Map<String, String> row = new HashMap<>();
			for (int i = 0; i < columns.length; i++) row.put(columns[i], "-".equals(values[i]) ? "" : values[i]);
			rows.add(row);
		}
		return rows;
	}
}
