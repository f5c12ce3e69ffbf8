/*
 * Entry screen: it creates and registers the SDK handle, wires the bottom tab group so each
 * checked id swaps in the fragment FragmentFactory gives for it, then signs in on a worker thread
 * behind the full-screen loading layer. Once signInResult is set, the 首页 tab is checked on the UI
 * thread, which places the first fragment.
 */
package com.torderia.moneyshake;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torderia.moneyshake.fragment.FragmentFactory;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	/**
	 * Static, so other screens and tests can read the last sign-in answer; the worker sets it
	 * before the tab check is posted.
	 */
	public static JSONObject signInResult = null;
	public static IWXAPI weixinAPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		weixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
		weixinAPI.registerApp("YOUR_WEIXIN_APP_ID");

		final RadioGroup tabs = (RadioGroup) findViewById(R.id.rg_tab);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				getFragmentManager().beginTransaction()
						.replace(R.id.content, FragmentFactory.getInstanceByIndex(checkedId)).commit();
			}
		});

		// 登录后显示首页
		startLoading(new Thread(new Runnable() {
			@Override
			public void run() {
				signInResult = new User().signIn(MainActivity.this);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Checking the tab fires the listener above, which is what first puts a
						// fragment into R.id.content.
						tabs.check(R.id.main);
					}
				});
				// loadingOK posts its own UI task, queued after the tab check, so the layer hides
				// once the tab is chosen.
				loadingOK();
			}
		}), (LinearLayout) findViewById(R.id.fullscreen_loading_indicator));
	}
}
