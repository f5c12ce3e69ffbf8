/*
 * Checks the com.torderia.utils helpers and ShakeListener under Robolectric: time formatting,
 * random bounds, carrier names from the IMSI, URL parameters, the sound pool, WeChat share
 * requests, shake detection and HTTP GET. Device state is set through Robolectric shadows for
 * telephony, sensors and the sound pool. Private fields are read with ReflectionHelpers. Capture
 * implements IWXAPI and keeps the last request sent, so that WXTools output can be read field by
 * field.
 */
package com.torderia.moneyshake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.telephony.TelephonyManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.torderia.utils.MyDateManager;
import com.torderia.utils.MyHttpConnection;
import com.torderia.utils.MyPhoneInfo;
import com.torderia.utils.MyRandom;
import com.torderia.utils.SoundManager;
import com.torderia.utils.UrlLocal;
import com.torderia.utils.WXTools;

import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest extends AppTestBase {
	/**
	 * The Robolectric application, used as the Context for each helper.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void dateManager() {
		assertEquals("0时 0分 0秒", MyDateManager.secondToTime(0));
		// 3725 s = 1 h (3600) + 2 min (120) + 5 s.
		assertEquals("1时 2分 5秒", MyDateManager.secondToTime(3725));
		// Hours do not wrap at 24: 93659 s = 26 h (93600) + 59 s.
		assertEquals("26时 0分 59秒", MyDateManager.secondToTime(93659));
		long now = Long.parseLong(MyDateManager.getTimeStamp());
		long todayStart = Long.parseLong(MyDateManager.getTodayStart());
		// Both stamps parse as seconds, so the day's start lies less than 24 * 3600 before now.
		assertTrue(todayStart <= now && now - todayStart < 24 * 3600);

		// 下午三点写作15时
		TimeZone zone = TimeZone.getDefault();
		try {
			// The current UTC hour of the day: milliseconds since the epoch / 3600000, mod 24.
			long hour = new Date().getTime() / 3600000 % 24;
			// An offset of (15 - hour) hours puts local time at 15 o'clock; at 06 UTC, for
			// example, the offset is +9 h.
			TimeZone.setDefault(new SimpleTimeZone((int) (15 - hour) * 3600000, "afternoon"));
			// The two characters at index 11 and 12 of the time string are the hour, which must
			// read 15 and not 03.
			assertEquals("15", MyDateManager.getNowTime().substring(11, 13));
		} finally {
			// The default zone is restored even when the assert fails, so later tests see the real
			// zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void randomStaysInBounds() throws Exception {
		for (int i = 0; i < 20; i++) {
			// getNumber(n) returns a value from 1 to n, so n = 1 can only give 1.
			assertEquals(1, MyRandom.getNumber(1));
			int n = MyRandom.getNumber(3);
			assertTrue(n >= 1 && n <= 3);
			int m = MyRandom.getNumberBetween(5, 7);
			assertTrue(m >= 5 && m <= 7);
			Thread.sleep(1);
		}
		// Equal bounds leave a single possible value.
		assertEquals(4, MyRandom.getNumberBetween(4, 4));
	}

	@Test
	public void carrierFromImsi() {
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The carrier comes from the first five IMSI digits: 46000 and 46002 give one name, while
		// 46001 and 46003 give others. Another country code, or no id at all, gives N/A.
		String[][] cases = { { "460001234567890", "中国移动" }, { "460021234567890", "中国移动" }, { "460011234567890", "中国联通" },
				{ "460031234567890", "中国电信" }, { "310150123456789", "N/A" }, { null, "N/A" } };
		for (String[] c : cases) {
			shadowOf(telephony).setSubscriberId(c[0]);
			assertEquals(c[1], new MyPhoneInfo(app).getProvidersName());
		}
	}

	@Test
	public void packageUrlAppendsDeviceParameters() {
		// A URL ending in ? gets udid without a leading &; one that already has parameters gets
		// &udid.
		String bare = UrlLocal.packageURL("http://h/MoneyShake/SignIn?", app);
		assertTrue(bare, bare.startsWith("http://h/MoneyShake/SignIn?udid="));
		String joined = UrlLocal.packageURL("http://h/MoneyShake/BreakEgg?userID=7", app);
		assertTrue(joined, joined.startsWith("http://h/MoneyShake/BreakEgg?userID=7&udid="));
		assertTrue(joined, joined.contains("&platform=android&mac="));
		// The remaining parameters are fixed values from the build and platform.
		assertTrue(joined, joined.contains("&platformVersion=35&channel=official&versionName=1.0&versionCode=1"));
	}

	@Test
	public void soundManagerPlaysTheFourShakeSounds() throws Exception {
		String[] names = { "shake_sound_male", "shake_match", "shake_nomatch", "shake_energy" };
		AssetFileDescriptor[] src = new AssetFileDescriptor[names.length];
		for (int i = 0; i < names.length; i++) {
			// Each of the four sound assets must exist and be non-empty.
			src[i] = app.getAssets().openFd("sound/" + names[i] + ".mp3");
			assertTrue(src[i].getLength() > 0);
		}
		SoundManager sounds = new SoundManager();
		sounds.initSoundPool(src);
		// play takes the ids 1 to 4, one call for each loaded sound.
		for (int i = 1; i <= names.length; i++) {
			sounds.play(i);
		}
		// sp is the SoundManager's private SoundPool, and its shadow lists every play call.
		List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf((SoundPool) ReflectionHelpers.getField(sounds, "sp")), "playedSounds");
		assertEquals(names.length, played.size());
		for (ShadowSoundPool.Playback playback : played) {
			// Every sound plays at the normal rate of 1.
			assertEquals(1f, playback.rate, 0f);
		}
	}

	/** Keeps what WXTools hands to WeChat. */
	static class Capture implements IWXAPI {
		/**
		 * The last request given to sendReq; each send overwrites it.
		 */
		SendMessageToWX.Req request;

		public boolean registerApp(String appId) {
			return true;
		}

		public boolean handleIntent(android.content.Intent intent, IWXAPIEventHandler handler) {
			return true;
		}

		public boolean sendReq(BaseReq request) {
			// Any request that is not a SendMessageToWX.Req fails this cast with
			// ClassCastException.
			this.request = (SendMessageToWX.Req) request;
			return true;
		}
	}

	@Test
	public void wxToolsBuildShareRequests() {
		Capture wx = new Capture();
		// The boolean picks the scene: true gives the timeline and false the chat session, as the
		// scene asserts show.
		WXTools.shareText(wx, app, R.drawable.ic_launcher, "正文", "标题", "描述", true, "t1");
		assertEquals("t1", wx.request.transaction);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, wx.request.scene);
		assertEquals("正文", ((WXTextObject) wx.request.message.mediaObject).text);
		assertEquals("标题", wx.request.message.title);
		assertEquals("描述", wx.request.message.description);
		assertTrue(wx.request.message.thumbData.length > 0);

		byte[] pixels = { 1, 2, 3 };
		WXTools.shareImage(wx, app, R.drawable.ic_launcher, pixels, "图片标题", "图片描述", false, "t2");
		assertEquals(SendMessageToWX.Req.WXSceneSession, wx.request.scene);
		// assertSame shows that the image bytes are handed over by reference, not copied.
		assertSame(pixels, ((WXImageObject) wx.request.message.mediaObject).imageData);
		assertEquals("图片标题", wx.request.message.title);

		WXTools.shareWeb(wx, app, R.drawable.ic_launcher, "http://example.com/a", "网页", "网页描述", true, "t3");
		assertEquals("http://example.com/a", ((WXWebpageObject) wx.request.message.mediaObject).webpageUrl);
		assertEquals("网页", wx.request.message.title);
		assertEquals("t3", wx.request.transaction);
	}

	@Test
	public void shakeListenerFiresOnShakeOnly() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		final int[] shakes = { 0 };
		ShakeListener listener = new ShakeListener(app);
		listener.setOnShakeListener(() -> shakes[0]++);
		listener.start();
		// Small tilts near gravity must not count as a shake; the 80 ms pauses put each reading
		// past the 70 ms interval.
		float[][] tilt = { { 0, 0, 9.8f }, { 0.5f, 0, 9.7f }, { 1, 0.2f, 9.6f } };
		for (float[] values : tilt) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build());
			Thread.sleep(80);
		}
		assertEquals(0, shakes[0]);
		// A large jump on all three axes fires exactly one shake.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 30, 30, 30 }).build());
		assertEquals(1, shakes[0]);
		// 间隔不足70毫秒的读数不计
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { -30, -30, -30 }).build());
		// This reading arrives within 70 ms of the last one, so it is ignored despite the even
		// larger change.
		assertEquals(1, shakes[0]);
		listener.stop();
		// stop unregisters the listener from the sensor manager.
		assertFalse(shadowOf(sensors).hasListener(listener));
	}

	@Test
	public void httpConnectionFollowsHostSetting() throws Exception {
		String answer = MyHttpConnection.get("http://203.0.113.1:9696/MoneyShake/SignIn?requestType=moneyBonusInfo", null);
		// The moneyBonusInfo answer carries periodWeek; an unknown path gives null, and so does
		// the same request made inside unreachable.
		assertTrue(answer, answer.contains("\"periodWeek\""));
		assertNull(MyHttpConnection.get("http://203.0.113.1:9696/MoneyShake/Unknown?", null));
		unreachable(() -> assertNull(MyHttpConnection.get("http://203.0.113.1:9696/MoneyShake/SignIn?", null)));
	}
}
