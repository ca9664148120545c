/*
 * Starts the xiaoyou flows. onCreate stores the game id and the WeChat app id and sets logging.
 * login and Pay store the caller's listener in IxvatraAuthPayUtils, then open SdkActivity with the
 * function extra naming the screen. Pay also passes the order fields as extras.
 */
package com.ixvatra.xiaoyouauthpaysdk;

import android.app.Activity;
import android.content.Intent;

import com.galnenia.chinasdk.utils.Debug;
import com.ixvatra.xiaoyouauthpaysdk.utils.IxvatraAuthPayUtils;
import com.ixvatra.xiaoyouauthpaysdk.utils.XY_Constants;

/**
 * Entry point of the xiaoyou SDK: login and pay open SdkActivity on the matching screen.
 */
public class IxvatraAuthPaySdk {

	/**
	 * Must run before login or Pay, since those rely on the ids stored here.
	 */
	public static void onCreate(Activity activity, String sGameId, String sWxAppId, boolean bLog){
		Debug.SetDebug(bLog);
		IxvatraAuthPayUtils.onCreate(activity, sGameId, sWxAppId);
	}

	public static void login(Activity activity, IxvatraAuthPayUtils.IxvatraAuthListener listener){
		Debug.Log("IxvatraAuthPaySdk login");
		// The listener is kept statically, not passed in the intent, so it reaches SdkActivity.
		// Each call replaces the one stored before.
		IxvatraAuthPayUtils.setIxvatraAuthListener(listener);
		Intent intent = new Intent(activity, SdkActivity.class);
		intent.putExtra(XY_Constants.IXVATRA_ACTIVITY_FUNCTION, XY_Constants.IXVATRA_ACTIVITY_LOGIN);
		activity.startActivity(intent);
	}

	/**
	 * The amount travels as a string extra, unchanged.
	 */
	public static void Pay(Activity activity, String sOrderId, String sProductName, String sProductDescription,
			String sAmount, IxvatraAuthPayUtils.IxvatraPayListener listener){
		Debug.Log("IxvatraAuthPaySdk Pay orderId = " + sOrderId);
		IxvatraAuthPayUtils.setIxvatraPayListener(listener);
		Intent intent = new Intent(activity, SdkActivity.class);
		intent.putExtra(XY_Constants.IXVATRA_ACTIVITY_FUNCTION, XY_Constants.IXVATRA_ACTIVITY_PAY);
		intent.putExtra(XY_Constants.IXVATRA_ACTIVITY_ORDER_ID, sOrderId);
		intent.putExtra(XY_Constants.IXVATRA_ACTIVITY_PRODUCT_NAME, sProductName);
		intent.putExtra(XY_Constants.IXVATRA_ACTIVITY_PRODUCTDESCRIBTION, sProductDescription);
		intent.putExtra(XY_Constants.IXVATRA_ACTIVITY_PRICE, sAmount);
		activity.startActivity(intent);
	}
}
