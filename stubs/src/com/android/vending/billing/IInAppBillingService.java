// Stand-in for Google Play's in-app billing service as com.galnenia.billing.util.l calls it.
// Play itself can't run here: DEFAULT answers unpaid (the user owns nothing, no product details);
// a test may hand l its own implementation.
package com.android.vending.billing;

import android.os.RemoteException;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public interface IInAppBillingService {
	IInAppBillingService DEFAULT = new IInAppBillingService() {
		@Override
		public List<String> getPurchases(String packageName, boolean subscriptions) {
			return Collections.emptyList();
		}

		@Override
		public Map<String, String> getSkuDetails(String packageName, boolean subscriptions, List<String> skus) {
			return Collections.emptyMap();
		}
	};

	/** The skus the user owns (subscriptions or one-time items). */
	List<String> getPurchases(String packageName, boolean subscriptions) throws RemoteException;

	/** sku -> details text of the products among skus that the store sells. */
	Map<String, String> getSkuDetails(String packageName, boolean subscriptions, List<String> skus) throws RemoteException;
}
