/*
 * Retrofit interface for the backend. Each method sends a GET to a path relative to the Retrofit
 * base URL, and every entry of the given map becomes a query parameter. Each method returns a Call
 * whose body is converted to a model from rest.callback. Nothing goes over the network until the
 * caller executes or enqueues that Call.
 */
package com.ixdetro.transurfingfree.rest;

import com.ixdetro.transurfingfree.rest.callback.ZProducts;
import com.ixdetro.transurfingfree.rest.callback.ZRecommendation;
import com.ixdetro.transurfingfree.rest.callback.ZStatus;
import com.ixdetro.transurfingfree.rest.callback.ZSubs;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface ServerAPI {
    @GET("short2/saveDukanEmail")
    Call<ZStatus> sendEmail(@QueryMap Map<String, Object> allParameters);

    @GET("api4/getrecommendations")
    Call<ZRecommendation> getRecommendations(@QueryMap Map<String, Object> allParameters);

    @GET("android/GetPurchasesProducts")
    Call<ZProducts> getPurchaiceInapp(@QueryMap Map<String, Object> allParameters);

    @GET("android/GetPurchasesSubscriptions")
    Call<ZSubs> getPurchaiceSubs(@QueryMap Map<String, Object> allParameters);

    @GET("android/subscriptioncancel")
    Call<ZStatus> cancelSubscription(@QueryMap Map<String, Object> allParameters);

}
