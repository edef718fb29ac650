/*
 * Passes each received broadcast intent to the shared observable, whose registered observers
 * receive the intent as update data.
 */
package com.ixdetro.transurfingfree.new_billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BillingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ObserableBilling.getInstance().updateValue(intent);
    }
}
