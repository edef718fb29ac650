/*
 * Carries the status and message of the update-profile response, bound from those JSON keys by
 * Gson annotations.
 */
package com.ixdetro.apidemo.model.rest.callback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ZProfile {
    @SerializedName("status")
    @Expose
    private String status = null;

    @SerializedName("message")
    @Expose
    private String message = null;
}
