/*
 * Gson model of subscription details. The times arrive as millisecond strings, so callers must
 * parse them. Numbers the reply omits default to zero, and autoRenewing defaults to false.
 */
package com.ixdetro.transurfingfree.rest.callback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ZSubs {
    @Expose
    @SerializedName("startTimeMillis")
    public String startTimeMillis = null;
    @Expose
    @SerializedName("expiryTimeMillis")
    public String expiryTimeMillis;
    @Expose
    @SerializedName("autoRenewing")
    public boolean autoRenewing = false;
    @Expose
    @SerializedName("paymentState")
    public int paymentState;
    @Expose
    @SerializedName("cancelReason")
    public int cancelReason;
}
