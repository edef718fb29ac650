/*
 * Gson model of a purchase-check reply; -1 and "-1" mark a status, book type or book id that the
 * reply omitted.
 */
package com.ixdetro.transurfingfree.rest.callback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ZResponseCheckBuy {
    @Expose
    @SerializedName("status")
    public int status = -1;
    @Expose
    @SerializedName("book_type")
    public String book_type = "-1";
    @Expose
    @SerializedName("id_book")
    public String id_book = "-1";
}
