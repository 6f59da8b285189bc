/*
 * Runs the framework's HTTP stack against local servers. Requests to URL are routed by
 * StandInServer to files that setUp writes into FrameworkServer.FILES. Some tests point the
 * StandInServer.SETTING property at raw sockets to force timeouts, refused connections, cut bodies
 * and failed TLS. Handlers report each callback through event into sEvents, and await and settle
 * pump the main looper until enough events arrive. Comparing sEvents as a string checks callback
 * order, count and thread at once, because event marks callbacks that ran off the main thread;
 * FrameworkUtilitiesTest imports these helpers.
 */
package com.zentero.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.valberia.host.FrameworkServer;
import com.valberia.host.StandInServer;
import com.zentero.framework.net.AsyncHttpRequest;
import com.zentero.framework.net.AsyncHttpRequestQueue;
import com.zentero.framework.net.AsyncRequestManager;
import com.zentero.framework.net.BaseHttpRequest;
import com.zentero.framework.net.RequestParams;
import com.zentero.framework.net.SyncHttpRequst;
import com.zentero.framework.net.handler.BinaryDataResponseHandler;
import com.zentero.framework.net.handler.FileResponseHandler;
import com.zentero.framework.net.handler.JSONArrayResponseHandler;
import com.zentero.framework.net.handler.JSONModelResponseHandler;
import com.zentero.framework.net.handler.JSONObjectResponseHandler;
import com.zentero.framework.net.handler.TextResponseHandler;
import com.zentero.framework.net.old.HttpCreater;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpStackTest {
	/** Any host: the zentero.server setting sends it to the stand-in server. */
	public static final String URL = "https://files.example/files/";
	/**
	 * Synchronized because event can run on worker threads while the test thread reads; setUp
	 * clears it for each test.
	 */
	public static final List<String> sEvents = Collections.synchronizedList(new ArrayList<>());
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		StandInServer.start();
		sEvents.clear();
		// t.txt is 11 bytes in UTF-8: two three-byte CJK characters, a space and four ASCII
		// letters, the size the binary and file handlers report below.
		Files.writeString(new File(FrameworkServer.FILES, "t.txt").toPath(), "你好 text");
		Files.writeString(new File(FrameworkServer.FILES, "o.json").toPath(), "{\"a\":1}");
		Files.writeString(new File(FrameworkServer.FILES, "a.json").toPath(), "[1,2]");
	}

	/** Lets the main looper run until the events hold count entries (10 s at most). */
	public static void await(int count) throws InterruptedException {
		// At most 1000 rounds of 10 ms, idling the main looper each time so callbacks posted there
		// run; on timeout it returns quietly and the next assertion shows what did arrive.
		for (int i = 0; i < 1000 && sEvents.size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for count events, then lets 300 ms pass for any that should not come. */
	static void settle(int count) throws InterruptedException {
		await(count);
		// The extra wait catches late or duplicate callbacks that a plain await would stop before.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void event(String what) {
		// Looper.myLooper is null on a thread without a looper, so callbacks there also get the
		// prefix and fail the exact comparisons.
		sEvents.add((Looper.myLooper() == Looper.getMainLooper() ? "" : "off-main ") + what);
	}

	/**
	 * Handler that names every callback it gets, so tests can check the order of start, retry,
	 * failure and cancel.
	 */
	static class Text extends TextResponseHandler {
		final String mName;

		Text(String name) {
			mName = name;
		}

		@Override
		public void onSuccess(Header[] headers, String body) {
			event(mName + " " + body);
		}

		@Override
		public void onFailed(int code) {
			event(mName + " failed " + code);
		}

		@Override
		public void onRetry(int retryNo, Exception e) {
			event(mName + " retry " + retryNo);
		}

		@Override
		public void onStart() {
			event(mName + " start");
		}

		@Override
		public void onCancel() {
			event(mName + " cancel");
		}
	}

	@Test
	public void asyncGetAndPostWithEachHandler() throws Exception {
		AsyncHttpRequest request = new AsyncHttpRequest(mApp);
		request.get(URL + "t.txt", new TextResponseHandler() {
			@Override
			public void onSuccess(Header[] headers, String body) {
				event("text " + body);
			}
		});
		request.post(URL + "o.json", new RequestParams("k", "v"), new JSONObjectResponseHandler() {
			@Override
			public void onSuccess(Header[] headers, JSONObject json) {
				event("object " + json);
			}
		});
		request.get(URL + "a.json", new JSONArrayResponseHandler() {
			@Override
			public void onSuccess(Header[] headers, JSONArray json) {
				event("array " + json);
			}
		});
		request.get(URL + "o.json", new JSONModelResponseHandler() {
			@Override
			protected Object parseJSONObject(Header[] headers, JSONObject json) {
				// For {"a":1} this yields 1 + 1 = 2, the "model 2" expected below.
				return json.optInt("a") + 1;
			}

			@Override
			public void onSuccess(Header[] headers, Object model) {
				event("model " + model);
			}
		});
		request.get(URL + "t.txt", new BinaryDataResponseHandler() {
			@Override
			public void onSuccess(Header[] headers, byte[] data) {
				event("binary " + data.length);
			}
		});
		File copy = new File(mApp.getFilesDir(), "copy.txt");
		request.get(URL + "t.txt", new FileResponseHandler(copy) {
			@Override
			public void onSuccess(Header[] headers, File file) {
				event("file " + file.getName() + " " + file.length());
			}
		});
		settle(6);
		// Six requests finish in no fixed order, so the events are sorted before comparing.
		Collections.sort(sEvents);
		assertEquals("[array [1,2], binary 11, file copy.txt 11, model 2, object {\"a\":1}, text 你好 text]",
				sEvents.toString());
	}

	@Test
	public void binaryDownloadProgressComesOnTheMainThreadAtMostOncePerSecond() throws Exception {
		// 5000 zero bytes; this download is expected to give a single progress report on the main
		// thread, before onSuccess.
		Files.write(new File(FrameworkServer.FILES, "big.bin").toPath(), new byte[5000]);
		new AsyncHttpRequest(mApp).get(URL + "big.bin", new BinaryDataResponseHandler() {
			@Override
			public void onDownloadProgress(int downloaded, int total) {
				event("progress of " + total);
			}

			@Override
			public void onSuccess(Header[] headers, byte[] data) {
				event("binary " + data.length);
			}
		});
		settle(2);
		assertEquals("[progress of 5000, binary 5000]", sEvents.toString());
	}

	@Test
	public void syncGetAndPost() throws Exception {
		// post answers code 1 with the body; a missing file answers code 8, the same code the
		// async requests report for it.
		SyncHttpRequst.RequestResultWrapper post = new SyncHttpRequst(mApp).post(URL + "t.txt",
				new RequestParams("k", "中文"), new TextResponseHandler());
		assertEquals(1, post.code());
		assertEquals("你好 text", post.value());
		assertEquals(8, new SyncHttpRequst(mApp).get(URL + "none", new TextResponseHandler()).code());
	}

	@Test
	public void queueRunsBuildersInOrderAndStopsAtTheFirstFailure() throws Exception {
		AsyncHttpRequestQueue queue = new AsyncHttpRequestQueue();
		// The middle builder asks for a missing file; the third must never start, and settle
		// confirms no "3" event follows the queue's failure.
		queue.add(builder("t.txt", "1"), builder("none", "2"), builder("t.txt", "3"));
		queue.commit(new AsyncHttpRequestQueue.RequestQueueCallback() {
			@Override
			public void onFailed(int code) {
				event("queue failed " + code);
			}
		});
		settle(3);
		assertEquals("[1 你好 text, 2 failed 8, queue failed 8]", sEvents.toString());
	}

	private AsyncHttpRequest.Builder builder(String file, String name) {
		AsyncHttpRequest.Builder builder = new AsyncHttpRequest.Builder(mApp);
		builder.setUrl(URL + file);
		builder.setHttpMethod(BaseHttpRequest.HttpMethod.GET);
		builder.setResponseHandler(new Text(name));
		return builder;
	}

	@Test
	public void managerCancelsAndPausesTheRequestsOfAContext() throws Exception {
		// A single worker blocked on gate keeps both requests queued, so cancel and pause are
		// applied before either can start.
		ExecutorService pool = Executors.newSingleThreadExecutor();
		CountDownLatch gate = new CountDownLatch(1);
		pool.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
			}
		});
		// Two separate wrappers give the manager two distinct contexts to cancel and pause on
		// their own.
		Context cancelled = new ContextWrapper(mApp), paused = new ContextWrapper(mApp);
		new AsyncHttpRequest(cancelled, pool).get(URL + "t.txt", new Text("a"));
		new AsyncHttpRequest(paused, pool).get(URL + "t.txt", new Text("b"));
		HttpCreater.HttpLoadThread post = new HttpCreater().create(paused, HttpCreater.HttpRequestMode.POST,
				URL + "o.json", null, null, (code, json) -> event("creater " + code));
		// The HttpCreater thread is started and cancelled at once; its callback is expected with
		// -1.
		post.start();
		AsyncRequestManager.cancel(cancelled);
		AsyncRequestManager.pause(paused, true);
		post.cancel();
		gate.countDown();
		// After the gate opens, a gets onCancel without onStart, and b stays held by the pause.
		settle(2);
		assertEquals("[a cancel, creater -1]", sEvents.toString());
		// Unpausing releases b, which then runs its full start and success sequence.
		AsyncRequestManager.pause(paused, false);
		await(4);
		assertEquals("[a cancel, creater -1, b start, b 你好 text]", sEvents.toString());
	}

	@Test
	public void theThreadsOfAContextsPoolEndWhenIdle() throws Exception {
		List<Thread> workers = Collections.synchronizedList(new ArrayList<>());
		for (int i = 0; i < 3; i++) {
			// Each request uses its own ContextWrapper; processResponse records the worker thread
			// that handled the body.
			new AsyncHttpRequest(new ContextWrapper(mApp)).get(URL + "t.txt", new Text("context " + i) {
				@Override
				public String processResponse(Header[] headers, HttpEntity entity) {
					workers.add(Thread.currentThread());
					return super.processResponse(headers, entity);
				}
			});
		}
		await(6);
		// Six events mean all three finished; two more seconds are given for the idle worker
		// threads to end before they are checked.
		Thread.sleep(2000);
		assertEquals(3, workers.size());
		for (Thread worker : workers) {
			assertFalse(worker.isAlive());
		}
	}

	@Test
	public void resultCodesAndRetries() throws Exception {
		new AsyncHttpRequest(mApp).get(URL + "none", new Text("status"));
		await(2);
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the request fails with 7; the saved network info is restored
		// right after.
		shadowOf(cm).setActiveNetworkInfo(null);
		new AsyncHttpRequest(mApp).get(URL + "t.txt", new Text("offline"));
		await(4);
		shadowOf(cm).setActiveNetworkInfo(online);
		assertEquals("[status start, status failed 8, offline start, offline failed 7]", sEvents.toString());
		sEvents.clear();

		// silent never calls accept, yet the OS completes connections into its backlog, so the 300
		// ms request connects and then times out with 3; free is bound and closed to get a port
		// with no listener, so connections to it are refused.
		ServerSocket silent = new ServerSocket(0);
		ServerSocket free = new ServerSocket(0);
		free.close();
		int closed = free.getLocalPort();
		try {
			System.setProperty(StandInServer.SETTING, "http://127.0.0.1:" + silent.getLocalPort());
			AsyncHttpRequest slow = new AsyncHttpRequest(mApp, 300);
			slow.get(URL + "t.txt", new Text("timeout"));
			await(2);
			System.setProperty(StandInServer.SETTING, "http://127.0.0.1:" + closed);
			AsyncHttpRequest retried = new AsyncHttpRequest(mApp);
			// Two retries give retry 1 and retry 2 before the final failure 5; the request built
			// with 5000 below fails with 5 and no retry events.
			retried.setRetryCount(2);
			retried.get(URL + "t.txt", new Text("closed"));
			await(6);
			new AsyncHttpRequest(mApp, 5000).get(URL + "t.txt", new Text("once"));
			await(8);
			// An https request to a plain HTTP server fails its handshake; the expected events
			// show one retry numbered 0 and then the server's "ok" body.
			System.setProperty(StandInServer.SETTING, "https://127.0.0.1:" + httpOnlyServer());
			new AsyncHttpRequest(mApp).get(URL + "t.txt", new Text("https"));
			// 11 events: 2 for timeout, 4 for closed, 2 for once and 3 for https.
			await(11);
		} finally {
			// Runs even when an await or request throws, so the silent socket is closed and
			// StandInServer.start() runs again as in setUp.
			silent.close();
			StandInServer.start();
		}
		assertEquals("[timeout start, timeout failed 3, closed start, closed retry 1, closed retry 2, closed failed 5,"
				+ " once start, once failed 5, https start, https retry 0, https ok]", sEvents.toString());
	}

	@Test
	public void aFileDownloadCutShortFails() throws Exception {
		ServerSocket server = new ServerSocket(0);
		// The server reads the request, then announces 1000 bytes but sends three and closes, so
		// the body ends early.
		new Thread(() -> {
			try (Socket socket = server.accept()) {
				socket.getInputStream().read(new byte[8192]);
				socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\ncut".getBytes());
			} catch (Exception e) {
			}
		}).start();
		try {
			System.setProperty(StandInServer.SETTING, "http://127.0.0.1:" + server.getLocalPort());
			new AsyncHttpRequest(mApp).get(URL + "cut.bin", new FileResponseHandler(new File(mApp.getFilesDir(), "cut.bin")) {
				@Override
				public void onSuccess(Header[] headers, File file) {
					event("file " + file.getName());
				}

				@Override
				public void onFailed(int code) {
					event("failed " + code);
				}
			});
		} finally {
			StandInServer.start();
		}
		settle(1);
		server.close();
		// A short body fails with code 8 and no file success; settle waited 300 ms to be sure none
		// followed.
		assertEquals("[failed 8]", sEvents.toString());
	}

	/** A server that drops TLS handshakes and answers plain HTTP with "ok". */
	private static int httpOnlyServer() throws Exception {
		ServerSocket server = new ServerSocket(0);
		Thread thread = new Thread(() -> {
			while (true) {
				try (Socket socket = server.accept()) {
					// A plain request starts with the G of GET; a TLS handshake starts with
					// another byte, so that socket is closed unanswered.
					if (socket.getInputStream().read() == 'G') {
						BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
						// Skips the request headers up to the blank line before answering.
						while (!in.readLine().isEmpty()) {
						}
						socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes());
					}
				} catch (Exception e) {
					return;
				}
			}
		});
		// Daemon so the accept loop, which ends only on an exception, does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		return server.getLocalPort();
	}

	@Test
	public void aHandlerThatNothingElseHoldsStillGetsItsAnswer() throws Exception {
		new AsyncHttpRequest(mApp).get(URL + "t.txt", new Text("unheld"));
		Thread.sleep(1000); // the answer waits in the main looper's queue
		// A collection here would reclaim a handler held only weakly; the expected events show the
		// queued answer still reaches it.
		System.gc();
		settle(2);
		assertEquals("[unheld start, unheld 你好 text]", sEvents.toString());
	}
}
