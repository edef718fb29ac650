/*
 * Turns purchase details into a JSON string and hands it to OwlyPanel.purchase. Builder setters
 * fill public string fields. getPurchaseData calls the private constructor, which reads every
 * Builder field by reflection, adds the non-null ones under their field names and sends the
 * result. The PurchaseData object keeps no data, so the send happens as a side effect of
 * getPurchaseData.
 */
package com.ixdetro.apidemo.data;

import com.ixdetro.apidemo.OwlyPanel;

import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {

    public static final String SUBS = "subs";
    public static final String INAPP = "inapp";


    /**
     * Fields never set stay null and are left out of the JSON; all Builder fields are public, so
     * reading them needs no setAccessible.
     */
    private PurchaseData(Builder b) {
        JSONObject object = new JSONObject();
        try {
            for (Field declaredField : b.getClass().getDeclaredFields()) {
                try {
                    Object value = declaredField.get(b);
                    if (value != null) object.put(declaredField.getName(), value);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every occurrence of three slashes is removed from the serialized text before it is sent.
        OwlyPanel.purchase(object.toString().replaceAll("///", ""));

    }


    public static class Builder {
        public String amount;
        public String currency;
        public String transactionIdentifier;
        public String productIdentifier;
        public String title;
        public String locale;
        public String transactionDate;
        public String subscription;

        /**
         * Converts a value in millionths to a six-decimal string, e.g. 1990000 becomes "1.990000";
         * Locale.US keeps the decimal separator a dot.
         */
        public Builder setAmount(long amount) {
            this.amount = String.format(Locale.US, "%.6f", amount / 1000000d);
            return this;
        }

        public Builder setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        /**
         * Maps SUBS to "1", INAPP to "2" and any other string to "0"; a null argument throws
         * NullPointerException in the switch.
         */
        public Builder setPurchaseType(String subscription) {

            switch (subscription) {

                case SUBS:
                    this.subscription = "1";
                    break;
                case INAPP:
                    this.subscription = "2";
                    break;
                default:
                    this.subscription = "0";
                    break;
            }

            return this;
        }

        public Builder setTransactionId(String transactionId) {
            this.transactionIdentifier = transactionId;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productIdentifier = productId;
            return this;
        }


        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setLocale(String locale) {
            this.locale = locale;
            return this;
        }

        public Builder setTransactionDate(String transactionDate) {
            this.transactionDate = transactionDate;
            return this;
        }

        public PurchaseData getPurchaseData() {
            return new PurchaseData(this);
        }
    }
}
