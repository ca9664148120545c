/*
 * Callback used by PurchaseDetailTask: onResponse receives the raw body for
 * PurchaseDetail.parseJson, and onCancelled becomes a null detail.
 */
package com.galnenia.chinasdk.utils;

public interface SdkHttpListener {
    abstract public void onResponse(String response);
    abstract public void onCancelled();
}
