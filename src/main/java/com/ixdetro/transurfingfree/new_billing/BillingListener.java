/*
 * Callback for a finished purchase, receiving the purchased SKU string.
 */
package com.ixdetro.transurfingfree.new_billing;

public interface BillingListener {
    void onPurchased(String book);
}
