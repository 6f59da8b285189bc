package com.valberia.host;

import com.qihoo.gamecenter.sdk.login.plugin.helper.PluginLoginHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the 360 floating panel's personal-info service and its avatar host (host side).
 * GET /personal/info?pkg_name=&qt=: an error for a game it does not know; logged out unless qt is
 * the token the sign-in stand-in gave (same JVM); else the player's profile, menus and list.
 * A new player (an account whose name starts with "new") has no friends yet: friends_enabled false.
 * GET /personal/avatar?qid=: the player's avatar, a PNG.
 */
public class PersonalServer {

	static final String GAME = "com.valberia.gardenmania2china";
	static final String PLUGIN = "com.qihoo.gamecenter.plugin";

	static void register(HttpServer server) {
		server.createContext("/personal/info", PersonalServer::info);
		server.createContext("/personal/avatar", PersonalServer::avatar);
	}

	private static void info(HttpExchange exchange) throws IOException {
		Map<String, String> params = StandInServer.params(exchange);
		String qt = params.getOrDefault("qt", "");
		try {
			JSONObject answer = new JSONObject();
			if (!GAME.equals(params.get("pkg_name"))) {
				answer.put("errno", 4001).put("errmsg", "unknown game " + params.get("pkg_name"));
			} else if (qt.isEmpty() || !qt.equals(PluginLoginHelper.getQt())) {
				answer.put("errno", 0).put("data", new JSONObject().put("user", new JSONObject()));
			} else {
				String qid = String.valueOf(Math.abs(qt.hashCode()));
				JSONObject user = new JSONObject().put("qid", qid).put("nick_name", "玩家" + qid.substring(0, 4))
						.put("avatar", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/personal/avatar?qid=" + qid)
						.put("desc", "<b>VIP1</b> 欢迎回来");
				JSONArray menus = new JSONArray().put(item("float_bbs", "BbsActivity")).put(item("float_msg", "MessageActivity"))
						.put(item("float_service", "ServiceActivity"));
				JSONArray list = new JSONArray().put(item("每日签到", "SignActivity")).put(item("游戏攻略", "GuideActivity"));
				answer.put("errno", 0).put("data", new JSONObject().put("user", user).put("friends_enabled", !PluginLoginHelper.getAccount().startsWith("new"))
						.put("plugin_package", PLUGIN).put("menus", menus).put("list", list));
			}
			StandInServer.answer(exchange, answer.toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static JSONObject item(String name, String activity) throws JSONException {
		return new JSONObject().put("name", name).put("url", "/float/" + activity.toLowerCase())
				.put("app_name", GAME).put("sms", "").put("package_name", PLUGIN).put("activity_name", PLUGIN + "." + activity);
	}

	/** A plain placeholder: a disc in a colour taken from the player's id on a light square. */
	private static void avatar(HttpExchange exchange) throws IOException {
		String qid = StandInServer.params(exchange).getOrDefault("qid", "");
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xE8EEF4));
		g.fillRect(0, 0, 96, 96);
		g.setColor(Color.getHSBColor((qid.hashCode() & 0xff) / 255f, 0.6f, 0.9f));
		g.fillOval(8, 8, 80, 80);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		StandInServer.answer(exchange, 200, "image/png", out.toByteArray());
	}
}
