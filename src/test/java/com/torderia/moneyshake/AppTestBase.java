package com.torderia.moneyshake;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torderia.server.BackendServer;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the backend stand-in once and points the app at it; waits on the app's worker threads. */
public abstract class AppTestBase {
	static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = new BackendServer(0);
			System.setProperty("moneyshake.host", "127.0.0.1:" + server.port());
		}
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

	/** MainActivity as the launcher starts it, once it has signed in and shows 首页. */
	static MainActivity startMain() throws Exception {
		MainActivity.signInResult = null;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity activity = controller.get();
		waitFor(() -> MainActivity.signInResult != null && activity.findViewById(R.id.left_money) != null);
		return activity;
	}
}
