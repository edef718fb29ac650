/*
 * Carries the udid and token of the init response, bound from those JSON keys by Gson annotations.
 */
package com.ixdetro.apidemo.model.rest.callback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ZInit {
    @SerializedName("udid")
    @Expose
    private String userUdid = null;

    @SerializedName("token")
    @Expose
    private String userToken = null;
}
