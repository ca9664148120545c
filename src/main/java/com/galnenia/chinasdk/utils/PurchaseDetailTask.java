/*
 * Registers a purchase with the Galnenia web server by POSTing the player's Galnenia and platform
 * credentials, then parses the reply into a PurchaseDetail. Each instance keeps at most one
 * SdkHttpTask: a new request cancels the previous one, and the field is cleared when a response or
 * a cancellation arrives. The distribution code, platform ID and platform token come from
 * ChinaSdkLapper's static state, so setAppData and a login must come first.
 */
package com.galnenia.chinasdk.utils;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PurchaseDetailTask {

    /**
     * Appended directly to the web server URL, so that URL must end with a slash.
     */
    private static final String SERVER_URL_PURCHASE_DETAIL_API = "china_register/register_purchase/";

    public static PurchaseDetailTask newInstance() {
        return new PurchaseDetailTask();
    }

    private SdkHttpTask sSdkHttpTask;

    /**
     * Returns false when nothing is pending, otherwise the result of cancel(true).
     */
    public boolean doCancel() {
        boolean canceled = false;
        if (sSdkHttpTask != null) {
            canceled = sSdkHttpTask.cancel(true);
        }
        return canceled;
    }

    // Registers the purchase on the web server and reports the parsed purchase detail
    public void doRequest(Context context,
            String asoid,
            String asoToken,
            String asoWebServiceUrl,
            String productTypeCode,
            final PurchaseDetailListener listener) {

        String url = asoWebServiceUrl + SERVER_URL_PURCHASE_DETAIL_API;
        Debug.Log("PaymentDetailTask Send Request to " + url);

        // Only the newest request on this instance stays active.
        if (sSdkHttpTask != null) {
            sSdkHttpTask.cancel(true);
        }
        ArrayList<NameValuePair> postParam = new ArrayList<NameValuePair>();
        postParam.add(new BasicNameValuePair("galnenia_id", asoid));
        postParam.add(new BasicNameValuePair("galnenia_token", asoToken));
        postParam.add(new BasicNameValuePair("platform_code", "android"));
        postParam.add(new BasicNameValuePair("distribution_code", ChinaSdkLapper.getDistributeCode()));
        postParam.add(new BasicNameValuePair("productTypeCode", productTypeCode));
        // Example: distribution code cn1 and platform ID 777 give cn1_777.
        postParam.add(new BasicNameValuePair("distributionUid", ChinaSdkLapper.getDistributeCode() + "_" + ChinaSdkLapper.getPlatformID()));
        postParam.add(new BasicNameValuePair("distributionToken", ChinaSdkLapper.getPlatformToken()));

        sSdkHttpTask = new SdkHttpTask(context);
        sSdkHttpTask.doPost(new SdkHttpListener() {
            @Override
            public void onCancelled() {
                // Reported as null, which ChinaSdkLapper treats as a failed detail fetch.
                listener.onGotPurchaseDetail(null);
                sSdkHttpTask = null;
            }

            @Override
            public void onResponse(String response) {
                Debug.Log("onResponse=" + response);
                PurchaseDetail detail = PurchaseDetail.parseJson(response);
                listener.onGotPurchaseDetail(detail);
                sSdkHttpTask = null;
            }
        }, postParam, url);
        Debug.Log("url=" + url);
    }
}
