// Stand-in for Google Play Billing Library 1.x (com.android.billingclient.api.PurchaseHistoryResponseListener),
// which no Maven registry serves; see BillingClient.
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {

    void onPurchaseHistoryResponse(@BillingClient.BillingResponse int responseCode, List<Purchase> purchasesList);
}
