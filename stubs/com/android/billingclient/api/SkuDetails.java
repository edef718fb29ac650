// Stand-in for Google Play Billing Library 1.x (com.android.billingclient.api.SkuDetails),
// which no Maven registry serves: the description of one sku, read from JSON. The stand-in
// BillingClient has no store catalogue, so it knows only the sku and its type; the price is then
// 0 with no currency.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    /**
     * @param jsonSkuDetails JSON with the keys "productId", "type", "title",
     *                       "price_amount_micros" and "price_currency_code"
     */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        this.json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
