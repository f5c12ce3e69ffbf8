/*
 * Exercises the shop tab: the cached leaderboard, the rules text with its store link and friend
 * share, and the withdrawal screen GetBonusActivity. Leaderboard entries sit in shared preferences
 * as name#amount strings beside a same-day time stamp. The tab renders them for whichever radio
 * button is chosen. The withdrawal tests check the alerts for a missing login or empty fields.
 * They then check that a submitted request empties the balance and stores the account and remarks,
 * even if the screen is gone before the answer.
 */
package com.torderia.moneyshake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torderia.moneyshake.fragment.BonusFragment;
import com.torderia.moneyshake.wxapi.WXEntryActivity;
import com.torderia.server.BackendServer;
import com.torderia.utils.MyDateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopTabTest extends AppTestBase {
	/**
	 * View ids of the five leaderboard rows, from the top place down.
	 */
	static final int[] RANKS = { R.id.first, R.id.second, R.id.third, R.id.forth, R.id.fifth };

	@Test
	public void leaderboardSwitchKeepsPlaceholders() throws Exception {
		// 今日已更新过的排行榜：两名红包、一名能量
		prefs().edit().putString("time", MyDateManager.getTimeStamp()).putString("money1", "abc#1234")
				.putString("money2", "def#5").putString("energy1", "ghi#30000").commit();
		MainActivity activity = startMain();
		tab(activity, R.id.shop, R.id.first);
		// Amounts are hundredths of a yuan: 1234 shows as 12.34 and 5 as 0.05.
		assertEquals("abc摇到红包12.34元", text(activity, R.id.first));
		assertEquals("def摇到红包0.05元", text(activity, R.id.second));
		// A place with no stored entry shows 未上榜.
		assertEquals("未上榜", text(activity, R.id.third));

		// The energy board has one entry, so rows two to five must be reset.
		click(activity, R.id.rb_energy);
		assertEquals("ghi获得30000能量", text(activity, R.id.first));
		for (int i = 1; i < RANKS.length; i++) {
			assertEquals("未上榜", text(activity, RANKS[i]));
		}
		click(activity, R.id.rb_money);
		// Switching back rebuilds the money rows and still leaves the empty places reset.
		assertEquals("def摇到红包0.05元", text(activity, R.id.second));
		assertEquals("未上榜", text(activity, R.id.fifth));
	}

	@Test
	public void rulesStoreLinkAndFriendShare() throws Exception {
		MainActivity activity = startMain();
		tab(activity, R.id.shop, R.id.comment_text);
		// The rules text embeds this user's id on a line of its own.
		assertTrue(text(activity, R.id.comment_text).contains("您的专属识别码：" + User.getUserID(activity) + "\n"));

		click(activity, R.id.new_user);
		// The store link opens as a VIEW intent on a market URI for this package.
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.torderia.moneyshake", store.getDataString());

		// 分享给好友不领奖励
		WXEntryActivity.transID = "earlier";
		// Sharing to friends clears transID, so no later WeChat response can match a reward.
		click(activity, R.id.share_to_friends);
		assertNull(WXEntryActivity.transID);
		WXEntryActivity entry = next(activity, WXEntryActivity.class);
		assertTrue(entry.isFinishing());
		Thread.sleep(300);
		idleFor(0);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(0, account(activity).leftEnergy);

		// 没有应用商店时提示，不退出
		shadowOf(activity.getApplication()).checkActivities(true);
		click(activity, R.id.new_user);
		assertEquals("未找到应用商店！", waitToast());
	}

	@Test
	public void withdrawNeedsLoginAndFields() throws Exception {
		MainActivity activity = startMain();
		tab(activity, R.id.shop, R.id.get_bonus);
		// Opening the withdrawal screen clears isNewUser.
		BonusFragment.isNewUser = true;
		click(activity, R.id.get_bonus);
		GetBonusActivity screen = next(activity, GetBonusActivity.class);
		assertFalse(BonusFragment.isNewUser);
		click(screen, R.id.getbonus);
		assertEquals("您尚未登录，登录后方可提现！", waitAlert());
	}

	@Test
	public void withdrawSendsBalance() throws Exception {
		BackendServer.Account account = loggedInUser("13900000011");
		account.leftMoney = 250;
		MainActivity activity = startMain();
		tab(activity, R.id.shop, R.id.get_bonus);
		click(activity, R.id.get_bonus);
		// The screen is built by hand from the started intent so that the test holds its
		// controller and can destroy it while the request is still pending.
		ActivityController<GetBonusActivity> controller = Robolectric.buildActivity(GetBonusActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		GetBonusActivity screen = controller.get();
		click(screen, R.id.getbonus);
		// Empty account and remarks fields are refused before any request is sent.
		assertEquals("账户名和备注姓名不得为空", waitAlert());

		((android.widget.EditText) screen.findViewById(R.id.account)).setText("alipay@example.com");
		((android.widget.EditText) screen.findViewById(R.id.remarks)).setText("张三");
		// 提现请求未返回时已离开页面
		holdRequest(() -> click(screen, R.id.getbonus), () -> {
			// The screen is finished and fully torn down before the answer; the result toast must
			// still appear.
			screen.finish();
			controller.pause().stop().destroy();
		}, null);
		assertEquals("提现申请已提交：2.50元，正在处理中", waitToast());
		// The whole balance of 250 is withdrawn, which leaves 0.
		assertEquals(0, account.leftMoney);
		assertEquals("alipay@example.com", account.withdrawals.get(0).get("account"));
		assertEquals("张三", account.withdrawals.get(0).get("remarks"));
	}
}
