// Stand-in for Google Play Billing Library 1.x (com.android.billingclient.api.Purchase),
// which no Maven registry serves: one purchase, read from the purchase JSON and its signature.
// Main code never makes one; only test code may, to fill BillingClient.OWNED.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    /**
     * @param jsonPurchaseInfo purchase JSON with the keys "orderId", "productId",
     *                         "purchaseToken" and "purchaseTime" (milliseconds)
     * @param signature        the signature of that JSON
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getSku() {
        return json.optString("productId");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
