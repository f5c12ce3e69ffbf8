package com.torderia.moneyshake;

import android.widget.TextView;

import com.torderia.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (mvn -q test -Dtest=StartApp): runs the app as its host does. Starts the
 * backend stand-in on a free local port unless moneyshake.host is set, launches MainActivity,
 * waits for the sign-in and prints the 首页 tab.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// MainFragment keeps its sound files open for SoundPool: no leak report for each
		dalvik.system.CloseGuard.setEnabled(false);
		String host = System.getProperty("moneyshake.host");
		if (host == null || host.isEmpty()) {
			System.setProperty("moneyshake.host", "127.0.0.1:" + new BackendServer(0).port());
		}
		MainActivity activity;
		try {
			activity = AppTestBase.startMain();
		} catch (AssertionError e) {
			throw new AssertionError("sign-in did not finish (backend at " + System.getProperty("moneyshake.host") + ")");
		}
		AppTestBase.idleFor(1000);
		System.out.println("首页 (userID " + User.getUserID(activity) + ")");
		for (int id : new int[] { R.id.left_money, R.id.total_money, R.id.energy5, R.id.shake_left_time,
				R.id.moneyBonusLeftTime, R.id.moneyBonusWeekLeftTime }) {
			System.out.println("  " + ((TextView) activity.findViewById(id)).getText());
		}
	}
}
