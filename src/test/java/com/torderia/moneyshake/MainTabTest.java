/*
 * Robolectric tests for MainActivity and its first tab: data stored after sign-in, tab switching,
 * countdowns, the energy level labels and shaking for a prize. Shake tests add an accelerometer to
 * the shadow sensor manager before setup and then feed two readings through it. Private fragment
 * fields are read by reflection to learn when the fragment is ready and when its shake listener is
 * registered again.
 */
package com.torderia.moneyshake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.RadioGroup;

import com.torderia.moneyshake.fragment.MainFragment;
import com.torderia.server.BackendServer;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MainTabTest extends AppTestBase {

	@Test
	public void signInStoresUserAndShowsMainTab() throws Exception {
		// A returning account with very large totals becomes yesterday's leader in both rankings;
		// the prefs are then cleared so this run starts as a new device.
		BackendServer.Account leader = returningUser();
		leader.totalMoney = 90000000;
		leader.totalTaskEnergy = 90000000;
		prefs().edit().clear().commit();
		MainActivity activity = startMain();
		String userID = User.getUserID(activity);
		assertNotNull(server.user(userID));
		assertEquals(R.id.main, ((RadioGroup) activity.findViewById(R.id.rg_tab)).getCheckedRadioButtonId());
		assertEquals("0.0", text(activity, R.id.left_money));
		assertEquals("今日红包：0.0 累计红包：0.0", text(activity, R.id.total_money));
		assertEquals("能量池：0 摇红包概率：极低", text(activity, R.id.energy5));
		// 昨日排行榜存入偏好设置
		assertEquals(leader.id + "#90000000", prefs().getString("money1", null));
		assertEquals(leader.id + "#90000000", prefs().getString("energy1", null));
		assertNotNull(prefs().getString("time", null));
	}

	@Test
	public void tabsSwitchFragments() throws Exception {
		MainActivity activity = startMain();
		tab(activity, R.id.power, R.id.btn_energy10000);
		tab(activity, R.id.shop, R.id.comment_text);
		tab(activity, R.id.personal, R.id.login_layout);
		tab(activity, R.id.main, R.id.left_money);
		assertEquals(null, activity.findViewById(R.id.login_layout));
	}

	@Test
	public void countdownsTickEachSecond() throws Exception {
		MainActivity activity = startMain();
		int bonusLeft = MainActivity.signInResult.getJSONObject("moneyBonus").getInt("leftTime");
		// Two one-second steps of the main looper must give two different texts.
		idleFor(1000);
		String first = text(activity, R.id.moneyBonusLeftTime);
		idleFor(1000);
		String second = text(activity, R.id.moneyBonusLeftTime);
		assertFalse(first.equals(second));
		assertTrue(first, first.endsWith(com.torderia.utils.MyDateManager.secondToTime(bonusLeft)));
		// 摇奖时间已到且能量不足时
		assertEquals("马上摇取红包！", text(activity, R.id.shake_left_time));
		// 倒计时结束后
		MainFragment.moneybonusLeftTime = 1;
		idleFor(2000);
		assertEquals("马上开抢！", text(activity, R.id.moneyBonusLeftTime));
	}

	@Test
	public void energyLevelThresholds() throws Exception {
		MainActivity activity = startMain();
		MainFragment fragment = (MainFragment) activity.getFragmentManager().findFragmentById(R.id.content);
		// Pairs of energy value and expected label; the edges checked are 0/1, 2000/2001, 4001,
		// 6001 and 8000/8001.
		String[][] levels = { { "0", "极低" }, { "1", "低" }, { "2000", "低" }, { "2001", "中等" }, { "4001", "高" },
				{ "6001", "极高" }, { "8000", "极高" }, { "8001", "必中" } };
		for (String[] level : levels) {
			fragment.setEnergy5(level[0]);
			assertEquals("能量池：" + level[0] + " 摇红包概率：" + level[1], text(activity, R.id.energy5));
		}
	}

	static SensorManager sensors;
	static Sensor accelerometer;

	/** MainActivity with an accelerometer, signed in, once 首页 has loaded its sounds. */
	static MainActivity shakeable() throws Exception {
		MainActivity.signInResult = null;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		// The sensor is added before setup so it already exists when the fragment starts
		// listening.
		sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		final MainActivity activity = controller.setup().get();
		waitFor(() -> MainActivity.signInResult != null && activity.findViewById(R.id.left_money) != null);
		final Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.content);
		// Polls by reflection until the fragment's sm field holds a non-null sp.
		waitFor(() -> field(field(fragment, "sm"), "sp") != null);
		// 能量池高于8000时必中红包
		account(activity).energy5 = 9000;
		return activity;
	}

	@Test
	public void shakeGivesPrizeThenWaits() throws Exception {
		final MainActivity activity = shakeable();
		final Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.content);

		// Two readings 100 ms apart whose change gives about 4699 against the 3000 threshold.
		shake(sensors, accelerometer);
		idleFor(2000);
		String prize = waitToast();
		assertTrue(prize, prize.startsWith("恭喜您摇到红包"));
		long leftMoney = account(activity).leftMoney;
		waitFor(() -> text(activity, R.id.left_money).equals(String.valueOf((float) leftMoney / 100)));
		// The listener must be registered again after the prize before a second shake can be read.
		waitFor(() -> shadowOf(sensors).hasListener((android.hardware.SensorEventListener) field(fragment, "mShakeListener")));

		// 距离下次摇奖还有时间，能量也不足：不请求服务器
		shake(sensors, accelerometer);
		idleFor(2000);
		assertEquals("还未到摇奖时间！赶紧去攒摇摇能量，马上开摇！", waitToast(prize));
		// No request was made, so the balance is unchanged.
		assertEquals(leftMoney, account(activity).leftMoney);
	}

	@Test
	public void shakeEndsLoadingOnBadAnswerAndAnswersAfterLeaving() throws Exception {
		final MainActivity activity = shakeable();
		final Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.content);
		// The shake's request is held and answered with "{}", which the app cannot parse.
		holdRequest(() -> {
			shake(sensors, accelerometer);
			idleFor(2000);
		}, () -> {
		}, "{}");
		assertEquals("解析异常", waitToast());
		// The loading layer is hidden even after the unparsable answer.
		assertEquals(View.GONE, activity.findViewById(R.id.fullscreen_loading_indicator).getVisibility());

		// 摇到后马上切换到能量页：仍然摇奖并提示
		waitFor(() -> shadowOf(sensors).hasListener((android.hardware.SensorEventListener) field(fragment, "mShakeListener")));
		shake(sensors, accelerometer);
		// The tab changes right after the shake; the prize toast must still appear.
		tab(activity, R.id.power, R.id.energy_process);
		idleFor(2000);
		String prize = waitToast("解析异常");
		assertTrue(prize, prize.startsWith("恭喜您摇到红包"));
	}

	static void shake(SensorManager sensors, Sensor accelerometer) throws InterruptedException {
		ShadowSensorManager shadow = shadowOf(sensors);
		// Each sleep keeps a reading more than 70 ms after the last, so ShakeListener does not
		// drop it.
		Thread.sleep(100);
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.8f }).build());
		Thread.sleep(100);
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 30, 30, 30 }).build());
	}

	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
