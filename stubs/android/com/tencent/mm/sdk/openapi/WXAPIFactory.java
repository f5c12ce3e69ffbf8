// Stand-in for the WeChat SDK (the WeChat app is not here): only the members this app calls.
// In place of the WeChat app, sendReq answers at once as WeChat does after a completed share:
// it opens <package>.wxapi.WXEntryActivity with the request's transaction and errCode 0.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	static final String EXTRA_TRANSACTION = "wx_resp_transaction";
	static final String EXTRA_ERR_CODE = "wx_resp_err_code";

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent != null && intent.hasExtra(EXTRA_ERR_CODE)) {
					BaseResp response = new BaseResp();
					response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
					response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
					handler.onResp(response);
				} else {
					handler.onReq(new BaseReq());
				}
				return true;
			}

			@Override
			public boolean sendReq(BaseReq request) {
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_TRANSACTION, request.transaction);
				intent.putExtra(EXTRA_ERR_CODE, 0);
				context.startActivity(intent);
				return true;
			}
		};
	}
}
