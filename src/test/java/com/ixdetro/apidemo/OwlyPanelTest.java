/*
 * Robolectric tests that launch MainActivity against the shared local server and check what the
 * analytics library does. A first start sends one init body and records a single first-open event.
 * Events logged during a session arrive in the session body after the app leaves the screen.
 * Before each launch, a test resets the host, prepares the library instance and writes the ad id
 * file.
 */
package com.ixdetro.apidemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixdetro.apidemo.model.db.tables.RecordSimpleEvent;
import com.ixdetro.transurfingfree.AppHost;
import com.ixdetro.transurfingfree.views.activities.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The analytics library as the app starts it, and the events it records. */
@RunWith(RobolectricTestRunner.class)
public class OwlyPanelTest {

    private OwlyPanel owlyPanel;

    @BeforeClass
    public static void startServer() {
        // Calls AppHost.server() once before any test of the class; the returned value is not kept
        // here.
        AppHost.server();
    }

    @Before
    public void setUp() {
        // The order matters: the reset comes first, then prepare, then the ad id file, which the
        // launch reads.
        AppHost.reset();
        owlyPanel = OwlyHost.prepare();
        OwlyHost.adIdFile(OwlyHost.AD_ID);
    }

    @Test
    public void firstStartLogsFirstOpenAndRegistersTheDevice() {
        AppHost host = new AppHost();
        // The server is shared across tests, so earlier init bodies are counted first and only the
        // one added by this launch is checked.
        int inits = OwlyHost.bodies("init").size();

        ActivityController<MainActivity> app = OwlyHost.launch(host);

        assertEquals("the developer token from the manifest", "owly-developer-token", owlyPanel.developerToken);
        assertTrue(owlyPanel.preferencesUtil.isUserRegistered());
        List<JsonObject> init = OwlyHost.bodies("init");
        assertEquals(inits + 1, init.size());
        assertEquals("Android", init.get(inits).get("device_os").getAsString());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), init.get(inits).get("device_os_version").getAsString());
        List<RecordSimpleEvent> events = owlyPanel.dataBase.recordSimpleEventDao().getBySessionId(owlyPanel.sessionId);
        assertEquals(1, events.size());
        assertEquals("First Open", events.get(0).eventName);
        assertFalse(owlyPanel.preferencesUtil.isFirstOpened());
        OwlyHost.leave(app);
    }

    @Test
    public void eventsAreRecordedInTheCurrentSession() {
        AppHost host = new AppHost();
        ActivityController<MainActivity> app = OwlyHost.launch(host);
        String sessionId = owlyPanel.sessionId;

        OwlyPanel.event("Открыта книга", "The Morning Road");
        OwlyPanel.eventNoValue("Поиск");
        OwlyHost.leave(app);

        // Leaving the screen ends the session. The test polls up to the 10000 limit for a session
        // body carrying this session id.
        assertTrue(host.runUntil(() -> OwlyHost.sessionBody(sessionId) != null, 10000));
        JsonArray events = OwlyHost.sessionBody(sessionId).getAsJsonArray("events");
        // There are three events, in order: the first-open event from the launch, then the two
        // logged here. eventNoValue arrives with an empty event_value.
        assertEquals(3, events.size());
        assertEquals("First Open", events.get(0).getAsJsonObject().get("event_name").getAsString());
        assertEquals("Открыта книга", events.get(1).getAsJsonObject().get("event_name").getAsString());
        assertEquals("The Morning Road", events.get(1).getAsJsonObject().get("event_value").getAsString());
        assertEquals("Поиск", events.get(2).getAsJsonObject().get("event_name").getAsString());
        assertEquals("", events.get(2).getAsJsonObject().get("event_value").getAsString());
    }
}
