/*
 * Checks framework utilities beyond the plain HTTP path. It covers crash log dumping and upload,
 * the client update controller's resumed and fallback downloads, ConfigPreference, LocationUtil's
 * timeout and caching, gzip and serialization round trips, the WebView client and UserConnection.
 * Network work goes through the same StandInServer and FrameworkServer.FILES as HttpStackTest.
 * Callbacks report through its event, sEvents and await helpers, so the expected event lists check
 * both order and thread. setUp starts the server and clears the events before each test.
 */
package com.zentero.framework.util;

import static com.zentero.framework.HttpStackTest.URL;
import static com.zentero.framework.HttpStackTest.await;
import static com.zentero.framework.HttpStackTest.event;
import static com.zentero.framework.HttpStackTest.sEvents;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.amap.api.location.AMapLocation;
import com.valberia.host.FrameworkServer;
import com.valberia.host.StandInServer;
import com.zentero.framework.crashcatcher.ErrorLogUtil;
import com.zentero.framework.crashcatcher.HandleLog;
import com.zentero.framework.login.LoginInfo;
import com.zentero.framework.login.UserConnection;
import com.zentero.framework.net.AsyncHttpRequest;
import com.zentero.framework.net.BaseHttpRequest;
import com.zentero.framework.webview.WebViewClientEx;
import com.zentero.framework.webview.WebViewEx;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FrameworkUtilitiesTest {
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		StandInServer.start();
		sEvents.clear();
	}

	@Test
	public void crashLogIsDumpedUploadedSignedAndDeletedOnlyOnSucc() throws Exception {
		HashMap<String, String> content = new HashMap<>(), params = new HashMap<>();
		content.put("ver=", "1.0");
		params.put("app", "游戏");
		HandleLog log = HandleLog.getInstance();
		log.setPram(mApp, content, params, "wrong-key");
		// The same SEND_TIME is written before both runs, so the only difference between them is
		// the key.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("SEND_TIME", "1").commit();
		// run is called directly, so the dump and upload happen on the test thread and finish
		// before the files are listed.
		log.getThread(new IllegalStateException("boom")).run();
		File[] kept = new File(ErrorLogUtil.PATH).listFiles();
		// With the wrong key the upload is not accepted, and the one log file stays.
		assertEquals(1, kept.length);
		// The content key already ends in "=", so the entry ver= with 1.0 is written as "ver=1.0",
		// then the *^* separator, the exception text and @_@.
		assertTrue(Files.readString(kept[0].toPath()).contains("ver=1.0*^*java.lang.IllegalStateException: boom@_@"));

		log.setPram(mApp, content, params, FrameworkServer.CRASH_LOG_KEY);
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("SEND_TIME", "1").commit();
		log.getThread("second").run();
		// With the server's CRASH_LOG_KEY the upload succeeds and the log directory ends up empty.
		assertEquals(0, new File(ErrorLogUtil.PATH).listFiles().length);

		// a log deleted by deleteFile or deleteFiles is made again by the next dump
		ErrorLogUtil util = new ErrorLogUtil(mApp, content, params, FrameworkServer.CRASH_LOG_KEY);
		assertTrue(util.dumpLog("one") && util.deleteFile() && util.dumpLog("two"));
		util.initFilesManager();
		assertTrue(util.deleteFiles() && util.dumpLog("three"));
		assertEquals(1, new File(ErrorLogUtil.PATH).listFiles().length);
	}

	@Test
	public void clientUpdateDownloadsWithResumeAndFallsBackToTheBackupFile() throws Exception {
		byte[] data = new byte[5000];
		Arrays.fill(data, (byte) 7);
		Files.write(new File(FrameworkServer.FILES, "app.bin").toPath(), data);
		Files.writeString(new File(FrameworkServer.FILES, "update.json").toPath(), "{\"files\":[\"app.bin\"]}");
		File resumed = new File(mApp.getFilesDir(), "a.bin"), backup = new File(mApp.getFilesDir(), "b.bin");
		File external = new File(Environment.getExternalStorageDirectory(), "b.bin");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// External storage is mounted but reports 100 blocks with none free, so the second file
		// cannot go there and lands in its backup b.bin.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
		// a download cut off after 600 bytes: the preallocated temp file with the offset at its end
		try (RandomAccessFile tmp = new RandomAccessFile(resumed.getPath() + ".tmp", "rw")) {
			// 5004 is the 5000 data bytes plus the 4-byte int holding the offset.
			tmp.setLength(5004);
			tmp.seek(5000);
			tmp.writeInt(600);
		}
		AsyncHttpRequest.Builder check = new AsyncHttpRequest.Builder(mApp);
		check.setUrl(URL + "update.json");
		check.setHttpMethod(BaseHttpRequest.HttpMethod.GET);
		ClientUpdateController controller = ClientUpdateController.Builder.create(mApp).addReqeustPart(check, (headers, json) -> {
			ClientUpdateController.ClientUpdateItem item = new ClientUpdateController.ClientUpdateItem(true);
			String file = URL + json.optJSONArray("files").optString(0);
			// Index 0 resumes into a.bin; index 1 names external first and backup second.
			item.addUpdateFile(file, resumed);
			item.addUpdateFile(file, external, backup);
			return item;
		}).addDownloadCallback(new ClientUpdateController.ClientUpdateDownloadCallback() {
			@Override
			public void onSuccess(int i, File file) {
				event("ok " + i + " " + file.getName());
			}

			@Override
			public void onFailed(int i, int code) {
				event("failed " + i + " " + code);
			}

			@Override
			public void onFinish() {
				event("finish");
			}
		}).commit();
		await(3);
		// Index 1 reports b.bin, the backup, because external has no free space.
		assertEquals("[ok 0 a.bin, ok 1 b.bin, finish]", sEvents.toString());
		assertEquals(ClientUpdateController.ClientUpdateState.DONE, controller.getUpdateState());
		byte[] got = Files.readAllBytes(resumed.toPath());
		assertEquals(5000, got.length);
		// Bytes before offset 600 keep the zeros of the preallocated file and those from 600 on
		// hold the downloaded 7s, so the download resumed rather than restarted; the trailer is
		// gone, leaving 5000 bytes.
		assertEquals(0, got[599]);
		assertEquals(7, got[600]);
		assertArrayEquals(data, Files.readAllBytes(backup.toPath()));
	}

	@Test
	public void aQueuedUpdateDownloadStartsWhenTheRunningOneEndsBeforeItsWaiterWaits() throws Exception {
		// The checks of both controllers finish before either download is started.
		ClientUpdateController first = update("first");
		await(1);
		ClientUpdateController second = update("second");
		await(2);
		// The first download starts; the second is started while the test holds sUpdateLock.
		first.nextStep();
		// the second's waiter thread is held at the lock until the first has ended and notified
		synchronized (ReflectionHelpers.getStaticField(ClientUpdateController.class, "sUpdateLock")) {
			second.nextStep();
			await(3);
		}
		// Once the lock is released, the second download still has to run and finish, giving the
		// four events in order.
		await(4);
		assertEquals("[first checked, second checked, first done, second done]", sEvents.toString());
	}

	private ClientUpdateController update(String name) {
		AsyncHttpRequest.Builder check = new AsyncHttpRequest.Builder(mApp);
		check.setUrl(URL + "update.json");
		check.setHttpMethod(BaseHttpRequest.HttpMethod.GET);
		return ClientUpdateController.Builder.create(mApp).addReqeustPart(check, (headers, json) -> {
			ClientUpdateController.ClientUpdateItem item = new ClientUpdateController.ClientUpdateItem(true);
			// Each controller downloads update.json into a file named after it, so the two never
			// write the same path.
			item.addUpdateFile(URL + "update.json", new File(mApp.getFilesDir(), name + ".json"));
			return item;
		}).addRequestCallback(new ClientUpdateController.ClientUpdateRequestCallback() {
			@Override
			public void onSuccess(boolean need, boolean force, ClientUpdateController.ClientUpdateItem item) {
				event(name + " checked");
			}
		}).addDownloadCallback(new ClientUpdateController.ClientUpdateDownloadCallback() {
			@Override
			public void onFinish() {
				event(name + " done");
			}
		}).commit();
	}

	/**
	 * Works over the preference name cfg; a second instance with that name reads back what the
	 * first wrote.
	 */
	static class Prefs extends ConfigPreference {
		Prefs(Context context) {
			super(context, "cfg");
		}
	}

	@Test
	public void configPreferenceKeepsTypedValuesAndByteBlobs() {
		Prefs prefs = new Prefs(mApp);
		assertTrue(prefs.putInt("i", 3) && prefs.putLong("l", 4L) && prefs.putBoolean("b", true) && prefs.putString("s", "值"));
		assertTrue(prefs.putByteArray("blob", new byte[] {1, 2}));
		// A second putByteArray under the same key replaces the first blob.
		assertTrue(prefs.putByteArray("blob", new byte[] {3}));
		Prefs again = new Prefs(mApp);
		assertEquals(3, again.getInt("i"));
		assertEquals(4L, again.getLong("l"));
		assertTrue(again.getBoolean("b") && again.contain("s"));
		assertEquals("值", again.getString("s"));
		// Reading a string entry as an int gives 0 rather than failing.
		assertEquals(0, again.getInt("s"));
		assertArrayEquals(new byte[] {3}, again.getByteArray("blob"));
		assertNull(again.getByteArray("none"));
	}

	@Test
	public void locationUtilTimesOutThenGivesOneFixAndCachesIt() {
		LocationManager manager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
		LocationUtil util = LocationUtil.getInstance(mApp);
		List<Location> got = new ArrayList<>();
		util.refreshLocation((location, u) -> got.add(location));
		// With no location given, five seconds of looper time let the timeout answer with null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(Arrays.asList((Location) null), got);

		util.refreshLocation((location, u) -> got.add(location));
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLongitude(116.4);
		// A network location that arrives within the wait is answered as an AMapLocation carrying
		// its longitude.
		shadowOf(manager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(got.get(1) instanceof AMapLocation);
		assertEquals(116.4, got.get(1).getLongitude(), 0);
		util.refreshLocation((location, u) -> got.add(location));
		shadowOf(manager).simulateLocation(fix);
		// The last location came less than 15 minutes ago, so the third refresh gets the same
		// cached object and nothing more arrives in five seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(3, got.size());
		assertSame(got.get(1), got.get(2));

		// a fix older than 15 minutes and no new one: the timeout answers the cached fix, updates stop
		ReflectionHelpers.setField(util, "locateTime", System.currentTimeMillis() - Duration.ofMinutes(16).toMillis());
		util.refreshLocation((location, u) -> got.add(location));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(4, got.size());
		assertSame(got.get(1), got.get(3));
		// The 117 location is the check: getCurLocation must still return the earlier object.
		fix.setLongitude(117);
		shadowOf(manager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(got.get(1), util.getCurLocation());
	}

	@Test
	public void gzipAndSerializeRoundTrips() throws Exception {
		// The result is decoded as UTF-8, so the round trip holds only if gzcompress encoded the
		// text as UTF-8.
		assertEquals("压缩 text", new String(GzipUtil.gzuncompress(GzipUtil.gzcompress("压缩 text")), StandardCharsets.UTF_8));
		HashMap<String, Object> map = new HashMap<>();
		map.put("名字", Arrays.asList(1, 2));
		// Both the non-ASCII key and the list come back equal after serializeToString and
		// stringToObject.
		assertEquals(map, SerializeTools.stringToObject(SerializeTools.serializeToString(map)));
	}

	@Test
	public void webViewClientPutsTheJavascriptInterfacesBackOnEachPage() {
		WebViewEx web = new WebViewEx(mApp);
		// Registered on web, while onPageFinished gets a different WebView; the client has to put
		// the interface onto that page.
		Object client = new Object();
		web.addJavascriptInterface(client, "Client");
		WebView page = new WebView(mApp);
		WebViewClientEx webClient = new WebViewClientEx(web);
		webClient.onPageFinished(page, "https://pay.example/");
		assertSame(client, shadowOf(page).getJavascriptInterface("Client"));
		// An intent: URL is not overridden by the client.
		assertFalse(webClient.shouldOverrideUrlLoading(page, "intent://x#Intent;end"));
	}

	@Test
	public void userConnectionGetsTheRdAndBuildsTheWapLoginUrl() throws Exception {
		LoginInfo info = new LoginInfo(), anonymous = new LoginInfo();
		// Both share a qid but only info has cookies; the anonymous one gets error 4010 instead of
		// an rd.
		info.qid = anonymous.qid = "1001";
		info.qCookie = "q1";
		info.tCookie = "t1";
		UserConnection connection = new UserConnection(mApp);
		UserConnection.LoginCallBack callBack = new UserConnection.LoginCallBack() {
			@Override
			public void onSucess(LoginInfo loginInfo) {
				event("rd " + loginInfo.rd.length());
			}

			@Override
			public void onError(int errorCode, String msg) {
				event("error " + errorCode);
			}
		};
		connection.requestForUserRD(info, callBack);
		await(1);
		connection.requestForUserRD(anonymous, callBack);
		await(2);
		assertEquals("[rd 32, error 4010]", sEvents.toString());
		// The base URL already has a query, so rd is joined with &: base + "&rd=" + rd.
		assertEquals("https://pay.example/mail?a=1&rd=" + info.rd,
				connection.getWapLoginJumpUrl("https://pay.example/mail?a=1", info.rd));
	}
}
