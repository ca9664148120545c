// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask: the Alipay client is not here, so
// pay answers unpaid (resultStatus 6001, "cancelled by user"), or 4000 when the order has no sign.
// The result echoes the order it was given. Only test code may set resultStatus to 9000 (paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		String status = orderInfo.contains("&sign=\"") ? resultStatus : "4000";
		String memo = status.equals("9000") ? "paid" : status.equals("4000") ? "order has no sign" : "not paid";
		return "resultStatus={" + status + "};result={" + orderInfo + "};memo={" + memo + "}";
	}
}
