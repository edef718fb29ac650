/*
 * Checks network connectivity, builds an image URL from a numeric id, and builds query maps shaped
 * for the @QueryMap methods of ServerAPI.
 */
package com.ixdetro.transurfingfree.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.HashMap;
import java.util.Map;

public class InternetUtils {

    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only if the system service exists and there is an active network that is both
        // connected and available; getActiveNetworkInfo is queried again for each of these checks.
        return (cm != null &&
                cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnected() &&
                cm.getActiveNetworkInfo().isAvailable());
    }

    public static String getRecipeImageUrlById(int id) {
        // The id and the suffix b are appended to a fixed base, so id 12 gives a URL ending in
        // 12b.jpg.
        return "http://media.example/uploads/dukan/receipts/" + id + "b.jpg";
    }

    public static Map<String, Object> getQueryPurchaceInfo(String productId, String purchaseToken) {
        Map<String, Object> paramsMap = new HashMap<>();
        // The package name is a fixed literal, not read from the context, and both purchase maps
        // send the same one.
        paramsMap.put("package_name", "com.ixdetro.transurfingfree");
        paramsMap.put("product_id", productId);
        paramsMap.put("purchase_token", purchaseToken);
        return paramsMap;
    }

    public static Map<String, Object> getCancelSubs(String subscriptionId, String purchaseToken) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("package_name", "com.ixdetro.transurfingfree");
        paramsMap.put("subscription_id", subscriptionId);
        paramsMap.put("purchase_token", purchaseToken);
        return paramsMap;
    }

    public static Map<String, Object> getQueryForRecommendations() {
        Map<String, Object> paramsMap = new HashMap<>();
        // These values are stored as Integer; Retrofit sends each query value in its string form.
        paramsMap.put("device", 1);
        paramsMap.put("app_id", 38);
        paramsMap.put("platform", "android");
        return paramsMap;
    }

}
