/*
 * Checks that saving a profile through OwlyPanelProfile.Builder both stores the fields in the
 * panel's database and sends them in an update-profile request to the local server. Each test
 * resets the app's singletons and prepares a fresh panel. nextProfileRequest wraps a save so that
 * the assertions read the request body that this save produced. The second test checks that a
 * later save merges with the fields of an earlier one.
 */
package com.ixdetro.apidemo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.ixdetro.apidemo.OwlyHost;
import com.ixdetro.apidemo.OwlyPanel;
import com.ixdetro.apidemo.custom.enums.Gender;
import com.ixdetro.apidemo.custom.enums.ProfileFields;
import com.ixdetro.apidemo.util.DBUtil;
import com.ixdetro.transurfingfree.AppHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The user's profile: the Builder's fields are stored and sent to update-profile. */
@RunWith(RobolectricTestRunner.class)
public class OwlyPanelProfileTest {

    /**
     * Prepared again in each setUp; the assertions read its dataBase and preferencesUtil.
     */
    private OwlyPanel owlyPanel;
    /**
     * Used only for runUntil, which idles the main looper and polls a condition until it holds or
     * the time runs out.
     */
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void startServer() {
        AppHost.server();
    }

    @Before
    public void setUp() {
        // Must run before prepare so the new panel is not tied to the previous test's application.
        AppHost.reset();
        owlyPanel = OwlyHost.prepare();
    }

    private JsonObject nextProfileRequest(Runnable save) {
        // Counts the bodies already recorded, so the body returned is the one this save caused.
        // For example, with one earlier body, sent is 1, the wait ends once there are 2, and
        // get(1) is returned.
        int sent = OwlyHost.bodies("update-profile").size();
        save.run();
        // Fails the test if no new update-profile request arrives within 10 seconds.
        assertTrue(host.runUntil(() -> OwlyHost.bodies("update-profile").size() > sent, 10000));
        return OwlyHost.bodies("update-profile").get(sent);
    }

    @Test
    public void builderFieldsAreStoredAndSent() {
        JsonObject body = nextProfileRequest(() -> new OwlyPanelProfile.Builder()
                .setField(ProfileFields.email, "reader@example.com")
                .setField(ProfileFields.gender, Gender.FEMALE)
                .setField(ProfileFields.age, 34)
                .setField(ProfileFields.height, 172)
                .addCustomField("plan", "annual")
                .save());

        // Reads the profile back from the database, so this checks what was stored rather than
        // what the Builder holds.
        OwlyPanelProfile stored = DBUtil.initProfile(owlyPanel.dataBase);
        assertEquals("reader@example.com", stored.email);
        assertEquals(Gender.FEMALE, stored.gender);
        assertEquals(34, stored.age);
        assertEquals(172, stored.height);
        assertEquals("annual", stored.customProfiles.get("plan"));

        assertEquals("reader@example.com", body.get("email").getAsString());
        // Gender travels as a number, and FEMALE arrives as 2.
        assertEquals(2, body.get("gender").getAsInt());
        assertEquals(34, body.get("age").getAsInt());
        assertEquals(172, body.get("height").getAsInt());
        assertEquals("annual", body.get("plan").getAsString());
        assertFalse("weight was never set", body.has("weight"));
        // The profile-updated flag is set only after the request, so it is polled for up to 5
        // seconds.
        assertTrue(host.runUntil(() -> owlyPanel.preferencesUtil.isProfileUpdated(), 5000));
    }

    @Test
    public void aLaterSaveKeepsTheEarlierFields() {
        nextProfileRequest(() -> new OwlyPanelProfile.Builder()
                .setField(ProfileFields.email, "reader@example.com").setField(ProfileFields.age, 34).save());

        // A one-slot array, because the lambda may capture only effectively final locals; it keeps
        // the profile that save() returns.
        OwlyPanelProfile[] saved = new OwlyPanelProfile[1];
        JsonObject body = nextProfileRequest(() -> saved[0] = new OwlyPanelProfile.Builder()
                .setField(ProfileFields.phone, "+70000000000")
                .addCustomField("email", "custom@example.com")
                .save());

        assertEquals("+70000000000", body.get("phone").getAsString());
        // The email from the first save wins over the custom "email" key from the second.
        assertEquals("a custom key named like a field is dropped", "reader@example.com", body.get("email").getAsString());
        // Age was set only in the first save but is sent again with the second.
        assertEquals(34, body.get("age").getAsInt());
        assertEquals("the saved profile keeps the age", 34, saved[0].age);
    }
}
