package com.valberia.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the outside servers the code talks to (host side; they can't be reached here).
 * One HTTP server on 127.0.0.1 and a free port. start() sets the system property
 * {@link #SETTING}, which the framework's HTTP layer reads to send every request here, in place
 * of the scheme, host and port that the code names (path and query kept).
 */
public class StandInServer {

	public static final String SETTING = "zentero.server";

	private static HttpServer sServer;

	public static synchronized String start() throws IOException {
		if (sServer == null) {
			sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			// each area adds its endpoints here
			PayServer.register(sServer);
			MobilePwdServer.register(sServer);
			QcoinServer.register(sServer);
			FrameworkServer.register(sServer);
			PersonalServer.register(sServer);
			sServer.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread thread = new Thread(r, "stand-in-server");
				thread.setDaemon(true);
				return thread;
			}));
			sServer.start();
		}
		String base = "http://127.0.0.1:" + sServer.getAddress().getPort();
		System.setProperty(SETTING, base);
		return base;
	}

	static byte[] body(HttpExchange exchange) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	/** The query's parameters and, for a form post, the body's. */
	static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body(exchange), StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void parse(String text, Map<String, String> params) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	static void answer(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static void answer(HttpExchange exchange, String json) throws IOException {
		answer(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}
}
