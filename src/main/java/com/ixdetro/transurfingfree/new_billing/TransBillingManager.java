/*
 * Connects to the billing client, loads product details and purchase history for a fixed SKU list,
 * and turns each purchase into local changes. Every purchase, whether restored from history or
 * newly bought, is first checked with the app's server API by SKU and token. The reply decides
 * whether it counts as bought and which handler applies: a Taro bundle or single update,
 * full-bundle copying through ServiceSaveAllBooks, or per-book verification through
 * ServiceCheckBook. Billing calls go through executeServiceRequest, which connects first when
 * needed. New confirmed purchases also notify the activity that started the flow.
 */
package com.ixdetro.transurfingfree.new_billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ixdetro.apidemo.data.PurchaseData;
import com.ixdetro.transurfingfree.TransurfingApplication;
import com.ixdetro.transurfingfree.model.persistent.DBManager;
import com.ixdetro.transurfingfree.model.persistent.DBTaro;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.rest.callback.ZProducts;
import com.ixdetro.transurfingfree.utils.InternetUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The billing client calls back into this object with purchase updates, history results and SKU
 * details.
 */
public class TransBillingManager implements PurchasesUpdatedListener, PurchaseHistoryResponseListener, SkuDetailsResponseListener {
    private final String TAG = "trans2018";
    private BillingClient mBillingClient;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built manager; it is
     * set back to null on disconnect.
     */
    private static volatile TransBillingManager billInstance;
    /**
     * Holds SKU details keyed by SKU, filled by onSkuDetailsResponse and read when a new purchase
     * is confirmed; it stays empty until the query answers.
     */
    private LinkedHashMap<String,SkuDetails> skuDetails = new LinkedHashMap<>();
    private ArrayList<String> listOfSuks = new ArrayList<String>();
    /**
     * Holds the activity from the last purchase flow. It must implement BillingListener, because
     * checkIsPurchase casts it.
     */
    private Context purchaceActivity;
    private DBTaro dbTaro;
    private DBManager dbManager;
    private PreferencesManager preferencesManager;

    /**
     * The manager is built lazily from the application context. After onBillingServiceDisconnected
     * clears it, the next call builds a new manager with a new client.
     */
    public static TransBillingManager getInstance() {
        if (billInstance == null) {
            synchronized (TransBillingManager.class) {
                if (billInstance == null) {
                    billInstance = new TransBillingManager(TransurfingApplication.getInstance().getApplicationContext());
                }
            }
        }
        return billInstance;
    }

