/*
 * Shows the withdrawal form and, on confirm, sends the entered account and remarks to the GetBonus
 * endpoint along with the stored user ID and token. The static isNewUser flag, read when the view
 * is created, picks the layout and whether the request carries requestType=newUser; apart from
 * that, the two branches match. A click with no stored token only shows a login alert. Otherwise
 * the request runs on a thread handed to the activity's startLoading together with the full-screen
 * loading indicator, and the server's message appears as a toast.
 */
package com.torderia.moneyshake.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torderia.moneyshake.BaseActivity;
import com.torderia.moneyshake.R;
import com.torderia.moneyshake.User;
import com.torderia.utils.MyHttpConnection;
import com.torderia.utils.UrlLocal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class BonusFragment extends BaseFragment {
	/**
	 * Read only in onCreateView, so a change affects the next view created, not the one already
	 * shown.
	 */
	public static boolean isNewUser = false;
	
	View mainView = null;
	/**
	 * Reassigned on every onCreateView; the worker thread reads the entered text through these
	 * fields.
	 */
	EditText account;
	EditText remarks;
	Button confirm;
	
	@Override
	public String initContent() {
		return "这是兑换页";
	}
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Regular users get the standard form, and their request has no requestType parameter.
		if (isNewUser == false){
			this.mainView = inflater.inflate(
				R.layout.fragment_get_bonus, container, false);
			
			account = (EditText) mainView.findViewById(R.id.account);
			remarks = (EditText) mainView.findViewById(R.id.remarks);
			confirm = (Button) mainView.findViewById(R.id.getbonus);

			
			// 这个里面是提现按钮的逻辑
			confirm.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				public void onClick(View arg0) {
					// Held in a final local so the worker thread below can report through the same
					// activity.
					final BaseActivity activity = (BaseActivity) getActivity();
					// The token is checked on the click itself, before any thread is created, so
					// without a token nothing is sent.
					if (User.getToken(getActivity()) == null) {
						activity.makeAlert("提示",
								"您尚未登录，登录后方可提现！", null, null);
					} else {
						activity
								.startLoading(
										new Thread(new Runnable() {
											@SuppressLint("NewApi")
											@Override
											public void run() {
												String url = null;
												// Both fields must be non-empty. Only length is
												// checked, so whitespace-only text passes.
												if (account.getText().toString()
														.length() != 0
														&& remarks.getText()
																.toString()
																.length() != 0) {
													try {
														// Account and remarks are URL-encoded as UTF-8,
														// while the user ID and token are inserted as
														// stored. If encoding throws, url stays null and no
														// request is sent, but loadingOK below still runs.
														url = UrlLocal.packageURL(
																"http://203.0.113.1:9696/MoneyShake/GetBonus?userID="
																		+ User.getUserID(activity)
																		+ "&account="
																		+ URLEncoder
																				.encode(account
																						.getText()
																						.toString(),
																						"UTF-8")
																		+ "&token="
																		+ User.getToken(activity)
																		+ "&remarks="
																		+ URLEncoder
																				.encode(remarks
																						.getText()
																						.toString(),
																						"UTF-8"),
																activity);
													} catch (UnsupportedEncodingException e) {
														e.printStackTrace();
													}
												
													
													if (url != null) {
														String result = MyHttpConnection
																.get(url,
																		activity);
														// A null reply shows nothing. A reply without a
														// "message" key throws JSONException and shows the
														// generic parse-error toast.
														if (result != null) {
															JSONObject jResult;
															try {
																jResult = new JSONObject(
																		result);
																activity.makeToast(jResult
																		.getString("message"));
															} catch (JSONException e) {
																e.printStackTrace();
																activity.makeToast("解析异常");
															}
														}
													}

													// loadingOK runs on every path through run, which
													// ends the loading started by startLoading.
													activity
															.loadingOK();
												} else {
													activity.makeAlert("提示",
																			"账户名和备注姓名不得为空",
																			null,
																			null);
													activity
															.loadingOK();
												}
											}
										}),
										(LinearLayout) getActivity()
												.findViewById(
														R.id.fullscreen_loading_indicator));
					}
				}
			});
			return mainView;
		}else{
			// The new-user variant uses its own layout, and the request below adds
			// requestType=newUser between account and token.
			this.mainView = inflater.inflate(
				R.layout.fragment_get_bonus_new_user, container, false);
			
			account = (EditText) mainView.findViewById(R.id.account);
			remarks = (EditText) mainView.findViewById(R.id.remarks);
			confirm = (Button) mainView.findViewById(R.id.getbonus);

			// 这个里面是提现按钮的逻辑
			confirm.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				public void onClick(View arg0) {
					final BaseActivity activity = (BaseActivity) getActivity();
					if (User.getToken(getActivity()) == null) {
						activity.makeAlert("提示",
								"您尚未登录，登录后方可提现！", null, null);
					} else {
						activity
								.startLoading(
										new Thread(new Runnable() {
											@SuppressLint("NewApi")
											@Override
											public void run() {
												String url = null;
												if (account.getText().toString()
														.length() != 0
														&& remarks.getText()
																.toString()
																.length() != 0) {
													try {
														// Identical to the regular request except for the
														// extra requestType parameter. Encoding failure and
														// a null reply are handled the same way.
														url = UrlLocal.packageURL(
																"http://203.0.113.1:9696/MoneyShake/GetBonus?userID="
																		+ User.getUserID(activity)
																		+ "&account="
																		+ URLEncoder
																				.encode(account
																						.getText()
																						.toString(),
																						"UTF-8")
																		+ "&requestType=newUser"
																		+ "&token="
																		+ User.getToken(activity)
																		+ "&remarks="
																		+ URLEncoder
																				.encode(remarks
																						.getText()
																						.toString(),
																						"UTF-8"),
																activity);
													} catch (UnsupportedEncodingException e) {
														e.printStackTrace();
													}
												
													
													if (url != null) {
														String result = MyHttpConnection
																.get(url,
																		activity);
														if (result != null) {
															JSONObject jResult;
															try {
																jResult = new JSONObject(
																		result);
																activity.makeToast(jResult
																		.getString("message"));
															} catch (JSONException e) {
																e.printStackTrace();
																activity.makeToast("解析异常");
															}
														}
													}

													activity
															.loadingOK();
												} else {
													activity.makeAlert("提示",
																			"账户名和备注姓名不得为空",
																			null,
																			null);
													activity
															.loadingOK();
												}
											}
										}),
										(LinearLayout) getActivity()
												.findViewById(
														R.id.fullscreen_loading_indicator));
					}
				}
			});
			return mainView;
			}
	}	
}
