/*
 * Robolectric tests for screens opened from the main and personal tabs: the lucky and super bonus
 * pages with their record lists, the energy level help, notice details and the help web page. Each
 * test prepares an account on the shared test backend, starts MainActivity through sign-in, clicks
 * an entry and builds the started screen with next. Shown texts are compared with the sign-in
 * answer or with the backend account.
 */
package com.torderia.moneyshake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.torderia.server.BackendServer;
import com.torderia.utils.MyDateManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest extends AppTestBase {

	/** The text of a record list's first row. */
	static String firstRow(LuckyBonusAllOrdersActivity records, int id) throws Exception {
		final ListView list = (ListView) records.findViewById(R.id.order_list);
		waitFor(() -> list.getAdapter().getCount() > 1);
		return text(list.getAdapter().getView(0, null, list), id);
	}

	@Test
	public void luckyBonusJoinAndDraw() throws Exception {
		BackendServer.Account account = returningUser();
		// One lucky code: the first join spends it and the second is refused.
		account.luckyCode = 1;
		MainActivity main = startMain();
		JSONObject info = MainActivity.signInResult.getJSONObject("moneyBonus");
		click(main, R.id.moneyBonus);
		HelpActivity screen = next(main, HelpActivity.class);
		String period = info.getString("period");
		assertEquals("幸运抢红包 第 " + period + " 期", text(screen, R.id.period));
		// bonusCount is in cents, so 500 shows as 5.0元.
		assertEquals("本期红包金额：" + info.getInt("bonusCount") / 100f + "元", text(screen, R.id.money));
		assertEquals("当前参与人次：" + info.getString("copyID"), text(screen, R.id.user_count));
		assertEquals("上期获奖用户：" + info.getString("cellphone"), text(screen, R.id.last_user));
		assertEquals("剩余幸运码：1", text(screen, R.id.left_lucy_code));
		// After a second of main-looper time the countdown label must show the sign-in leftTime as
		// formatted by secondToTime.
		idleFor(1000);
		assertEquals("距离开奖还剩：\n" + MyDateManager.secondToTime(info.getInt("leftTime")), text(screen, R.id.left_time));

		click(screen, R.id.moneyBonus);
		String joined = waitToast();
		// The new lucky code is the participant count shown before joining plus one.
		int copyID = info.getInt("copyID") + 1;
		assertEquals("参与成功，使用1个幸运码，您的幸运码为 " + copyID, joined);
		click(screen, R.id.moneyBonus);
		assertEquals("幸运码不足，摇一摇可获得幸运码！", waitToast(joined));

		click(screen, R.id.record);
		LuckyBonusAllOrdersActivity records = next(screen, LuckyBonusAllOrdersActivity.class);
		assertEquals("抢红包记录", text(records, R.id.title));
		assertEquals("抢红包 第 " + period + " 期", firstRow(records, R.id.period_info));
		assertEquals("参与幸运码：" + copyID + "  开奖结果:尚未开奖", firstRow(records, R.id.buy_info));

		// 本期结束后开奖：唯一的参与者中奖
		server.clockOffset += 3600;
		records = reopen(records);
		assertEquals("参与幸运码：" + copyID + "  开奖结果:成功抢到红包", firstRow(records, R.id.buy_info));
		assertEquals("当期中奖幸运码：" + copyID, firstRow(records, R.id.result_info));
		// The test expects 500 + 100 × copyID cents, e.g. 600 when copyID is 1.
		assertEquals(500 + 100 * copyID, account.leftMoney);
	}

	@Test
	public void luckyBonusScreenAfterFailedSignIn() throws Exception {
		// Signs in with the backend unreachable; the bonus screen must then show a countdown that
		// does not change after a second.
		MainActivity.signInResult = null;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		unreachable(() -> {
			controller.setup();
			waitFor(() -> controller.get().findViewById(R.id.moneyBonus) != null);
		});
		MainActivity main = controller.get();
		click(main, R.id.moneyBonus);
		HelpActivity screen = next(main, HelpActivity.class);
		String shown = text(screen, R.id.left_time);
		idleFor(1000);
		assertEquals(shown, text(screen, R.id.left_time));
	}

	@Test
	public void superBonusJoinWithEnergyOrMoney() throws Exception {
		BackendServer.Account account = returningUser();
		// 2000 energy covers one super-bonus join, while 50 cents is below the 1.00元 money price.
		account.leftEnergy = 2000;
		account.leftMoney = 50;
		MainActivity main = startMain();
		JSONObject info = MainActivity.signInResult.getJSONObject("moneyBonus");
		click(main, R.id.moneyBonusWeek);
		HelpActivity screen = next(main, HelpActivity.class);
		assertEquals("超级红包 第 " + info.getString("periodWeek") + " 期", text(screen, R.id.period));
		assertEquals("本期红包金额：" + info.getInt("bonusCountWeek") / 100f + "元", text(screen, R.id.money));
		// 50 cents shows as 0.5元 next to the energy balance.
		assertEquals("累计获取能量：0\n剩余红包：0.5元  剩余能量 ：2000", text(screen, R.id.account));

		click(screen, R.id.moneyBonusMoney);
		String refused = waitToast();
		assertEquals("红包余额不足1.00元！", refused);
		click(screen, R.id.moneyBonusEnergy);
		assertTrue(waitToast(refused).startsWith("参与成功，使用2000能量"));
		// The energy join spends all 2000.
		assertEquals(0, account.leftEnergy);

		click(screen, R.id.record);
		LuckyBonusAllOrdersActivity records = next(screen, LuckyBonusAllOrdersActivity.class);
		assertEquals("超级红包记录", text(records, R.id.title));
		assertEquals("超级红包 第 " + info.getString("periodWeek") + " 期", firstRow(records, R.id.period_info));
	}

	@Test
	public void energyLevelScreenFromMainAndPersonal() throws Exception {
		MainActivity main = startMain();
		click(main, R.id.energy5_btn);
		HelpActivity screen = next(main, HelpActivity.class);
		DisplayMetrics dm = screen.getResources().getDisplayMetrics();
		// Each of the six icons must be a fifth of the screen width.
		for (int id : new int[] { R.id.dianle_image, R.id.waps_image, R.id.miidi_image, R.id.m7_image, R.id.youmi_image, R.id.domob_image }) {
			assertEquals(dm.widthPixels / 5, screen.findViewById(id).getLayoutParams().width);
		}
		// The same help screen, opened from the personal tab's energy_level_help entry, must show
		// the icons too.
		tab(main, R.id.personal, R.id.energy_level_help);
		click(main, R.id.energy_level_help);
		screen = next(main, HelpActivity.class);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.domob_image).getVisibility());
	}

	@Test
	public void noticeDetailMarksRead() throws Exception {
		// A freshly signed-up account has one unread notice, titled 注册成功.
		BackendServer.Account account = loggedInUser("13900000031");
		MainActivity main = startMain();
		tab(main, R.id.personal, R.id.notice);
		assertEquals("未读通知：1条", text(main, R.id.notice_text));
		click(main, R.id.notice);
		LuckyBonusAllOrdersActivity notices = next(main, LuckyBonusAllOrdersActivity.class);
		assertEquals("标题:注册成功", firstRow(notices, R.id.title));
		ListView list = (ListView) notices.findViewById(R.id.order_list);
		// Clicking row 0 opens the detail screen; afterwards the backend notice status is polled
		// until it becomes "1".
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		HelpActivity detail = next(notices, HelpActivity.class);
		assertEquals("标题：注册成功", text(detail, R.id.title));
		assertEquals("通知详情:\n" + account.notices.get(0).get("content"), text(detail, R.id.content));
		assertEquals(account.notices.get(0).get("createTime"), text(detail, R.id.time));
		waitFor(() -> "1".equals(account.notices.get(0).get("status")));
	}

	@Test
	public void helpPageLoadsUrl() throws Exception {
		loggedInUser("13900000032");
		MainActivity main = startMain();
		tab(main, R.id.personal, R.id.help);
		click(main, R.id.help);
		HelpActivity help = next(main, HelpActivity.class);
		// The WebView loads the help page on a fixed host; only MyHttpConnection.get applies the
		// moneyshake.host rewrite, so this URL is not changed.
		assertEquals("http://203.0.113.10:9696/MoneyShake/Jsp/help_levelhelp.jsp",
				shadowOf((WebView) help.findViewById(R.id.content)).getLastLoadedUrl());
	}
}
