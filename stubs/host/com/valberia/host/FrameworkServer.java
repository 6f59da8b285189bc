package com.valberia.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zentero.framework.MD5;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in (host side) for the outside servers of the framework area: the crash-log upload
 * service, the account service that hands out the rd login token, and the file server of the
 * client update download.
 */
public class FrameworkServer {

	/** The crash-log service's key for the upload sign (the app's side gets it through HandleLog.setPram). */
	public static final String CRASH_LOG_KEY = "crashlog-key";
	/** Files the update download serves, as /files/NAME: a fresh temporary directory per run, holding those of stubs/update-files. */
	public static final File FILES;

	static {
		try {
			FILES = Files.createTempDirectory("stand-in-files").toFile();
			for (File file : new File("stubs/update-files").listFiles()) {
				Files.copy(file.toPath(), new File(FILES, file.getName()).toPath());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static void register(HttpServer server) {
		server.createContext("/upload/do", FrameworkServer::crashLog);
		server.createContext("/user/rd", FrameworkServer::rd);
		server.createContext("/files/", FrameworkServer::file);
	}

	/**
	 * Multipart crash-log upload: text fields and files. The sign is md5 of the text fields (sign
	 * left out) sorted by key as k=v joined by '&', then the key and the files' total size.
	 */
	private static void crashLog(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String body = new String(StandInServer.body(exchange), StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new TreeMap<>();
		int files = 0;
		long fileBytes = 0;
		if (type != null && type.contains("boundary=")) {
			for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
				int head = part.indexOf("\r\n\r\n");
				int name = part.indexOf("name=\"");
				if (head < 0 || name < 0 || name > head) continue;
				String key = part.substring(name + 6, part.indexOf('"', name + 6));
				String value = part.substring(head + 4, part.length() - 2);
				if (part.substring(0, head).contains("filename=")) {
					files++;
					fileBytes += value.length();
				} else {
					fields.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		}
		String sign = fields.remove("sign");
		StringBuilder signed = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			signed.append(signed.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
		}
		boolean ok = files > 0 && MD5.getMD5(signed + CRASH_LOG_KEY + fileBytes).equals(sign);
		byte[] answer = (ok ? "succ " + files : "error: bad sign or no files").getBytes(StandardCharsets.UTF_8);
		StandInServer.answer(exchange, 200, "text/plain; charset=utf-8", answer);
	}

	/** The rd for a signed-in user: needs the Q and T cookies and the qid. */
	private static void rd(HttpExchange exchange) throws IOException {
		String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
		String qid = StandInServer.params(exchange).get("qid");
		if (!cookie.matches("Q=[^;]+; T=.+") || cookie.contains("=null") || qid == null || qid.isEmpty()) {
			StandInServer.answer(exchange, "{\"errno\":4010,\"errmsg\":\"登录信息无效，请重新登录\"}");
		} else {
			String rd = MD5.getMD5(cookie + qid + UUID.randomUUID());
			StandInServer.answer(exchange, "{\"errno\":0,\"qid\":\"" + qid + "\",\"rd\":\"" + rd + "\"}");
		}
	}

	/** A file of FILES, whole or the range the Range header asks for (206 with Content-Range). */
	private static void file(HttpExchange exchange) throws IOException {
		File file = new File(FILES, exchange.getRequestURI().getPath().substring("/files/".length()));
		if (!file.isFile()) {
			StandInServer.answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		long total = file.length(), start = 0, end = total - 1;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-\\d*")) {
			String[] bounds = range.substring(6).split("-", -1);
			start = Long.parseLong(bounds[0]);
			if (!bounds[1].isEmpty()) end = Math.min(end, Long.parseLong(bounds[1]));
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + total);
		}
		byte[] data = new byte[(int) Math.max(0, end - start + 1)];
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.seek(start);
			in.readFully(data);
		}
		StandInServer.answer(exchange, range == null ? 200 : 206, "application/octet-stream", data);
	}
}
