/*
 * Robolectric tests for the personal tab and what it opens: login, sign-up through the phone
 * verification dialog and ResetProfileActivity, the new-user withdrawal, password reset, the
 * notice and energy stats, and BaseActivity.makeAlert. Accounts are prepared on the shared test
 * backend by direct requests, and the "user" preferences are cleared or edited to set what the app
 * knows about the device. Results are checked on screen and in the backend account objects.
 */
package com.torderia.moneyshake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torderia.moneyshake.fragment.BonusFragment;
import com.torderia.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalTabTest extends AppTestBase {

	static MainActivity personalTab() throws Exception {
		MainActivity activity = startMain();
		tab(activity, R.id.personal, R.id.login_layout);
		return activity;
	}

	static void login(MainActivity activity, String username, String password) {
		((EditText) activity.findViewById(R.id.user_name)).setText(username);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		click(activity, R.id.login);
	}

	@Test
	public void loginChecksFieldsAndPassword() throws Exception {
		// The stored password is "right &1", sent URL-encoded, so login must encode the space and
		// the & to match.
		request("UserSignUp?userID=" + returningUser().id + "&username=13900000021&pwd=right%20%261");
		// Cleared prefs make the app start on a device with no stored user.
		prefs().edit().clear().commit();
		MainActivity activity = personalTab();
		login(activity, "13900000021", "");
		// The empty-field check runs before any request, so the toast is read at once without
		// waiting.
		assertEquals("用户名或密码不得为空！", ShadowToast.getTextOfLatestToast());

		login(activity, "13900000021", "wrong");
		assertEquals("用户名或密码错误！", waitAlert());
		// Dismissed so the next waitAlert finds only the new dialog showing.
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout).getVisibility());

		login(activity, "13900000021", "right &1");
		assertEquals("登录成功", waitAlert());
		click(ShadowDialog.getLatestDialog(), R.id.dialog_button_ok);
		assertEquals(View.GONE, activity.findViewById(R.id.login_layout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.personal_layout).getVisibility());
		assertEquals("13900000021", text(activity, R.id.phone));
		BackendServer.Account account = account(activity);
		assertEquals("13900000021", account.username);
		assertEquals(account.token, User.getToken(activity));

		// 登录请求未返回时已切换到首页
		prefs().edit().remove("token").commit();
		MainActivity again = personalTab();
		// The held request is answered with the backend's own reply, fetched only after the tab
		// switch has run.
		holdRequest(() -> login(again, "13900000021", "right &1"), () -> tab(again, R.id.main, R.id.left_money), null);
		assertEquals("登录成功", waitAlert());
		click(ShadowDialog.getLatestDialog(), R.id.dialog_button_ok);
		assertEquals(account.token, User.getToken(again));
	}

	static void click(android.app.Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	/** The SMS stand-in's page: types the phone number and confirms. */
	static void verifyPhone(String phone) {
		// The verification step is an AlertDialog whose custom view is the phone field.
		AlertDialog page = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(page).getView()).setText(phone);
		page.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the tasks the positive button posted, so next finds the started
		// ResetProfileActivity.
		idleFor(0);
	}

	@Test
	public void signUpThenNewUserBonus() throws Exception {
		MainActivity activity = personalTab();
		BackendServer.Account account = account(activity);
		click(activity, R.id.signup);
		verifyPhone("13900000022");
		ResetProfileActivity profile = next(activity, ResetProfileActivity.class);
		assertEquals("注册", text(profile, R.id.title));
		click(profile, R.id.confirm);
		// The empty-password toast is made before any request, so no wait is needed.
		assertEquals("密码不得为空！", ShadowToast.getTextOfLatestToast());

		((EditText) profile.findViewById(R.id.nickname)).setText("小明");
		((EditText) profile.findViewById(R.id.password)).setText("pw 1&2");
		click(profile, R.id.confirm);
		// finish runs in a UI task posted by the worker, so isFinishing is polled.
		waitFor(() -> profile.isFinishing());
		assertEquals("13900000022", account.username);
		// The raw values arrive on the backend, so the URL encoding has round-tripped.
		assertEquals("pw 1&2", account.password);
		assertEquals("小明", account.nickname);
		assertEquals(account.token, User.getToken(profile));
		assertEquals("13900000022", User.getUserName(profile));

		// 注册后打开新手提现
		assertTrue(BonusFragment.isNewUser);
		GetBonusActivity bonus = next(profile, GetBonusActivity.class);
		((EditText) bonus.findViewById(R.id.account)).setText("13900000022");
		((EditText) bonus.findViewById(R.id.remarks)).setText("小明");
		click(bonus, R.id.getbonus);
		// waitToast skips the earlier 注册成功 toast; the new-user withdrawal is 1.00元.
		assertEquals("提现申请已提交：1.00元，正在处理中", waitToast("注册成功"));
		assertEquals("newUser", account.withdrawals.get(0).get("type"));
	}

	@Test
	public void forgottenPasswordResets() throws Exception {
		BackendServer.Account owner = returningUser();
		request("UserSignUp?userID=" + owner.id + "&username=13900000023&pwd=old");
		prefs().edit().clear().commit();
		MainActivity activity = personalTab();

		click(activity, R.id.forgot);
		// An unregistered phone: the backend's refusal shows in an alert and the screen stays
		// open.
		verifyPhone("13900000099");
		ResetProfileActivity unknown = next(activity, ResetProfileActivity.class);
		((EditText) unknown.findViewById(R.id.password)).setText("new");
		click(unknown, R.id.confirm);
		assertEquals("该手机号尚未注册！", waitAlert());
		assertFalse(unknown.isFinishing());

		click(activity, R.id.forgot);
		verifyPhone("13900000023");
		ResetProfileActivity reset = next(activity, ResetProfileActivity.class);
		assertEquals("重置密码", text(reset, R.id.title));
		assertEquals(View.GONE, reset.findViewById(R.id.nicknameLayout).getVisibility());
		assertEquals(View.GONE, reset.findViewById(R.id.inviteLayout).getVisibility());
		((EditText) reset.findViewById(R.id.password)).setText("new");
		click(reset, R.id.confirm);
		waitFor(() -> reset.isFinishing());
		assertEquals("new", owner.password);
		// A reset keeps the same user id and opens no bonus screen.
		assertEquals(owner.id, User.getUserID(reset));
		assertEquals(null, shadowOf(reset).getNextStartedActivity());
	}

	@Test
	public void statsShowNoticesAndEnergy() throws Exception {
		BackendServer.Account account = returningUser();
		account.totalTaskEnergy = 25000;
		// One notice with status "0" and one with "1", so exactly one counts as unread and is
		// shown in red.
		account.notices.add(new java.util.HashMap<String, Object>(java.util.Map.of("id", 1, "status", "0")));
		account.notices.add(new java.util.HashMap<String, Object>(java.util.Map.of("id", 2, "status", "1")));
		MainActivity activity = personalTab();
		TextView notice = (TextView) activity.findViewById(R.id.notice_text);
		assertEquals("未读通知：1条", notice.getText().toString());
		assertEquals(Color.RED, notice.getCurrentTextColor());
		assertEquals("已积累能量图标：2", text(activity, R.id.power_icon));
		assertEquals("已积攒任务能量：25000", text(activity, R.id.totalEnergy));

		// With cleared prefs the app runs as a new user with no unread notice, shown as plain
		// black text.
		prefs().edit().clear().commit();
		MainActivity fresh = personalTab();
		notice = (TextView) fresh.findViewById(R.id.notice_text);
		assertEquals("通知中心", notice.getText().toString());
		assertEquals(Color.BLACK, notice.getCurrentTextColor());
	}

	@Test
	public void myDialogShowsAlertAndCallsListeners() throws Exception {
		MainActivity activity = startMain();
		final int[] pressed = { 0 };
		// Only an ok listener is given; it records which button value it receives.
		activity.makeAlert("提示", "内容", (dialog, which) -> pressed[0] = which, null);
		assertEquals("内容", waitAlert());
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("提示", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		// The ok button dismisses the dialog and then passes BUTTON_POSITIVE.
		click(dialog, R.id.dialog_button_ok);
		assertFalse(dialog.isShowing());
		assertEquals(DialogInterface.BUTTON_POSITIVE, pressed[0]);

		// Null ok listener and a cancel one: the cancel button must give BUTTON_NEGATIVE.
		activity.makeAlert("提示", "再次", null, (d, which) -> pressed[0] = which);
		assertEquals("再次", waitAlert());
		click(ShadowDialog.getLatestDialog(), R.id.dialog_button_cancel);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(DialogInterface.BUTTON_NEGATIVE, pressed[0]);
	}
}
