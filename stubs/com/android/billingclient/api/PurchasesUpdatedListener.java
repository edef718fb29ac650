// Stand-in for Google Play Billing Library 1.x (com.android.billingclient.api.PurchasesUpdatedListener),
// which no Maven registry serves; see BillingClient.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(@BillingClient.BillingResponse int responseCode, List<Purchase> purchases);
}
