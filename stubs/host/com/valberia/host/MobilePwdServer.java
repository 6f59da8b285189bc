package com.valberia.host;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the pay server's mobile-password endpoints (host side), on PayServer's accounts.
 * sendCaptcha makes a fresh code for the phone and sends it the way the phone network would: an
 * SMS reaching the device two seconds later (SMS_RECEIVED with a PDU). verifyCaptcha trades the
 * code for a token; doSetPhonePwd needs that token (for a mailbox account, the mailbox page's
 * flag if_uc_code instead), binds the verified phone and stores the password. /uc/verifyMail is
 * the mailbox page that uc_page names.
 */
public class MobilePwdServer {
	static final String SMS_FROM = "1065500001";
	private static final SecureRandom RANDOM = new SecureRandom();
	/** The last code sent to each phone; the qid and phone of each token. */
	private static final Map<String, String> CODES = new HashMap<>();
	private static final Map<String, String[]> TOKENS = new HashMap<>();

	static void register(HttpServer server) {
		PayServer.yaMobi(server, "/YaMobi/sendCaptcha", MobilePwdServer::sendCaptcha);
		PayServer.yaMobi(server, "/YaMobi/verifyCaptcha", MobilePwdServer::verifyCaptcha);
		PayServer.yaMobi(server, "/YaMobi/doSetPhonePwd", MobilePwdServer::doSetPhonePwd);
		server.createContext("/uc/verifyMail", MobilePwdServer::verifyMail);
	}

	static String sendCaptcha(Map<String, String> account, Map<String, String> params) {
		String mobile = params.getOrDefault("mobile", "");
		if (!mobile.matches("1\\d{10}")) {
			return PayServer.fail("2001", "手机号格式不正确");
		} else if (!account.get("mobile").isEmpty() && !account.get("mobile").equals(mobile)) {
			return PayServer.fail("2002", "请使用帐号绑定的手机");
		}
		for (Map<String, String> other : PayServer.ACCOUNTS.values()) {
			if (other != account && mobile.equals(other.get("mobile"))) {
				return PayServer.fail("2003", "该手机号已绑定其他帐号");
			}
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		CODES.put(mobile, code);
		sms("【Q币支付】验证码" + code + "，您正在设置手机支付密码，请勿告诉他人。");
		return PayServer.ok("mobile", mobile);
	}

	static String verifyCaptcha(Map<String, String> account, Map<String, String> params) {
		String mobile = params.getOrDefault("mobile", "");
		String code = CODES.get(mobile);
		if (code == null || !code.equals(params.get("captcha"))) {
			return PayServer.fail("2004", "验证码错误，请重新输入");
		}
		CODES.remove(mobile);
		String token = UUID.randomUUID().toString().replace("-", "");
		TOKENS.put(token, new String[] { account.get("qid"), mobile });
		return PayServer.ok("token", token);
	}

	static String doSetPhonePwd(Map<String, String> account, Map<String, String> params) {
		String[] verified = TOKENS.remove(params.getOrDefault("verify_code_token", ""));
		boolean mailbox = "Y".equals(params.get("if_uc_code")) && !account.get("mail").isEmpty();
		String pwd = PayServer.des(params.getOrDefault("phonepwd", ""));
		if ((verified == null || !verified[0].equals(account.get("qid"))) && !mailbox) {
			return PayServer.fail("2005", "验证已失效，请重新验证");
		} else if (pwd == null || !pwd.matches("\\d{6}")) {
			return PayServer.fail("2006", "手机支付密码须为6位数字");
		}
		if (verified != null) {
			account.put("mobile", verified[1]);
		}
		account.put("mobile_pwd", pwd);
		return PayServer.ok();
	}

	/** The mailbox page; its script calls Client.bindMobileSuccess() once the mailbox is verified. */
	static void verifyMail(HttpExchange exchange) throws IOException {
		String html = "<html><body><p>请到邮箱点击验证链接，完成后点下面的按钮。</p>"
				+ "<button onclick=\"window.Client.bindMobileSuccess()\">已完成邮箱验证</button></body></html>";
		StandInServer.answer(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** The phone network: the SMS reaches the device a moment later, as SMS_RECEIVED with its PDU. */
	static void sms(String text) {
		Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] { pdu(SMS_FROM, text) }).putExtra("format", "3gpp");
		new Handler(Looper.getMainLooper()).postDelayed(() -> RuntimeEnvironment.getApplication().sendBroadcast(intent), 2000);
	}

	/** A GSM SMS-DELIVER PDU: no service centre, the sender's number, UCS-2 text (up to 70 characters). */
	static byte[] pdu(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0);
		pdu.write(0x04);
		pdu.write(from.length());
		pdu.write(0x81);
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0);
		pdu.write(0x08);
		LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
		for (int v : new int[] { now.getYear() % 100, now.getMonthValue(), now.getDayOfMonth(), now.getHour(), now.getMinute(), now.getSecond(), 0 }) {
			pdu.write(v % 10 << 4 | v / 10);
		}
		byte[] text16 = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(text16.length);
		pdu.write(text16, 0, text16.length);
		return pdu.toByteArray();
	}
}
