package com.torderia.moneyshake;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torderia.server.BackendServer;
import com.torderia.utils.MyHttpConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the backend stand-in once and points the app at it; waits on the app's worker threads. */
public abstract class AppTestBase {
	static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// MainFragment keeps its sound files open for SoundPool: no leak report for each
		dalvik.system.CloseGuard.setEnabled(false);
		if (server == null) {
			server = new BackendServer(0);
			System.setProperty("moneyshake.host", "127.0.0.1:" + server.port());
			// 100 s into a new week (and hour): both draws open for the whole run
			long now = System.currentTimeMillis() / 1000;
			server.clockOffset = (now / WEEK + 1) * WEEK + 100 - now;
		}
	}

	static final long WEEK = 7 * 24 * 3600;

	static JSONObject request(String path) throws Exception {
		return new JSONObject(MyHttpConnection.get("http://127.0.0.1/MoneyShake/" + path, null));
	}

	/** A user the server already knows, whose id the app has stored (as after an earlier start). */
	static BackendServer.Account returningUser() throws Exception {
		String id = request("SignIn?").getString("userID");
		prefs().edit().putString("user_id", id).commit();
		return server.user(id);
	}

	/** A returning user that has signed up and is logged in on this device. */
	static BackendServer.Account loggedInUser(String phone) throws Exception {
		BackendServer.Account account = returningUser();
		String token = request("UserSignUp?userID=" + account.id + "&username=" + phone + "&pwd=secret").getString("token");
		prefs().edit().putString("token", token).putString("username", phone).commit();
		return account;
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	/** Runs the main looper until the condition holds (bounded: about ten seconds). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not reached");
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** MainActivity as the launcher starts it, once it has signed in and shows 首页. */
	static MainActivity startMain() throws Exception {
		MainActivity.signInResult = null;
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> MainActivity.signInResult != null && activity.findViewById(R.id.left_money) != null);
		return activity;
	}

	/** Taps a tab of rg_tab and waits for its fragment's view. */
	static void tab(Activity activity, int tabId, int viewInTab) throws Exception {
		activity.findViewById(tabId).performClick();
		waitFor(() -> activity.findViewById(viewInTab) != null);
	}

	/** The screen that the activity started last, created as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			fail("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The same screen opened again from the same intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T reopen(T previous) {
		return (T) Robolectric.buildActivity(previous.getClass(), previous.getIntent()).setup().get();
	}

	static BackendServer.Account account(Activity activity) {
		return server.user(User.getUserID(activity));
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static String waitToast(String previous) throws Exception {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(previous));
		return ShadowToast.getTextOfLatestToast();
	}

	static String waitToast() throws Exception {
		return waitToast(null);
	}

	/** The message of the MyDialog that makeAlert shows. */
	static String waitAlert() throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString();
	}

	interface Step {
		void run() throws Exception;
	}

	/** Does the step with the backend unreachable: the app is pointed at a closed local port. */
	static void unreachable(Step step) throws Exception {
		String host = System.getProperty("moneyshake.host");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("moneyshake.host", "127.0.0.1:" + closed.getLocalPort());
		}
		try {
			step.run();
		} finally {
			System.setProperty("moneyshake.host", host);
		}
	}

	/**
	 * Does the step while the app's next request is held: meanwhile runs before that request gets its
	 * answer, which is the given body, or the backend's own when body is null.
	 */
	static void holdRequest(Step step, Step meanwhile, String body) throws Exception {
		String host = System.getProperty("moneyshake.host");
		try (ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			held.setSoTimeout(10000);
			System.setProperty("moneyshake.host", "127.0.0.1:" + held.getLocalPort());
			step.run();
			try (Socket socket = held.accept()) {
				System.setProperty("moneyshake.host", host);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String path = in.readLine().split(" ")[1];
				while (!in.readLine().isEmpty()) {
				}
				meanwhile.run();
				String answer = body != null ? body : MyHttpConnection.get("http://127.0.0.1" + path, null);
				socket.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n" + answer).getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			System.setProperty("moneyshake.host", host);
		}
	}
}