    public TransBillingManager(Context context) {
        mBillingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .build();

        // Builds 42 SKUs interleaved by index: b1-b18, a1-a14 and t1-t6. For example, i = 0 adds
        // b1, a1 and t1, while i = 10 adds only b11 and a11. Four fixed SKUs follow the loop.
        for (int i = 0; i < 18; i++){
            listOfSuks.add("com.ixdetro.transurfingfree.b".concat(String.valueOf(i + 1)));
            if (i < 14) listOfSuks.add("com.ixdetro.transurfingfree.a".concat(String.valueOf(i + 1)));
            if (i < 6) listOfSuks.add("com.ixdetro.transurfingfree.t".concat(String.valueOf(i + 1)));
        }
        listOfSuks.add("com.ixdetro.transurfing.b17");
        listOfSuks.add("com.ixdetro.transurfingfree.allbooks");
        listOfSuks.add("com.ixdetro.transurfingfree.allaudio");
        listOfSuks.add("com.ixdetro.transurfingfree.alltaro");
        dbTaro = DBTaro.getInstance(context);
        dbManager = DBManager.getInstance(context);
        preferencesManager = new PreferencesManager(context);
        // The constructor starts the connection, and both queries run once it reports OK. The
        // client is ready by then, so their own executeServiceRequest calls run at once.
        executeServiceRequest(() -> {
            // Start querying purchases and product details once the client
            // is ready.
            querySkuDetailsAsync(BillingClient.SkuType.INAPP);
            queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP);
        });
    }

    /**
     * The response code is not checked: any non-null list is cached, and a later entry for the
     * same SKU replaces the earlier one.
     */
    @Override
    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
        if (skuDetailsList != null) {
            for (SkuDetails skuDetails1 : skuDetailsList) {
                skuDetails.put(skuDetails1.getSku(), skuDetails1);
            }
        }
    }

    /**
     * History entries are handled as restores, so checkIsPurchase neither notifies nor builds
     * purchase data for them.
     */
    @Override
    public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {
        if (purchasesList != null && mBillingClient != null && responseCode == BillingClient.BillingResponse.OK) {
            checkPurchases(purchasesList, true);
        }
    }

    /**
     * ITEM_ALREADY_OWNED is handled like OK, so an owned item is still applied locally.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (purchases != null) {
            if (responseCode == BillingClient.BillingResponse.OK || responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
                checkPurchases(purchases, false);
            }
        }
    }

    /**
     * Sends one server request per purchase, and each reply is handled in its own callback.
     */
    private void checkPurchases(List<Purchase> purchasesList, boolean isRestore){
        for (int i=0;i<purchasesList.size();i++){
            final Purchase purchase = purchasesList.get(i);
            TransurfingApplication.getInstance().serverApi.getPurchaiceInapp(InternetUtils.getQueryPurchaceInfo(purchase.getSku(), purchase.getPurchaseToken()) ).enqueue(new Callback<ZProducts>() {
                @Override
                public void onResponse(Call<ZProducts> call, Response<ZProducts> response) {
                    if(response.isSuccessful() && response.body() != null){
                        String identifier = response.body().purchaseProductId;
                        boolean isPurchase = false;
                        // productPurchase 0 from the server means bought; any other value is
                        // handled as not bought.
                        if(response.body().productPurchase == 0){
                            isPurchase = true;
                        }
                        // Exact identifiers are tested before the contains checks. alltaro,
                        // allbooks, allaudio and adsfree all contain the a prefix, and b12
                        // contains the b prefix, so reordering would send them to the per-book
                        // branches.
                        if (identifier.equals("com.ixdetro.transurfingfree.alltaro")){
                            try {
                                dbTaro.open();
                                // The Taro bundle flag is written with isPurchase whether it is
                                // true or false.
                                dbTaro.updateTaroBundle(isPurchase);
                                dbTaro.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else if(identifier.equals("com.ixdetro.transurfingfree.allbooks")) {
                            // Bundles act only when bought; a not-bought reply changes nothing
                            // here.
                            if(isPurchase) {
                                Intent intent = new Intent(TransurfingApplication.getInstance().getApplicationContext(), ServiceSaveAllBooks.class);
                                intent.putExtra(ServiceSaveAllBooks.TAG_BOOK_TYPE, 0);
                                try {
                                    TransurfingApplication.getInstance().getApplicationContext().startService(intent);
                                    // The preference is set only after startService returns, so a
                                    // refused start (IllegalStateException) leaves the flag unset.
                                    preferencesManager.setBundleBookPurchasd(true);
                                }catch (IllegalStateException e){
                                    e.printStackTrace();
                                }

                            }
                        } else if(identifier.equals("com.ixdetro.transurfingfree.allaudio")){
                            if(isPurchase) {
                                Intent intent = new Intent(TransurfingApplication.getInstance().getApplicationContext(), ServiceSaveAllBooks.class);
                                intent.putExtra(ServiceSaveAllBooks.TAG_BOOK_TYPE, 1);
                                try {
                                    TransurfingApplication.getInstance().getApplicationContext().startService(intent);
                                    preferencesManager.setBundleAudioPurchasd(true);
                                }catch (IllegalStateException e){
                                    e.printStackTrace();
                                }

                            }
                        } else if("com.ixdetro.transurfingfree.adsfree".equals(identifier)) {
                            //nothing

                        } else if("com.ixdetro.transurfingfree.b12".equals(identifier)) {
                            //nothing

                        } else if(identifier.contains("com.ixdetro.transurfingfree.t")){
                            // A t-prefixed SKU updates the entry for this identifier with the
                            // bought flag, true or false.
                            try {
                                dbTaro.open();
                                dbTaro.updateTaro(identifier, isPurchase);
                                dbTaro.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else if(identifier.contains("com.ixdetro.transurfingfree.a")){
                            // Per-book verification runs whether or not the server reported the
                            // item as bought. For a-prefixed SKUs, the action packs the JSON,
                            // signature, type "1" and SKU in the order ServiceCheckBook parses.
                            Intent intent = new Intent(TransurfingApplication.getInstance().getApplicationContext(), ServiceCheckBook.class);
                            intent.setAction(ServiceCheckBook.TAG_RESPONCE_DATA
                                    .concat(purchase.getOriginalJson()
                                    .concat(ServiceCheckBook.TAG_SIGNATURE)
                                    .concat(purchase.getSignature())
                                    .concat(ServiceCheckBook.TAG_BOOK_TYPE)
                                    .concat("1")
                                    .concat(ServiceCheckBook.TAG_SKU)
                                    .concat(identifier)));
                            try {
                                TransurfingApplication.getInstance().getApplicationContext().startService(intent);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        } else if(identifier.contains("com.ixdetro.transurfingfree.b") || identifier.equals("com.ixdetro.transurfing.b17")){
                            // b-prefixed SKUs and the separate transurfing.b17 identifier take the
                            // same path with type "0".
                            Intent intent = new Intent(TransurfingApplication.getInstance().getApplicationContext(), ServiceCheckBook.class);
                            intent.setAction(ServiceCheckBook.TAG_RESPONCE_DATA
                                    .concat(purchase.getOriginalJson()
                                    .concat(ServiceCheckBook.TAG_SIGNATURE)
                                    .concat(purchase.getSignature())
                                    .concat(ServiceCheckBook.TAG_BOOK_TYPE)
                                    .concat("0")
                                    .concat(ServiceCheckBook.TAG_SKU)
                                    .concat(identifier)));
                            try {
                                TransurfingApplication.getInstance().getApplicationContext().startService(intent);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }

                        // Runs for every identifier, including those with no local action above.
                        checkIsPurchase(purchase, isRestore, isPurchase);
                    }
                }

                // A failed request applies nothing for this purchase.
                @Override
                public void onFailure(Call<ZProducts> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Only new, confirmed purchases go on. Purchase data is built only when details for the SKU
     * are cached, with the price in micros and the time converted from milliseconds to seconds,
     * e.g. 12345678 becomes "12345".
     */
    private void checkIsPurchase(Purchase purchase, boolean isRestore, boolean isPurchased) {
        if(!isRestore && isPurchased){

                if (skuDetails.get(purchase.getSku()) != null) {
                    new PurchaseData.Builder()
                            .setAmount(skuDetails.get(purchase.getSku()).getPriceAmountMicros())
                            .setCurrency(skuDetails.get(purchase.getSku()).getPriceCurrencyCode())
                            .setProductId(purchase.getSku())
                            .setPurchaseType(skuDetails.get(purchase.getSku()).getType())
                            .setTitle(skuDetails.get(purchase.getSku()).getTitle())
                            .setTransactionId(purchase.getOrderId())
                            .setLocale(Locale.getDefault().toString())
                            .setTransactionDate(String.valueOf(purchase.getPurchaseTime() / 1000))
                            .getPurchaseData();
                }
            // Notifies the activity from the last initiatePurchaseFlow, if there is one, with the
            // purchased SKU.
            if(purchaceActivity != null) ((BillingListener)purchaceActivity).onPurchased(purchase.getSku());
        }
    }

    /**
     * Results arrive in onPurchaseHistoryResponse and are processed as restores.
     */
    public void queryPurchaseHistoryAsync(String skuType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.queryPurchaseHistoryAsync(skuType, TransBillingManager.this);
            }
        });
    }

    /**
     * Asks for the details of every SKU in listOfSuks; the results go to onSkuDetailsResponse.
     */
    private void querySkuDetailsAsync(String skuType) {
        // Query the sku details asynchronously.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(listOfSuks).setType(skuType);
                mBillingClient.querySkuDetailsAsync(params.build(), TransBillingManager.this);
            }
        });
    }

    /**
     * If the client is not ready, the work waits for a connection, and it is dropped if setup does
     * not return OK.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mBillingClient != null && mBillingClient.isReady()) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * oldSkus is passed as the replaced SKU, and the outcome comes back through
     * onPurchasesUpdated.
     */
    public void initiatePurchaseFlow(final Activity activity, final String skuId, final String oldSkus, final String billingType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams purchaseParams =
                        BillingFlowParams.newBuilder()
                                .setSku(skuId).setType(billingType)
                                .setOldSku(oldSkus)
                                .build();
                mBillingClient.launchBillingFlow(activity, purchaseParams);
                // Stored after launching so that the result callback can reach this activity
                // through BillingListener.
                purchaceActivity = activity;
            }
        });
    }


    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    // The billing client is ready.

                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the singleton makes the next getInstance create a new manager and
                // client, while existing references keep this one.
                billInstance = null;

            }
        });
    }

    /**
     * Ends the client connection; the singleton stays set.
     */
    public void stopServiceConnection(){
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
    }

}
