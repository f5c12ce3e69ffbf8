/*
 * Relays share results from the WeChat SDK. onCreate builds the API object and passes the
 * launching Intent to handleIntent, which calls back onReq or onResp on this activity. A
 * successful response whose transaction matches the static transID starts a background request to
 * the add-points endpoint, and the server's message is shown as a toast. Both callbacks call
 * finish, so the activity only lives long enough to relay one event.
 */
package com.torderia.moneyshake.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.torderia.moneyshake.BaseActivity;
import com.torderia.moneyshake.User;
import com.torderia.utils.MyHttpConnection;
import com.torderia.utils.UrlLocal;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	/**
	 * Static, so it is shared by every instance. onResp compares it with response.transaction, so
	 * a response for a different transaction earns no points, and neither does any response while
	 * this is null.
	 */
	public static String transID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IWXAPI weixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
		weixinAPI.registerApp("YOUR_WEIXIN_APP_ID");
		weixinAPI.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq request) {
		finish();
	}

	@Override
	public void onResp(BaseResp response) {
		// errCode 0 is the SDK's success code. Cancelled or failed shares, and responses for other
		// transactions, never reach the network call.
		if (WXEntryActivity.transID != null && WXEntryActivity.transID.equals(response.transaction) && response.errCode == 0) {
			// The HTTP call blocks, so it runs on its own thread. finish() below does not wait for
			// it, so the request and its toast can complete after the activity has closed.
			new Thread() {
				@Override
				public void run() {
					String url = UrlLocal.LOCAL_ADD_POINTS + "userID=" + User.getUserID(WXEntryActivity.this) + "&token=" + User.getToken(WXEntryActivity.this) + "&requestType=wx";
					url = UrlLocal.packageURL(url, WXEntryActivity.this);
					String result = MyHttpConnection.get(url, WXEntryActivity.this);
					// A null result shows a data-error toast. A body that isn't JSON, or that
					// lacks the message key, throws JSONException and shows a parse-error toast
					// instead.
					if (result != null) {
						try {
							JSONObject jResult = new JSONObject(result);
							makeToast((String) jResult.get(UrlLocal.KEY_MESSAGE));
						} catch (JSONException e) {
							e.printStackTrace();
							makeToast("解析异常");
						}
					} else {
						makeToast("数据异常！");
					}
				}
			}.start();
		}
		// Runs for every response, matching or not, so the activity always closes right after
		// handling the callback.
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
