/*
 * Reports WeChat Pay results, then lets the base class log and close.
 */
package com.ixvatra.xiaoyouauthpaysdk;

import com.galnenia.chinasdk.utils.Debug;
import com.ixvatra.wxsdk.WXBaseEntryActivity;
import com.ixvatra.xiaoyouauthpaysdk.utils.IxvatraAuthPayUtils;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * WeChat Pay calls back here; the pay response goes to IxvatraAuthPayUtils.PayResult.
 */
public class WXBasePayEntryActivity extends WXBaseEntryActivity {

	@Override
	public void onResp(BaseResp resp) {
		Debug.Log("WXPayEntry onResp errCode = " + resp.errCode);
		// Only a PayResp is reported. errCode 0 counts as success, and any other code as failure
		// with the code in the message.
		if (resp instanceof PayResp) {
			IxvatraAuthPayUtils.PayResult(resp.errCode == 0, "WxPay errCode = " + resp.errCode);
		}
		// Called last, so the pay result is delivered before the activity finishes.
		super.onResp(resp);
	}
}
