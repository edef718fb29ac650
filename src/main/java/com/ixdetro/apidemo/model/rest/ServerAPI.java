/*
 * Declares the Retrofit endpoints the panel calls. Each one POSTs a JSON map body with a udid
 * query parameter and returns a Call typed to its matching response class.
 */
package com.ixdetro.apidemo.model.rest;

import com.ixdetro.apidemo.model.rest.callback.ZInit;
import com.ixdetro.apidemo.model.rest.callback.ZProfile;
import com.ixdetro.apidemo.model.rest.callback.ZStatus;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ServerAPI {
    @POST("init")
    Call<ZInit> postInit(@Body Map<String, Object> jsonParams, @Query("udid") String udid);

    //Profiles
    @POST("update-profile")
    Call<ZProfile> updateProfile(@Body Map<String, Object> jsonParams, @Query("udid") String udid);

    //Sessions
    @POST("session")
    Call<ZStatus> endSession(@Body Map<String, Object> jsonParams, @Query("udid") String udid);
}
