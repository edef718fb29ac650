/*
 * Checks that a purchase built with PurchaseData.Builder is logged as an event of the running
 * session and reaches the server when that session ends. The test launches MainActivity, notes the
 * session id, builds the purchase, and leaves the app. It then polls the local server for that
 * session's body and inspects its last event.
 */
package com.ixdetro.apidemo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixdetro.apidemo.OwlyHost;
import com.ixdetro.apidemo.OwlyPanel;
import com.ixdetro.transurfingfree.AppHost;
import com.ixdetro.transurfingfree.views.activities.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A purchase is logged as an event of the current session. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseDataTest {

    @BeforeClass
    public static void startServer() {
        AppHost.server();
    }

    @Before
    public void setUp() {
        AppHost.reset();
        OwlyHost.prepare();
        // Writes the ad id to shared storage, so the launched app has an id to send.
        OwlyHost.adIdFile(OwlyHost.AD_ID);
    }

    @Test
    public void purchaseIsLoggedInTheSession() {
        AppHost host = new AppHost();
        ActivityController<MainActivity> app = OwlyHost.launch(host);
        // Read after launch and before leave, while this session is the current one.
        String sessionId = OwlyPanel.getOwlyPanelInstance().sessionId;

        new PurchaseData.Builder()
                .setAmount(1990000)
                .setCurrency("RUB")
                .setProductId("b1")
                .setPurchaseType(PurchaseData.INAPP)
                .setTitle("The Morning Road")
                .setTransactionId("GPA.0000-0000")
                .setLocale("ru_RU")
                .setTransactionDate("1700000000")
                .getPurchaseData();
        // Leaving the app ends the session, which is what sends its body to the server.
        OwlyHost.leave(app);

        assertTrue(host.runUntil(() -> OwlyHost.sessionBody(sessionId) != null, 10000));
        JsonArray events = OwlyHost.sessionBody(sessionId).getAsJsonArray("events");
        // The purchase was the last thing logged, so it is the array's last element.
        JsonObject event = events.get(events.size() - 1).getAsJsonObject();
        assertEquals("androidInAppPurchase", event.get("event_name").getAsString());
        // event_value holds JSON as a string, so it is parsed a second time.
        JsonObject purchase = new Gson().fromJson(event.get("event_value").getAsString(), JsonObject.class);
        assertEquals("1.990000", purchase.get("amount").getAsString());
        assertEquals("RUB", purchase.get("currency").getAsString());
        assertEquals("b1", purchase.get("productIdentifier").getAsString());
        // A purchase of type INAPP is sent with subscription "2".
        assertEquals("2", purchase.get("subscription").getAsString());
        assertEquals("GPA.0000-0000", purchase.get("transactionIdentifier").getAsString());
        assertEquals("1700000000", purchase.get("transactionDate").getAsString());
    }
}
