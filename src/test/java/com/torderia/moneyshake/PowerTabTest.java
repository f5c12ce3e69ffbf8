/*
 * Drives the energy tab of MainActivity against a backend account. Each test switches tabs, clicks
 * buttons and checks both the toast text and the account field the backend changed. Repeats and
 * refusals are told apart by waiting for a toast that differs from the one before. WeChat share
 * results are fed in by building a WXEntryActivity and calling onResp directly through respond.
 * The static WXEntryActivity.transID decides which transaction earns a reward.
 */
package com.torderia.moneyshake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.torderia.moneyshake.wxapi.WXEntryActivity;
import com.torderia.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PowerTabTest extends AppTestBase {

	@Test
	public void dailyTaskClaimedOnceWhenReached() throws Exception {
		BackendServer.Account account = returningUser();
		// 5200 is past the 5000 goal, yet the progress bar is expected to stop at 5000, so the bar
		// is capped at the goal.
		account.task5000Energy = 5200;
		MainActivity activity = startMain();
		tab(activity, R.id.power, R.id.energy_process);
		assertEquals(5000, ((ProgressBar) activity.findViewById(R.id.energy_process)).getProgress());
		assertEquals("恭喜您，可以马上领取今日的奖励", text(activity, R.id.energy10000_desc));

		click(activity, R.id.btn_energy10000);
		// The claimed text is kept so that the second waitToast waits for the refusal and not for
		// this same toast.
		String claimed = waitToast();
		assertEquals("完成每日5000能量任务，获得红包1.00元", claimed);
		// Money is counted in hundredths of a yuan: the 1.00 yuan reward is 100.
		assertEquals(100, account.leftMoney);
		click(activity, R.id.btn_energy10000);
		assertEquals("今天已领取过该奖励，明天再来吧！", waitToast(claimed));
	}

	@Test
	public void dailyTaskRefusedBelow5000() throws Exception {
		// A new account has no task energy, so the whole 5000 is still missing.
		MainActivity activity = startMain();
		tab(activity, R.id.power, R.id.energy_process);
		assertEquals("再积攒5000能量即可领取奖励", text(activity, R.id.energy10000_desc));
		// 请求未返回时已切换到首页
		holdRequest(() -> click(activity, R.id.btn_energy10000), () -> tab(activity, R.id.main, R.id.left_money), null);
		assertEquals("今日任务能量不足5000，还差5000能量", waitToast());
		// The refusal must credit nothing, even though the screen changed before the answer.
		assertEquals(0, account(activity).leftMoney);
	}

	@Test
	public void newTaskScreenRewards() throws Exception {
		MainActivity main = startMain();
		BackendServer.Account account = account(main);
		tab(main, R.id.power, R.id.new_task);
		click(main, R.id.new_task);
		// The task list opens in HelpActivity; the guide page below is another HelpActivity
		// started from it.
		HelpActivity tasks = next(main, HelpActivity.class);

		click(tasks, R.id.double2);
		String first = waitToast();
		assertEquals("完成首个任务，获得能量1000", first);
		click(tasks, R.id.power_icon_btn);
		String icon = waitToast(first);
		assertEquals("累计任务能量不足10000，还没有能量图标", icon);
		// Exactly 10000 meets the threshold named in the refusal toast, so the next click pays
		// out.
		account.totalTaskEnergy = 10000;
		click(tasks, R.id.power_icon_btn);
		assertEquals("积累能量图标，获得能量2000", waitToast(icon));
		// 3000 = 1000 for the first task + 2000 for the icon.
		assertEquals(3000, account.leftEnergy);

		click(tasks, R.id.info);
		HelpActivity guide = next(tasks, HelpActivity.class);
		assertTrue(shadowOf((WebView) guide.findViewById(R.id.content)).getLastLoadedUrl().startsWith("http://mp.weixin.qq.com/"));
		// The guide shows a web page, and its right-hand button claims the reading reward.
		assertEquals(View.VISIBLE, guide.findViewById(R.id.right).getVisibility());
		// Whatever toast came last is captured so that waitToast waits for a new one.
		String before = ShadowToast.getTextOfLatestToast();
		click(guide, R.id.right);
		assertEquals("阅读赚红包攻略，获得能量300", waitToast(before));
		assertEquals(3300, account.leftEnergy);
		// 3300 adds the 300 reading reward; three energy records were written, one per reward.
		assertEquals(3, account.energies.size());
	}

	@Test
	public void timelineShareRewards() throws Exception {
		MainActivity main = startMain();
		BackendServer.Account account = account(main);
		tab(main, R.id.power, R.id.share_wx);
		click(main, R.id.share_wx);
		WXEntryActivity entry = next(main, WXEntryActivity.class);
		// The entry activity finishes at once; the reward arrives later as a toast.
		assertTrue(entry.isFinishing());
		assertEquals("分享到朋友圈，获得能量500", waitToast());
		assertEquals(500, account.leftEnergy);

		// 登录数据未取得时分享
		MainActivity.signInResult = null;
		// With no sign-in result, the share cannot read the user data and shows an error in place
		// of a reward.
		click(main, R.id.share_wx);
		assertEquals("解析异常，请退出后重试！", waitToast("分享到朋友圈，获得能量500"));

	}

	@Test
	public void noShareRewardForOtherTransactionOrCancel() throws Exception {
		MainActivity main = startMain();
		// Only errCode 0 with a transaction equal to transID rewards: 1001 does not match, -2 is a
		// cancel, and a null transID matches nothing.
		WXEntryActivity.transID = "1000";
		respond("1001", 0);
		respond("1000", -2);
		WXEntryActivity.transID = null;
		respond("1000", 0);
		// The sleep and idle give any background reward request time to post a toast before the
		// test checks that none appeared.
		Thread.sleep(300);
		idleFor(0);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(0, account(main).leftEnergy);
	}

	static void respond(String transaction, int errCode) {
		// setup runs the activity through its lifecycle before onResp is called on it.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		BaseResp response = new BaseResp();
		response.transaction = transaction;
		response.errCode = errCode;
		entry.onResp(response);
	}
}
