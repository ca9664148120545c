// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. WeChat is not here: sendReq of
// a PayReq answers unpaid (errCode -2, as when the user leaves WeChat Pay) by starting the app's
// <package>.wxapi.WXPayEntryActivity with the response, which handleIntent then hands to the activity.
// Only test code may set payErrCode to 0 (paid).
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	public static int payErrCode = -2;

	private static final String EXTRA_APP = "stub_wx_appid";
	private static final String EXTRA_ERRCODE = "stub_wx_errcode";
	private static final String EXTRA_PREPAYID = "stub_wx_prepayid";

	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {
			private String registered;

			public boolean registerApp(String id) {
				registered = id;
				return id != null && id.length() > 0;
			}

			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq) || registered == null) {
					return false;
				}
				PayReq pay = (PayReq) req;
				Intent intent = new Intent()
						.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity"))
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra(EXTRA_APP, pay.appId)
						.putExtra(EXTRA_ERRCODE, pay.appId != null && pay.appId.equals(registered) && pay.prepayId != null ? payErrCode : -1)
						.putExtra(EXTRA_PREPAYID, pay.prepayId);
				context.startActivity(intent);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERRCODE) || !String.valueOf(appId).equals(intent.getStringExtra(EXTRA_APP))) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, -1);
				resp.errStr = resp.errCode == 0 ? null : "not paid";
				resp.prepayId = intent.getStringExtra(EXTRA_PREPAYID);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
