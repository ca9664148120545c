/*
 * Callback for PurchaseDetailTask; the detail is null when the request was cancelled or the
 * response did not parse.
 */
package com.galnenia.chinasdk.utils;

public interface PurchaseDetailListener {
    abstract public void onGotPurchaseDetail(PurchaseDetail detail);
}
