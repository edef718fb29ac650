/*
 * Gson model of a product purchase reply; a field the reply omits keeps its default, 2 or the
 * empty string.
 */
package com.ixdetro.transurfingfree.rest.callback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ZProducts {
    @Expose
    @SerializedName("purchaseState")
    public int productPurchase = 2;
    @Expose
    @SerializedName("purchaseProductId")
    public String purchaseProductId = "";
}
