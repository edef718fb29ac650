// Stand-in for Google Play Billing Library 1.x (com.android.billingclient.api.BillingClientStateListener),
// which no Maven registry serves; see BillingClient.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode);

    void onBillingServiceDisconnected();
}
