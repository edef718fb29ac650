/*
 * Gson model holding one status string, which is null if the reply lacks it.
 */
package com.ixdetro.transurfingfree.rest.callback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ZStatus {
    @Expose
    @SerializedName("status")
    public String status;
}
