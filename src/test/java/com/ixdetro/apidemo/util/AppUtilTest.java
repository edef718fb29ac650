/*
 * Checks how the ad id is found and spread. When a file on shared storage holds the ad id, it
 * becomes the panel's userAdID, is stored in the profile's custom fields, and is sent as the
 * second argument of each ServerAPI call. Without the file, getAdId takes the id from the stored
 * profile and writes it to that file. The first test wraps the panel's serverApi in a dynamic
 * proxy that logs each call's method name and second argument, then forwards the call to the real
 * API.
 */
package com.ixdetro.apidemo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ixdetro.apidemo.OwlyHost;
import com.ixdetro.apidemo.OwlyPanel;
import com.ixdetro.apidemo.custom.enums.ProfileFields;
import com.ixdetro.apidemo.data.OwlyPanelProfile;
import com.ixdetro.apidemo.model.rest.ServerAPI;
import com.ixdetro.transurfingfree.AppHost;
import com.ixdetro.transurfingfree.views.activities.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The ad id: found on shared storage or in the stored profile, kept in both, sent as udid. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    private OwlyPanel owlyPanel;
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void startServer() {
        AppHost.server();
    }

    @Before
    public void setUp() {
        AppHost.reset();
        owlyPanel = OwlyHost.prepare();
    }

    @Test
    public void adIdFromSharedStorageIsStoredAndSentWithEveryRequest() {
        OwlyHost.adIdFile(OwlyHost.AD_ID);
        // the udid each request to the local server carries, in order
        List<String> udids = Collections.synchronizedList(new ArrayList<>());
        // Keeps the real API so the proxy can forward every call to it.
        ServerAPI server = owlyPanel.serverApi;
        // Installed before launch, so that the first requests already pass through the recorder.
        owlyPanel.serverApi = (ServerAPI) Proxy.newProxyInstance(ServerAPI.class.getClassLoader(), new Class<?>[]{ServerAPI.class},
                (proxy, method, args) -> {
                    // Records entries such as "updateProfile <ad id>", in call order.
                    udids.add(method.getName() + " " + args[1]);
                    return method.invoke(server, args);
                });

        ActivityController<MainActivity> app = OwlyHost.launch(host);

        assertEquals(OwlyHost.AD_ID, owlyPanel.userAdID);
        assertEquals(OwlyHost.AD_ID, DBUtil.initProfile(owlyPanel.dataBase).customProfiles.get("owlyAdID"));
        // Waits for at least three server calls, which gives the loop below something to check.
        assertTrue(host.runUntil(() -> udids.size() >= 3, 10000));
        // The profile update is the first request after launch.
        assertEquals("updateProfile " + OwlyHost.AD_ID, udids.get(0));
        for (String udid : udids) {
            assertTrue(udid, udid.endsWith(" " + OwlyHost.AD_ID));
        }
        OwlyHost.leave(app);
    }

    @Test
    public void adIdFromTheStoredProfileIsWrittenToSharedStorage() throws Exception {
        // setUp writes no shared file in this test, so the stored profile is the only source of
        // the id.
        new OwlyPanelProfile.Builder().setField(ProfileFields.owlyAdID, "stored-ad-id").save();

        assertEquals("stored-ad-id", AppUtil.getAdId(owlyPanel));

        assertEquals("stored-ad-id", owlyPanel.userAdID);
        // The file getAdId writes on external storage, under a hidden directory.
        File file = new File(Environment.getExternalStorageDirectory(), ".IxdeTro/owlyapiadid.txt");
        assertEquals("stored-ad-id", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // shared storage comes first
        OwlyHost.adIdFile("shared-ad-id");
        // With both sources present, the file's value is returned instead of the stored
        // "stored-ad-id".
        assertEquals("shared-ad-id", AppUtil.getAdId(owlyPanel));
    }
}
