/*
 * Shows a task tab with a progress bar toward a 5000-energy goal, a new-task help entry, a WX
 * timeline share button and a button that asks the server for the reward. Progress and share
 * content are read from the static MainActivity.signInResult, so initInterface is called only when
 * that object exists. The reward request runs on a worker thread given to
 * BaseActivity.startLoading and shows the server's message as a toast. The icon sizes are derived
 * from the screen width when the view is created.
 */
package com.torderia.moneyshake.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torderia.moneyshake.BaseActivity;
import com.torderia.moneyshake.HelpActivity;
import com.torderia.moneyshake.MainActivity;
import com.torderia.moneyshake.R;
import com.torderia.moneyshake.User;
import com.torderia.moneyshake.wxapi.WXEntryActivity;
import com.torderia.utils.MyHttpConnection;
import com.torderia.utils.UrlLocal;
import com.torderia.utils.WXTools;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class PowerFragment extends BaseFragment {
	EditText account;
	EditText remarks;

	View mainView = null;
	@Override
	public String initContent() {
		return "这是兑换页";
	}

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_power, container, false);
		account = (EditText) v.findViewById(R.id.account);
		remarks = (EditText) v.findViewById(R.id.remarks);
		mainView = v;
		mainView.findViewById(R.id.new_task).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), HelpActivity.class);
				// HelpActivity takes its mode from this static field, so it is set before
				// startActivity.
				HelpActivity.type = HelpActivity.TYPE_TASK_NEW;
				startActivity(intent);
				MobclickAgent.onEvent(getActivity(), "AccessNewTaskPage");
			}
		});

		mainView.findViewById(R.id.share_wx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Title, description and URL all come from the "wxConfig" object of the
					// sign-in result; a missing key or an absent result throws and is caught
					// below.
					String WXTimeLineTitle = MainActivity.signInResult.getJSONObject("wxConfig").getString("WXTimeLineTitle");
					String WXTimeLineDesc = MainActivity.signInResult.getJSONObject("wxConfig").getString("WXTimeLineDesc");
					String WXTimeLineURL = MainActivity.signInResult.getJSONObject("wxConfig").getString("WXTimeLineURL");
					// The current time in milliseconds serves as the transaction ID, stored in
					// WXEntryActivity.transID and passed to shareWeb as the same value.
					String transaction = Long.toString(System.currentTimeMillis());
					WXEntryActivity.transID = transaction;
					WXTools.shareWeb(MainActivity.weixinAPI, getActivity(), R.drawable.ic_launcher, WXTimeLineURL, WXTimeLineTitle, WXTimeLineDesc, true, transaction);
				} catch (Exception e) {
					e.printStackTrace();
					((BaseActivity) getActivity()).makeToast("解析异常，请退出后重试！");
				}

				// The share event is logged even when reading the config failed.
				MobclickAgent.onEvent(getActivity(), "ShareWeixinTimeline");
			}
		});

		mainView.findViewById(R.id.btn_energy10000).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final BaseActivity activity = (BaseActivity) getActivity();
				activity.startLoading(new Thread(new Runnable() {
					@Override
					public void run() {
						// Requests the reward with the stored user ID and token; requestType is a
						// fixed value.
						String url = UrlLocal.LOCAL_ADD_POINTS + "userID="+ User.getUserID(activity)+"&token="+ User.getToken(activity)+"&requestType=taskEnergy5000";
						url = UrlLocal.packageURL(url, activity);
						String result = MyHttpConnection.get(url, activity);
						if (result != null) {
							try {
								JSONObject jResult = new JSONObject(result);
								// Any parsable response shows its "message" field, whether or not
								// the server granted the reward.
								activity.makeToast((String)jResult.get("message"));
							} catch (JSONException e) {
								e.printStackTrace();
								activity.makeToast("解析异常");
							}
						} else {
							activity.makeToast("数据异常！");
						}
						// Unlike login, the loading indicator is released only after the toast for
						// every outcome.
						activity.loadingOK();
					}
				}), (LinearLayout) getActivity().findViewById(R.id.fullscreen_loading_indicator));
			}
		});


		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Each icon is made a square one eighth of the screen width, e.g. 1080 px wide gives 135 x
		// 135 px.
		mainView.findViewById(R.id.new_image).getLayoutParams().width = screenWidth/8;
		mainView.findViewById(R.id.new_image).getLayoutParams().height = screenWidth/8;
		mainView.findViewById(R.id.wx_image).getLayoutParams().width = screenWidth/8;
		mainView.findViewById(R.id.wx_image).getLayoutParams().height = screenWidth/8;

		if (MainActivity.signInResult != null) {
			initInterface();
		}

		return mainView;
	}

	@SuppressLint("NewApi")
	public void initInterface() {
		try {
			int energyProcess = MainActivity.signInResult.getInt("task5000Energy");
			((ProgressBar) mainView.findViewById(R.id.energy_process)).setProgress(energyProcess > 5000 ? 5000 : energyProcess);
			String energyText = "";
			// Progress is capped at the 5000 maximum; e.g. 3200 shows 3200 and asks for 1800 more,
			// while 7000 shows a full bar and the ready message.
			if (energyProcess >= 5000) {
				energyText = "恭喜您，可以马上领取今日的奖励";
			} else {
				energyText = "再积攒" + (5000 - energyProcess) + "能量即可领取奖励";
			}
			((TextView) mainView.findViewById(R.id.energy10000_desc)).setText(energyText);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
