/*
 * Checks the record lists that LuckyBonusAllOrdersActivity shows from the personal tab: energy,
 * bonus, withdrawal and notice records, paging, a server refusal and a missing list type. Records
 * are seeded into the backend account before MainActivity starts. They are then read back through
 * the views of the first row. open taps a personal-tab button and returns the list screen it
 * started; rows counts the list entries.
 */
package com.torderia.moneyshake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.torderia.server.BackendServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest extends AppTestBase {

	static LuckyBonusAllOrdersActivity open(MainActivity main, int button) throws Exception {
		tab(main, R.id.personal, button);
		click(main, button);
		return next(main, LuckyBonusAllOrdersActivity.class);
	}

	static int rows(LuckyBonusAllOrdersActivity records) {
		// The adapter's last entry is the "more records" button, so one is subtracted: with 10
		// records loaded, getCount is 11 and rows returns 10.
		return ((ListView) records.findViewById(R.id.order_list)).getAdapter().getCount() - 1;
	}

	@Test
	public void energyRecordsPageToTheEnd() throws Exception {
		BackendServer.Account account = returningUser();
		// Twelve records with ids 1 to 12; i % 10 keeps the seconds field one digit, so i = 10, 11
		// and 12 give 0, 1 and 2.
		for (int i = 1; i <= 12; i++) {
			account.energies.add(Map.of("id", i, "type", "TASK", "count", 100, "create_time", "2026-12-01 10:00:0" + i % 10, "message", "能量" + i));
		}
		MainActivity main = startMain();
		final LuckyBonusAllOrdersActivity records = open(main, R.id.my_energy);
		assertEquals("能量记录", text(records, R.id.title));
		// The first page holds 10 of the 12 records, and the highest id, 能量12, comes first.
		waitFor(() -> rows(records) == 10);
		assertEquals("能量12", HelpScreensTest.firstRow(records, R.id.title));
		// Position 10 is the footer button that follows the ten loaded rows.
		final Button more = (Button) ((ListView) records.findViewById(R.id.order_list)).getAdapter().getView(10, null, null);
		assertEquals("更多记录", more.getText().toString());
		more.performClick();
		waitFor(() -> rows(records) == 12);
		// With nothing left to load, the footer text changes and it stops accepting clicks, while
		// the count stays at 12.
		more.performClick();
		waitFor(() -> more.getText().toString().equals("已无更多记录"));
		assertFalse(more.isClickable());
		assertEquals(12, rows(records));
	}

	@Test
	public void eachListShowsItsRecords() throws Exception {
		BackendServer.Account account = loggedInUser("13900000041");
		account.shakes.add(Map.of("id", 1, "type", "LUCKY_CODE", "count", 1, "create_time", "2026-12-01 10:00:00", "message", "幸运码"));
		account.shakes.add(Map.of("id", 2, "type", "MONEY", "count", 52, "create_time", "2026-12-01 10:00:01", "message", "红包0.52元"));
		account.withdrawals.add(Map.of("id", 3, "type", "normal", "count", 250, "account", "a@b.c", "remarks", "张三",
				"createTime", "2026-12-01 10:00:02", "updateTime", "2026-12-01 10:00:02", "hasDone", "处理中"));
		MainActivity main = startMain();

		LuckyBonusAllOrdersActivity bonus = open(main, R.id.my_bonus);
		assertEquals("红包记录", text(bonus, R.id.title));
		assertEquals("红包0.52元", HelpScreensTest.firstRow(bonus, R.id.title));
		// The lucky-code shake is not listed here, so the money record is the only row.
		assertEquals(1, rows(bonus));

		LuckyBonusAllOrdersActivity get = open(main, R.id.my_get);
		assertEquals("提现记录", text(get, R.id.title));
		// count 250 is shown as 2.5 yuan, next to the status taken from hasDone.
		assertEquals("提现:2.5元      提现状态:处理中", HelpScreensTest.firstRow(get, R.id.title));
		assertEquals("提现账号：a@b.c", HelpScreensTest.firstRow(get, R.id.account));
		assertEquals("备注：张三", HelpScreensTest.firstRow(get, R.id.remarks));

		LuckyBonusAllOrdersActivity notices = open(main, R.id.notice);
		assertEquals("通知中心", text(notices, R.id.title));
		// No notice is added here, so the test compares against whatever notice the account
		// already holds.
		assertEquals("详情：" + account.notices.get(0).get("content"), HelpScreensTest.firstRow(notices, R.id.content));
	}

	@Test
	public void refusedRequestShowsServerMessage() throws Exception {
		loggedInUser("13900000042");
		// Overwriting the stored token makes the server refuse the request, and its message
		// appears in an alert.
		prefs().edit().putString("token", "expired").commit();
		MainActivity main = startMain();
		open(main, R.id.my_get);
		assertEquals("登录已失效，请重新登录！", waitAlert());
	}

	@Test
	public void missingTypeAlertsAndCloses() throws Exception {
		// The intent carries no list type, so the screen raises an alert and finishes once OK is
		// pressed.
		LuckyBonusAllOrdersActivity records = Robolectric.buildActivity(LuckyBonusAllOrdersActivity.class,
				new Intent(startMain(), LuckyBonusAllOrdersActivity.class)).setup().get();
		assertEquals("数据异常！", waitAlert());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		assertTrue(records.isFinishing());
	}
}
