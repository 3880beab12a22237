package com.android.quxue;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.quxue.activity.LoginActivity;
import com.android.quxue.model.SysApplication;
import com.android.quxue.util.BaseHttpClient;
import com.loopj.android.http.AsyncHttpClient;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.HttpResponseInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: starts the stub server (stubs/server) once per JVM on a free port and
 * points the app (quxue.url, read by Common.URL) and the JVM's HTTP (proxy properties) at it, so
 * nothing leaves the machine; waits for the app's asynchronous answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() throws Exception {
		synchronized (System.class) {
			if (System.getProperty("quxue.url") != null) {
				return;
			}
			File log = new File("target/stub-server.log");
			log.getParentFile().mkdirs();
			ProcessBuilder pb = new ProcessBuilder("python3", "-u", "stubs/server/server.py", "--port", "0");
			pb.redirectErrorStream(true);
			pb.redirectOutput(log);
			final Process process = pb.start();
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					process.destroy();
				}
			});
			String port = null;
			for (int i = 0; i < 500 && port == null; i++) {
				for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
					if (line.startsWith("LISTENING ")) {
						port = line.substring(10).trim();
					}
				}
				Thread.sleep(20);
			}
			assertTrue("stub server did not start: see " + log, port != null);
			System.setProperty("quxue.serverLog", log.getAbsolutePath());
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", port);
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", port);
			System.setProperty("quxue.url", "http://127.0.0.1:" + port + "/");
		}
	}

	/**
	 * A server on a free port of this machine that gives every request the one answer, one the stub
	 * never gives; point Common.URL at url, and close it after.
	 */
	protected static class FakeServer implements AutoCloseable {
		public final AtomicInteger hits = new AtomicInteger();
		public final String url;
		private final HttpServer server;

		public FakeServer(String answer) throws Exception {
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", ex -> {
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
				hits.incrementAndGet();
			});
			server.start();
			url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		}

		@Override
		public void close() {
			server.stop(0);
		}
	}

	/** What the stub server printed so far (its SMS codes among it). */
	protected static List<String> serverOutput() throws Exception {
		return Files.readAllLines(new File(System.getProperty("quxue.serverLog")).toPath(), StandardCharsets.UTF_8);
	}

	/** Answers every response with HTTP 500, as a failing server does. */
	private static final HttpResponseInterceptor FAIL = (response, context) -> response.setStatusCode(500);

	@After
	public void stopFailing() throws Exception {
		failRequests(false);
	}

	/** Makes the app's requests fail (true, clearing the log) or reach the stub server again (false). */
	protected static void failRequests(boolean fail) throws Exception {
		Field field = BaseHttpClient.class.getDeclaredField("client");
		field.setAccessible(true);
		DefaultHttpClient http = (DefaultHttpClient) ((AsyncHttpClient) field.get(BaseHttpClient.getInstance()))
				.getHttpClient();
		http.removeResponseInterceptorByClass(FAIL.getClass());
		if (fail) {
			ShadowLog.reset();
			http.addResponseInterceptor(FAIL);
		}
	}

	/** Waits until a failed answer reached the app's handler (whose super logs it). */
	protected static void waitForFailure() throws Exception {
		waitFor(() -> ShadowLog.getLogsForTag("JsonHttpResponseHandler").stream().anyMatch(l -> l.msg.startsWith("onFailure")));
	}

	/** Runs the main looper until the condition holds, at most 10 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Logs in through the login screen (the demo user by default) and waits for the answer. */
	protected static LoginActivity login(String phone, String password) throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.login_user)).setText(phone);
		((EditText) activity.findViewById(R.id.login_password)).setText(password);
		activity.findViewById(R.id.login_ensure_button).performClick();
		waitFor(() -> SysApplication.getLoginState());
		return activity;
	}

	protected static LoginActivity login() throws Exception {
		return login("13800138000", "123456");
	}

	/** The texts of the visible TextViews under a view, in tree order. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
