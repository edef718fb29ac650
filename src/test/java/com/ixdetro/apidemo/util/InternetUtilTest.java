/*
 * Calls the InternetUtil body builders directly, with no server involved. The profile body is
 * built from the panel's owlyPanelProfile. End-session bodies are built from records that the
 * session helper writes into the panel's database: a start record at 1700000000 and simple events
 * at the given times, each linked to its own main record. The tests check which fields are sent
 * and how a session without a stop gets its end time.
 */
package com.ixdetro.apidemo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ixdetro.apidemo.OwlyHost;
import com.ixdetro.apidemo.OwlyPanel;
import com.ixdetro.apidemo.custom.enums.EventTypes;
import com.ixdetro.apidemo.custom.enums.Gender;
import com.ixdetro.apidemo.data.OwlyPanelProfile;
import com.ixdetro.apidemo.model.db.tables.RecordSimpleEvent;
import com.ixdetro.apidemo.model.db.tables.RecordStartSession;
import com.ixdetro.transurfingfree.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The request bodies the library builds: profile fields and sessions. */
@RunWith(RobolectricTestRunner.class)
public class InternetUtilTest {

    private OwlyPanel owlyPanel;

    @Before
    public void setUp() {
        AppHost.reset();
        owlyPanel = OwlyHost.prepare();
    }

    @Test
    public void profileRequestHasTheSetFieldsOnly() {
        // The profile is set on the panel directly, bypassing the Builder and the database.
        OwlyPanelProfile profile = new OwlyPanelProfile();
        profile.email = "reader@example.com";
        profile.gender = Gender.FEMALE;
        profile.age = 34;
        // Zero counts as unset, so height must not appear in the body.
        profile.height = 0;
        profile.weight = 70;
        profile.customProfiles.put("plan", "annual");
        owlyPanel.owlyPanelProfile = profile;

        Map<String, Object> body = InternetUtil.getBodyForUpdateProfile(owlyPanel);

        assertEquals("reader@example.com", body.get("email"));
        assertEquals(2, body.get("gender"));
        assertEquals(34, body.get("age"));
        assertEquals(70, body.get("weight"));
        assertEquals("annual", body.get("plan"));
        assertFalse("an unset number is left out", body.containsKey("height"));
        assertFalse("an unset text is left out", body.containsKey("phone"));
        // Custom entries are flattened into top-level keys, such as "plan", rather than nested
        // under customProfiles.
        assertFalse(body.containsKey("customProfiles"));
    }

    /** A session started at 1700000000, with events at the given times. */
    private void session(String sessionId, long... eventTimes) {
        RecordStartSession start = new RecordStartSession();
        // The id of the main record becomes the start record's id, which links the two; the test
        // below deletes the start through that id.
        start.id = DBUtil.writeMainRecord(EventTypes.START_SESSION, owlyPanel, 1700000000);
        start.sessionId = sessionId;
        owlyPanel.dataBase.recordStartSessionDao().insert(start);
        for (long time : eventTimes) {
            RecordSimpleEvent event = new RecordSimpleEvent();
            // Each event gets its own main record carrying its time, which is sent as
            // "registered".
            event.id = DBUtil.writeMainRecord(EventTypes.SIMPLE_EVENT, owlyPanel, time);
            event.eventName = "Поиск";
            event.eventValue = "";
            event.sessionId = sessionId;
            owlyPanel.dataBase.recordSimpleEventDao().insert(event);
        }
    }

    @Test
    public void sessionBodies() {
        session("closed", 1700000010);
        // Only "closed" gets an explicit end, at 1700000300; the other two sessions are left open.
        DBUtil.writeRecordEndSession(owlyPanel, "closed", 1700000300);
        session("open with events", 1700000010, 1700000020);
        session("open without events");

        Map<String, Object> closed = InternetUtil.getBodyForEndSession(owlyPanel, "closed");
        assertEquals("closed", closed.get("session_id"));
        // Times are sent as strings of seconds.
        assertEquals("1700000000", closed.get("created"));
        assertEquals("1700000300", closed.get("finished"));
        List<?> events = (List<?>) closed.get("events");
        assertEquals(1, events.size());
        assertEquals("1700000010", ((Map<?, ?>) events.get(0)).get("registered"));

        // a session never stopped ends at its last event, or at its start, and the end is stored
        assertEquals("1700000020", InternetUtil.getBodyForEndSession(owlyPanel, "open with events").get("finished"));
        assertEquals("1700000000", InternetUtil.getBodyForEndSession(owlyPanel, "open without events").get("finished"));
        // Building the body also wrote an end record for the open session.
        assertNotNull(owlyPanel.dataBase.recordEndSessionDao().getBySessionId("open without events"));

        // a start whose main record is gone is not sent
        owlyPanel.dataBase.recordMainDao().deleteSession(owlyPanel.dataBase.recordStartSessionDao().getBySessionId("closed").id);
        assertNull(InternetUtil.getBodyForEndSession(owlyPanel, "closed"));
    }
}
