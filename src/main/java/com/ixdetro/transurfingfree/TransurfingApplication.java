package com.ixdetro.transurfingfree;

import android.app.Application;
import android.os.Build;

import com.google.firebase.FirebaseApp;
import com.ixdetro.apidemo.OwlyPanel;
import com.ixdetro.transurfingfree.handlers.ServiceClient;
import com.ixdetro.transurfingfree.rest.ServerAPI;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import zendesk.core.Zendesk;
import zendesk.support.Support;

/**
 * Sets up the analytics, support and push libraries once per process and holds the Retrofit API
 * of the app's server.
 */
public class TransurfingApplication extends Application {

    // Placeholders: this build reports nothing to Yandex and contacts no support desk.
    private static final String YANDEX_METRICA_API_KEY = "00000000-0000-0000-0000-000000000000";
    private static final String ZENDESK_URL = "https://support.example";
    private static final String ZENDESK_APP_ID = "zendesk-app-id";
    private static final String ZENDESK_CLIENT_ID = "zendesk-client-id";

    private static TransurfingApplication instance;

    public ServerAPI serverApi;

    public static TransurfingApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        serverApi = new Retrofit.Builder()
                .baseUrl(ServiceClient.BASE_URL + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ServerAPI.class);
        OwlyPanel.init(this);
        YandexMetrica.activate(this, YandexMetricaConfig.newConfigBuilder(YANDEX_METRICA_API_KEY)
                .withStatisticsSending(false)
                .withCrashReporting(false)
                .withLocationTracking(false)
                .build());
        Zendesk.INSTANCE.init(this, ZENDESK_URL, ZENDESK_APP_ID, ZENDESK_CLIENT_ID);
        Support.INSTANCE.init(Zendesk.INSTANCE);
        FirebaseApp.initializeApp(this);
    }

    /**
     * Manufacturer and model with the first letter capitalised, e.g. "Samsung SM-G960F"; the
     * manufacturer is not repeated when the model already starts with it.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
