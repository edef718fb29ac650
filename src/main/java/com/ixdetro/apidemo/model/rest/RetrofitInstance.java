package com.ixdetro.apidemo.model.rest;

import com.ixdetro.transurfingfree.handlers.ServiceClient;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the SDK's Retrofit client. The endpoints take no token parameter, so the developer token
 * from the manifest travels as the "token" header of every request (left out when the app has
 * none). The base address goes through the app's server setting.
 */
public class RetrofitInstance {

    public static Retrofit getClient(String baseUrl, String developerToken) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (developerToken != null) {
            client.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .header("token", developerToken)
                    .build()));
        }
        return new Retrofit.Builder()
                .baseUrl(ServiceClient.server(baseUrl))
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
