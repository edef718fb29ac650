/*
 * Carries the status, message and session_id of the session response, bound by Gson annotations;
 * only the session id is exposed, through getSessionId.
 */
package com.ixdetro.apidemo.model.rest.callback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ZStatus {
    @SerializedName("status")
    @Expose
    private String status = null;

    @SerializedName("message")
    @Expose
    private String message = null;

    @SerializedName("session_id")
    @Expose
    private String sessionId = null;

    public String getSessionId() {
        return sessionId;
    }
}
