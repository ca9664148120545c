package com.galnenia.billing.util;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks Google Play's billing service what the user owns, directly or on a new thread.
 */
public class l {
    /** Set once the helper is disposed. */
    boolean d;
    private final IInAppBillingService e;
    private final String f;
    private boolean g;

    public l(Context context, IInAppBillingService service) {
        this.e = service;
        this.f = context.getPackageName();
    }

    /**
     * The owned items and subscriptions; with querySkuDetails also the details of those and of
     * the more skus given.
     */
    A a(boolean querySkuDetails, List moreItemSkus, List moreSubsSkus) throws k {
        if (d) throw new k(new z(-1, "Helper disposed."));
        A inv = new A();
        try {
            for (int i = 0; i < 2; i++) {
                boolean subs = i == 1;
                List<String> owned = e.getPurchases(f, subs);
                inv.a.addAll(owned);
                List more = subs ? moreSubsSkus : moreItemSkus;
                if (querySkuDetails) {
                    List<String> skus = new ArrayList<String>(owned);
                    if (more != null) skus.addAll(more);
                    inv.b.putAll(e.getSkuDetails(f, subs, skus));
                }
            }
        } catch (RemoteException ex) {
            throw new k(new z(-1001, "Billing service failed: " + ex.getMessage()));
        }
        return inv;
    }

    /**
     * Refreshes the inventory on a new thread; the listener gets the outcome on the caller's looper.
     */
    public void a(boolean querySkuDetails, List moreItemSkus, List moreSubsSkus, y listener) {
        if (g) throw new IllegalStateException("Inventory refresh in progress.");
        g = true;
        new Thread(new InventoryRefreshTask(this, querySkuDetails, moreItemSkus, moreSubsSkus, listener, new Handler())).start();
    }

    /** Ends the asynchronous operation. */
    void c() {
        g = false;
    }
}
