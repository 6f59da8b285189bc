package com.zentero.example;

import android.content.Context;
import android.location.Location;
import android.os.Environment;

import com.valberia.host.FrameworkServer;
import com.zentero.framework.crashcatcher.ErrorLogUtil;
import com.zentero.framework.crashcatcher.HandleLog;
import com.zentero.framework.net.AsyncHttpRequest;
import com.zentero.framework.net.AsyncHttpRequestQueue;
import com.zentero.framework.net.BaseHttpRequest;
import com.zentero.framework.net.handler.TextResponseHandler;
import com.zentero.framework.util.ClientUpdateController;
import com.zentero.framework.util.ConfigPreference;
import com.zentero.framework.util.GzipUtil;
import com.zentero.framework.util.LocationUtil;
import com.zentero.framework.util.SerializeTools;
import com.zentero.qcoinpay.utils.TwoSimsUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * An example caller of the bundled libraries' calls that the app never makes (the framework, and
 * the pay SDK's TwoSimsUtil), as an app that uses them would make them. The start command runs it
 * on its device (README): inputs text (default 你好，花园) and file (default garden-1.1.patch).
 */
public class LibraryExample {
	/** The update server, as an app names it; the setting zentero.server sends it to the stand-in server. */
	static final String FILES = "http://update.example/files/";

	public static void run(Context context, Map<String, String> input) throws Exception {
		String text = input.getOrDefault("text", "你好，花园");
		String file = input.getOrDefault("file", "garden-1.1.patch");

		// AsyncHttpRequestQueue: the update list, then the file, one after the other
		AsyncHttpRequestQueue queue = new AsyncHttpRequestQueue();
		queue.add(get(context, FILES + "update.json", "queue 1"), get(context, FILES + file, "queue 2"));
		queue.commit();

		// HandleLog: the crash file, uploaded to the crash-log service and deleted there on "succ"
		HashMap<String, String> content = new HashMap<>(), params = new HashMap<>();
		content.put("ver=", "1.0");
		params.put("app", context.getPackageName());
		HandleLog.getInstance().setPram(context, content, params, FrameworkServer.CRASH_LOG_KEY);
		HandleLog.getInstance().justDump(new Throwable(text));
		for (File crash : new File(ErrorLogUtil.PATH).listFiles()) {
			print("crash file " + crash.getName() + ": " + new String(Files.readAllBytes(crash.toPath()), StandardCharsets.UTF_8).split("\tat ")[0]);
		}
		HandleLog.HandleThread upload = HandleLog.getInstance().getThread("");
		upload.start();
		upload.join();
		print("crash files after the upload " + Arrays.toString(new File(ErrorLogUtil.PATH).list()));

		// ClientUpdateController: the update check, then the file on external storage
		AsyncHttpRequest.Builder check = new AsyncHttpRequest.Builder(context);
		check.setUrl(FILES + "update.json");
		check.setHttpMethod(BaseHttpRequest.HttpMethod.GET);
		ClientUpdateController.Builder.create(context).addReqeustPart(check, (headers, json) -> {
			print("update check: " + json);
			ClientUpdateController.ClientUpdateItem item = new ClientUpdateController.ClientUpdateItem(true);
			item.addUpdateFile(FILES + file, new File(Environment.getExternalStorageDirectory(), file));
			return item;
		}).addDownloadCallback(new ClientUpdateController.ClientUpdateDownloadCallback() {
			@Override
			public void onSuccess(int position, File got) {
				print("update downloaded " + got + " (" + got.length() + " bytes)");
			}

			@Override
			public void onFailed(int position, int code) {
				print("update failed " + code);
			}
		}).commit();

		// ConfigPreference: a value and a byte blob stored and read back
		print("settings read back: " + new Settings(context).keep(text, text.getBytes(StandardCharsets.UTF_8)));

		// LocationUtil: one fix, or null when the 5 s timeout comes first
		LocationUtil.getInstance(context).refreshLocation((Location location, LocationUtil util) ->
				print("location " + (location == null ? null : location.getLatitude() + "," + location.getLongitude())));

		// GzipUtil and SerializeTools
		byte[] packed = GzipUtil.gzcompress(text);
		print("gzip " + packed.length + " bytes, back: " + new String(GzipUtil.gzuncompress(packed), StandardCharsets.UTF_8));
		HashMap<String, Object> object = new HashMap<>();
		object.put("text", text);
		object.put("length", text.length());
		String string = SerializeTools.serializeToString(object);
		print("serialized to " + string.length() + " chars, back: " + SerializeTools.stringToObject(string));

		// TwoSimsUtil: each slot's IMEI and IMSI, and whether two cards are in
		TwoSimsUtil sims = TwoSimsUtil.getInstance(context);
		for (int slot = 0; slot < 2; slot++) {
			print("slot " + slot + ": imei " + sims.getIMEI(slot) + ", imsi " + sims.getIMSI(slot));
		}
		print("two cards: " + sims.isTwoCard());
	}

	private static AsyncHttpRequest.Builder get(Context context, String url, final String name) {
		AsyncHttpRequest.Builder builder = new AsyncHttpRequest.Builder(context);
		builder.setUrl(url);
		builder.setHttpMethod(BaseHttpRequest.HttpMethod.GET);
		builder.setResponseHandler(new TextResponseHandler() {
			@Override
			public void onSuccess(Header[] headers, String body) {
				print(name + ": " + body.trim());
			}

			@Override
			public void onFailed(int code) {
				print(name + " failed " + code);
			}
		});
		return builder;
	}

	/** The app's settings, kept by ConfigPreference. */
	static class Settings extends ConfigPreference {
		Settings(Context context) {
			super(context, "example");
		}

		String keep(String value, byte[] blob) {
			putString("value", value);
			putByteArray("blob", blob);
			return getString("value") + " / " + new String(getByteArray("blob"), StandardCharsets.UTF_8);
		}
	}

	static void print(String line) {
		System.out.println("example: " + line);
	}
}
