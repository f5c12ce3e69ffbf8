/*
 * Last step of sign-up or password reset after the phone is verified: the phone comes from the
 * launching intent and the mode from the static isResetPassword flag. On confirm it sends the
 * password, plus nickname and inviter phone, in one GET on a worker thread behind the loading
 * layer. A success code stores token, username and user id in the "user" preferences and finishes
 * the screen, first opening GetBonusActivity as a new-user bonus after a sign-up; any other answer
 * shows the server's message in an alert.
 */
package com.torderia.moneyshake;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torderia.moneyshake.fragment.BonusFragment;
import com.torderia.utils.MyHttpConnection;
import com.torderia.utils.UrlLocal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

// 短信验证后的注册 / 重置密码页面
public class ResetProfileActivity extends BaseActivity {
	/**
	 * Set by whoever opens this screen; read once in onCreate, so changing it later does not
	 * affect a screen already created.
	 */
	public static boolean isResetPassword = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_profile);
		final String phone = getIntent().getStringExtra("phone");
		final boolean reset = isResetPassword;
		((TextView) findViewById(R.id.title)).setText(reset ? "重置密码" : "注册");
		if (reset) {
			findViewById(R.id.nicknameLayout).setVisibility(View.GONE);
			findViewById(R.id.inviteLayout).setVisibility(View.GONE);
		}
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		final EditText password = (EditText) findViewById(R.id.password);
		final EditText nickname = (EditText) findViewById(R.id.nickname);
		final EditText invitePhone = (EditText) findViewById(R.id.invite_phone);
		findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final String pwd = password.getText().toString();
				// Only the password is required; an empty nickname or inviter is sent as an empty
				// parameter.
				if (pwd.length() == 0) {
					makeToast("密码不得为空！");
					return;
				}
				final String name = nickname.getText().toString();
				final String invite = invitePhone.getText().toString();
				startLoading(new Thread(new Runnable() {
					@Override
					public void run() {
						String result = null;
						try {
							// Each typed value is URL-encoded so spaces and & survive, as in a
							// password like "pw 1&2". In reset mode the nickname and inviter
							// fields are hidden but their text is still sent, and
							// requestType=resetPassword is added.
							String url = UrlLocal.LOCAL_SIGN_UP + "userID=" + User.getUserID(ResetProfileActivity.this)
									+ "&username=" + URLEncoder.encode(phone, "UTF-8")
									+ "&pwd=" + URLEncoder.encode(pwd, "UTF-8")
									+ "&nickname=" + URLEncoder.encode(name, "UTF-8")
									+ "&invitePhone=" + URLEncoder.encode(invite, "UTF-8")
									+ (reset ? "&requestType=resetPassword" : "");
							// MyHttpConnection.get gives null on a non-200 status or an I/O error,
							// which ends in the 数据异常 toast below.
							url = UrlLocal.packageURL(url, ResetProfileActivity.this);
							result = MyHttpConnection.get(url, ResetProfileActivity.this);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// Hidden before the answer is checked, so every path after this leaves the
						// layer hidden.
						loadingOK();
						if (result == null) {
							makeToast("数据异常！");
							return;
						}
						try {
							JSONObject jResult = new JSONObject(result);
							// Success needs a body object whose code equals the success code; a
							// missing body goes to the alert branch, while a missing token, userID
							// or code throws and ends in the 数据异常 toast.
							if (jResult.has(UrlLocal.KEY_MESSAGE_BODY) && UrlLocal.KEY_MESSAGE_SUCCESS_CODE.equals(
									jResult.getJSONObject(UrlLocal.KEY_MESSAGE_BODY).getString(UrlLocal.KEY_MESSAGE_CODE))) {
								SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
								editor.putString("token", jResult.getString("token"));
								editor.putString("username", phone);
								editor.putString("user_id", jResult.getString("userID"));
								// commit writes synchronously, so the stored token and id are in
								// place before the screen finishes.
								editor.commit();
								makeToast(jResult.getString(UrlLocal.KEY_MESSAGE));
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// A reset only finishes; a sign-up also marks the bonus
										// screen as a new-user one before opening it.
										if (!reset) {
											BonusFragment.isNewUser = true;
											startActivity(new Intent(ResetProfileActivity.this, GetBonusActivity.class));
										}
										finish();
									}
								});
							} else {
								makeAlert("提示", jResult.getString(UrlLocal.KEY_MESSAGE), null, null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							makeToast("数据异常！");
						}
					}
				}), (LinearLayout) findViewById(R.id.fullscreen_loading_indicator));
			}
		});
	}
}
