package com.ixvatra.xiaoyouauthpaysdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galnenia.chinasdk.utils.Debug;
import com.ixvatra.xiaoyouauthpaysdk.utils.IxvatraAuthPayUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat Pay calls back here; the pay response goes to IxvatraAuthPayUtils.PayResult.
 */
public class WXBasePayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI m_WXapi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_WXapi = WXAPIFactory.createWXAPI(this, IxvatraAuthPayUtils.getWxAppId());
		if (!m_WXapi.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		m_WXapi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Debug.Log("WXPayEntry onResp errCode = " + resp.errCode);
		if (resp instanceof PayResp) {
			IxvatraAuthPayUtils.PayResult(resp.errCode == 0, "WxPay errCode = " + resp.errCode);
		}
		finish();
	}
}
