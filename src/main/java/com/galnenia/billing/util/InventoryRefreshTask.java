/*
 * As a Runnable, it calls helper.a with the stored flag and two SKU lists. If helper.a throws k,
 * the exception's a() result replaces the default code-0 result. It then calls helper.c whether or
 * not k was thrown, and hands the outcome back by posting a q to the stored handler.
 */
package com.galnenia.billing.util;

import android.os.Handler;

import java.util.List;

class InventoryRefreshTask implements Runnable {

    final l helper;
    final boolean querySkuDetails;
    final List moreItemSkus;
    final List moreSubsSkus;
    final y listener;
    final Handler handler;

    InventoryRefreshTask(l helper, boolean querySkuDetails, List moreItemSkus, List moreSubsSkus, y listener, Handler handler) {
    	this.helper = helper;
    	this.querySkuDetails = querySkuDetails;
    	this.moreItemSkus = moreItemSkus;
    	this.moreSubsSkus = moreSubsSkus;
    	this.listener = listener;
        this.handler = handler;
    }

    public void run() {
        z result = new z(0, "Inventory refresh successful.");
        A inv = null;
        try {
            inv = helper.a(this.querySkuDetails, this.moreItemSkus, this.moreSubsSkus);
        }
        catch (k ex) {
            result = ex.a();
        }
        helper.c();
        // Nothing is posted when helper.d is set or there is no listener.
        if (!helper.d && listener != null) handler.post(new q(this, result, inv));
    }
}
