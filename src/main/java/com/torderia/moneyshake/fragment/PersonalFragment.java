/*
 * Shows the personal-center tab, switching between a login form and a logged-in panel depending on
 * whether a stored token exists. Login sends an HTTP GET on a worker thread handed to
 * MainActivity.startLoading. On a success code it saves the token, username and user ID into the
 * "user" SharedPreferences and then reveals the personal panel. Sign-up and forgot-password both
 * open the SMS RegisterPage and, when it completes, start ResetProfileActivity with the phone
 * number, choosing the mode through the static isResetPassword flag. Other rows open record and
 * help screens, and the notice and energy labels are filled from the static
 * MainActivity.signInResult.
 */
package com.torderia.moneyshake.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.gui.RegisterPage;

import com.torderia.moneyshake.HelpActivity;
import com.torderia.moneyshake.LuckyBonusAllOrdersActivity;
import com.torderia.moneyshake.MainActivity;
import com.torderia.moneyshake.R;
import com.torderia.moneyshake.ResetProfileActivity;
import com.torderia.moneyshake.User;
import com.torderia.utils.MyHttpConnection;
import com.torderia.utils.UrlLocal;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFragment extends BaseFragment {
	/**
	 * Root view kept from onCreateView; setUserVisibleHint looks up its children, so it must be
	 * assigned before that method runs with true.
	 */
	View mainView;
	Button btnLogin;
	Button btnSignUp;

	EditText etUsername;
	EditText etPassword;
	private boolean status = true;

	EditText etInvitePhone;
	EditText etNickname;

	@Override
	public String initContent() {
		return "这是个人中心";
	}

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		final View v = inflater.inflate(R.layout.fragment_personal, container, false);
		mainView = v;
		// Only a null token counts as logged out here, so an empty token still shows the personal
		// panel with the stored username.
		if(User.getToken(getActivity()) != null) {
			v.findViewById(R.id.personal_layout).setVisibility(View.VISIBLE);
			v.findViewById(R.id.login_layout).setVisibility(View.GONE);
			((TextView) v.findViewById(R.id.phone)).setText(User.getUserName(getActivity()));
		} else {
			v.findViewById(R.id.personal_layout).setVisibility(View.GONE);
			v.findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
		}

		btnLogin = (Button) v.findViewById(R.id.login);
		btnSignUp = (Button) v.findViewById(R.id.signup);
		etUsername = (EditText) v.findViewById(R.id.user_name);
		etPassword = (EditText) v.findViewById(R.id.password);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String username = etUsername.getText().toString();
				final String password = etPassword.getText().toString();
				final MainActivity activity = (MainActivity) getActivity();
				// Both fields must be non-empty; otherwise a toast is shown and no request or
				// loading indicator is started.
				if (username != null && username.length() > 0 && password != null && password.length() > 0) {
					activity.startLoading(new Thread(new Runnable() {
						@Override
						public void run() {
							// Prepares a Looper on this worker thread so that Android calls
							// needing one on the calling thread can be made from here.
							Looper.prepare();
							// Username and password are URL-encoded so characters such as '&' or
							// spaces cannot break the query string; userID comes from the stored
							// user data.
							String url =  UrlLocal.LOCAL_LOGIN + "userID="+User.getUserID(activity)+"&username="+ URLEncoder.encode(username) +"&pwd="+ URLEncoder.encode(password);
							url = UrlLocal.packageURL(url, activity);
							String result = MyHttpConnection.get(url, activity);
							// The loading indicator is released as soon as the response arrives,
							// before parsing, so every branch below runs without it.
							activity.loadingOK();
							if (result != null) {
								try {
									JSONObject jResult = new JSONObject(result);
									if (jResult.has(UrlLocal.KEY_MESSAGE_BODY)) {
										// Success needs both a message-body object and its code
										// equal to the success code; either failure shows the
										// server's "message" field instead.
										if (jResult.getJSONObject(UrlLocal.KEY_MESSAGE_BODY).getString(UrlLocal.KEY_MESSAGE_CODE).equals(UrlLocal.KEY_MESSAGE_SUCCESS_CODE)) {
											SharedPreferences sharedPreferences = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = sharedPreferences.edit();
											editor.putString("token", jResult.getString("token"));
											editor.putString("username", username);
											editor.putString("user_id", jResult.getString("userID"));
											// commit writes synchronously on this worker thread,
											// so User.getUserName in the alert callback reads the
											// username just saved.
											editor.commit();
											// The layouts are swapped only when the user dismisses
											// the success alert, not at the moment the login
											// succeeds.
											activity.makeAlert("提示", "登录成功", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													v.findViewById(R.id.personal_layout).setVisibility(View.VISIBLE);
													v.findViewById(R.id.login_layout).setVisibility(View.GONE);
													((TextView) v.findViewById(R.id.phone)).setText(User.getUserName(activity));
												}
											}, null);
										} else {
											activity.makeAlert("提示", jResult.getString("message"), null, null);
										}
									} else {
										activity.makeAlert("提示", jResult.getString("message"), null, null);
									}
								} catch (JSONException e) {
									// A malformed response or a missing "token", "userID" or
									// "message" field ends here with a parse-error toast.
									e.printStackTrace();
									activity.makeToast("解析异常");
								}
							} else {
								activity.makeToast("数据异常！");
							}
						}
					}), (LinearLayout) getActivity().findViewById(R.id.fullscreen_loading_indicator));
				} else {
					activity.makeToast("用户名或密码不得为空！");
				}
			}
		});

		btnSignUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RegisterPage registerPage = new RegisterPage();
				registerPage.setRegisterCallback(new EventHandler(){
					@Override
					public void afterEvent(int event, int result, Object data) {
						// 解析注册结果
						if (result == -1) {
							// Reached only when the callback's result is -1; data is then cast to
							// a map holding "country" and "phone", and only the phone is passed
							// on.
							@SuppressWarnings("unchecked")
							HashMap<Object, Object> phoneMap = (HashMap<Object, Object>) data;
							String country = (String) phoneMap.get("country");
							String phone = (String) phoneMap.get("phone");
							// The static flag tells ResetProfileActivity it is registering rather
							// than resetting; it must be set before startActivity because it is
							// not carried in the intent.
							ResetProfileActivity.isResetPassword = false;
							Intent intent = new Intent(getActivity(), ResetProfileActivity.class);
							intent.putExtra("phone", phone);
							startActivity(intent);
						}
					}
				});
				registerPage.show(getActivity());
			}
		});

		mainView.findViewById(R.id.forgot).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RegisterPage registerPage = new RegisterPage();
				registerPage.setRegisterCallback(new EventHandler(){
					@Override
					public void afterEvent(int event, int result, Object data) {
						// 解析注册结果
						if (result == -1) {
							@SuppressWarnings("unchecked")
							HashMap<Object, Object> phoneMap = (HashMap<Object, Object>) data;
							String country = (String) phoneMap.get("country");
							String phone = (String) phoneMap.get("phone");
							// Same flow as sign-up, except the shared flag is set to true so
							// ResetProfileActivity treats this as a password reset.
							ResetProfileActivity.isResetPassword = true;
							Intent intent = new Intent(getActivity(), ResetProfileActivity.class);
							intent.putExtra("phone", phone);
							startActivity(intent);
						}
					}
				});
				registerPage.show(getActivity());
			}
		});

		v.findViewById(R.id.my_bonus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), LuckyBonusAllOrdersActivity.class);
				// One LuckyBonusAllOrdersActivity serves all four record rows; the "type" extra
				// picks which list it shows.
				intent.putExtra("type", LuckyBonusAllOrdersActivity.TYPE_BONUS);
				startActivity(intent);
				MobclickAgent.onEvent(getActivity(), "AccessMoneyRecordPage");
			}
		});

		v.findViewById(R.id.energy_level_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), HelpActivity.class);
				// HelpActivity reads its mode from this static field rather than from the intent,
				// so it is set just before launching.
				HelpActivity.type = HelpActivity.TYPE_ENERGY_LEVEL;
				startActivity(intent);
				MobclickAgent.onEvent(getActivity(), "AccessPowerIconPage");
			}
		});

		v.findViewById(R.id.my_energy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), LuckyBonusAllOrdersActivity.class);
				intent.putExtra("type", LuckyBonusAllOrdersActivity.TYPE_ENERGY);
				startActivity(intent);
				MobclickAgent.onEvent(getActivity(), "AccessPowerRecordPage");
			}
		});

		v.findViewById(R.id.my_get).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), LuckyBonusAllOrdersActivity.class);
				intent.putExtra("type", LuckyBonusAllOrdersActivity.TYPE_GET);
				startActivity(intent);
				MobclickAgent.onEvent(getActivity(), "AccessGetBonusRecordPage");
			}
		});

		v.findViewById(R.id.notice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), LuckyBonusAllOrdersActivity.class);
				intent.putExtra("type", LuckyBonusAllOrdersActivity.TYPE_NOTICE);
				startActivity(intent);
				MobclickAgent.onEvent(getActivity(), "AccessNoticePage");
			}
		});

		v.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), HelpActivity.class);
				HelpActivity.type = HelpActivity.TYPE_WEB;

				// The web help mode also needs the page address, which goes in the "url" extra.
				intent.putExtra("url", UrlLocal.LOCAL_HELP_LEVEL_HELP);
				startActivity(intent);
				MobclickAgent.onEvent(getActivity(), "AccessAboutPage");
			}
		});

		// Notice and energy labels are filled only if the sign-in result is already loaded;
		// otherwise they keep their layout defaults.
		if (MainActivity.signInResult != null) {
			try {
				int noticeCount = MainActivity.signInResult.getInt("noticeCount");
				// A positive count shows the unread number in red; zero or a negative value falls
				// back to the plain black label.
				if (noticeCount > 0) {
					((TextView) v.findViewById(R.id.notice_text)).setText("未读通知：" + noticeCount + "条");
					((TextView) v.findViewById(R.id.notice_text)).setTextColor(Color.RED);
				} else {
					((TextView) v.findViewById(R.id.notice_text)).setText("通知中心");
					((TextView) v.findViewById(R.id.notice_text)).setTextColor(Color.BLACK);
				}
			} catch (JSONException e) {
				e.printStackTrace();

			}
		}

		if (MainActivity.signInResult != null) {
			try {
				int totalTaskEnergy = MainActivity.signInResult.getInt("totalTaskEnergy");
				// Integer division gives one icon per full 10000 energy, e.g. 23500 shows 2 icons
				// while the total label shows 23500.
				int energyCount = totalTaskEnergy / 10000;
				((TextView) mainView.findViewById(R.id.power_icon)).setText("已积累能量图标：" + energyCount);
				((TextView) mainView.findViewById(R.id.totalEnergy)).setText("已积攒任务能量：" + totalTaskEnergy);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mainView;
	}

	@SuppressLint("NewApi")
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Re-checks login each time the tab becomes visible, here needing a token that is both
		// non-null and non-empty to show the personal panel.
		if (isVisibleToUser) {
			String token = User.getToken(getActivity());
			if(token != null && token.length() > 0) {
				mainView.findViewById(R.id.personal_layout).setVisibility(View.VISIBLE);
				mainView.findViewById(R.id.login_layout).setVisibility(View.GONE);
				((TextView) mainView.findViewById(R.id.phone)).setText(User.getUserName(getActivity()));
			} else {
				mainView.findViewById(R.id.personal_layout).setVisibility(View.GONE);
				mainView.findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
			}
		}
	}
}
