/*
 * Follows sessions through their life against the local server. Launching the app writes a start
 * record, and leaving sends the session body. Once the server confirms it, every record of that
 * session is deleted: start, events, end and their main records. A stop made while offline stays
 * stored and is sent on the next launch. DBUtil.deleteAllRecordsForSession removes one session's
 * records and leaves another's alone.
 */
package com.ixdetro.apidemo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.ixdetro.apidemo.OwlyHost;
import com.ixdetro.apidemo.OwlyPanel;
import com.ixdetro.apidemo.custom.enums.EventTypes;
import com.ixdetro.apidemo.model.db.tables.RecordSimpleEvent;
import com.ixdetro.apidemo.model.db.tables.RecordStartSession;
import com.ixdetro.transurfingfree.AppHost;
import com.ixdetro.transurfingfree.views.activities.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Sessions: stored at each start and stop, sent to the server, deleted as it confirms them. */
@RunWith(RobolectricTestRunner.class)
public class SessionUtilTest {

    private OwlyPanel owlyPanel;

    @BeforeClass
    public static void startServer() {
        AppHost.server();
    }

    @Before
    public void setUp() {
        AppHost.reset();
        owlyPanel = OwlyHost.prepare();
        // Puts an ad id on shared storage, so launches can send requests that carry it.
        OwlyHost.adIdFile(OwlyHost.AD_ID);
    }

    /**
     * A session counts as stored while its start record exists.
     */
    private boolean stored(String sessionId) {
        return owlyPanel.dataBase.recordStartSessionDao().getBySessionId(sessionId) != null;
    }

    @Test
    public void startAndStopSendTheSessionAndTheConfirmedOneIsDeleted() {
        AppHost host = new AppHost();
        ActivityController<MainActivity> app = OwlyHost.launch(host);
        String sessionId = owlyPanel.sessionId;
        // The launch itself wrote the start record.
        assertTrue(stored(sessionId));

        OwlyHost.leave(app);

        // The session's records go in turn on the answer's thread, its events last.
        assertTrue(host.runUntil(() -> !stored(sessionId)
                && owlyPanel.dataBase.recordSimpleEventDao().getAllSimpleEvents().isEmpty(), 10000));
        JsonObject body = OwlyHost.sessionBody(sessionId);
        assertNotNull(body);
        assertEquals("3.7", body.get("app_version").getAsString());
        assertEquals("37", body.get("app_build").getAsString());
        assertTrue(body.get("finished").getAsLong() >= body.get("created").getAsLong());
        // The single event is the one that only a first start logs, as the offline test's last
        // assertion relies on.
        assertEquals(1, body.getAsJsonArray("events").size());
        assertTrue(owlyPanel.dataBase.recordMainDao().getAllMainRecords().isEmpty());
        assertTrue(owlyPanel.dataBase.recordSimpleEventDao().getAllSimpleEvents().isEmpty());
        assertTrue(owlyPanel.dataBase.recordEndSessionDao().getAllEndSessions().isEmpty());
    }

    @Test
    public void aSessionStoppedOfflineIsSentOnTheNextStart() {
        AppHost host = new AppHost();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored before the second launch.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        ActivityController<MainActivity> app = OwlyHost.launch(host);
        String first = owlyPanel.sessionId;

        // No active network makes the stop happen offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        OwlyHost.leave(app);
        // A condition that never holds just lets the app run for 300 ms; the result is ignored.
        host.runUntil(() -> false, 300);
        assertNull(OwlyHost.sessionBody(first));
        assertNotNull("the stop is stored", owlyPanel.dataBase.recordEndSessionDao().getBySessionId(first));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The second launch, now online, sends the session stored while offline.
        app = OwlyHost.launch(host);

        // The first session's start record is deleted only after the server confirms it.
        assertTrue(host.runUntil(() -> !stored(first), 10000));
        assertNotNull(OwlyHost.sessionBody(first));
        assertTrue("only the first start logs First Open",
                owlyPanel.dataBase.recordSimpleEventDao().getBySessionId(owlyPanel.sessionId).isEmpty());
        OwlyHost.leave(app);
    }

    /**
     * Writes one simple event for the session, with its own main record at a fixed time,
     * 1700000100.
     */
    private RecordSimpleEvent event(String sessionId, String name) {
        RecordSimpleEvent event = new RecordSimpleEvent();
        event.id = DBUtil.writeMainRecord(EventTypes.SIMPLE_EVENT, owlyPanel, 1700000100);
        event.eventName = name;
        event.eventValue = "";
        event.sessionId = sessionId;
        owlyPanel.dataBase.recordSimpleEventDao().insert(event);
        return event;
    }

    @Test
    public void deletingRemovesOnlyTheConfirmedSessionsRecords() {
        for (String sessionId : new String[]{"confirmed", "kept"}) {
            // writeStartSessionRecord takes the session id from the panel, so it is set first.
            owlyPanel.sessionId = sessionId;
            DBUtil.writeStartSessionRecord(owlyPanel);
            event(sessionId, "Открыта книга");
            DBUtil.writeRecordEndSession(owlyPanel, sessionId, 1700000200);
        }
        // Read before the delete, so its id can be checked against the main records afterwards.
        RecordStartSession kept = owlyPanel.dataBase.recordStartSessionDao().getBySessionId("kept");

        DBUtil.deleteAllRecordsForSession(owlyPanel, "confirmed");

        assertNull(owlyPanel.dataBase.recordStartSessionDao().getBySessionId("confirmed"));
        assertNull(owlyPanel.dataBase.recordEndSessionDao().getBySessionId("confirmed"));
        assertTrue(owlyPanel.dataBase.recordSimpleEventDao().getBySessionId("confirmed").isEmpty());
        assertNotNull(owlyPanel.dataBase.recordEndSessionDao().getBySessionId("kept"));
        assertEquals(1, owlyPanel.dataBase.recordSimpleEventDao().getBySessionId("kept").size());
        // the kept session's start, event and end, each with its main record
        assertEquals(3, owlyPanel.dataBase.recordMainDao().getAllMainRecords().size());
        // The kept session's start still has its main record.
        assertNotNull(owlyPanel.dataBase.recordMainDao().getById(kept.id));
    }
}
