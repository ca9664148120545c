/*
 * Receives purchase outcomes; ChinaGalneniaSdk calls it on the UI thread.
 */
package com.galnenia.chinasdk;

public interface PurchaseResultListener {
	void onFinished(String data);
	void onError(String error);
}
