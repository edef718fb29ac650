package com.ixdetro.apidemo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixdetro.apidemo.util.AppUtil;
import com.ixdetro.transurfingfree.AppHost;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.views.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part for the analytics library's tests: the parts of a device and a launch that
 * Robolectric leaves out, and the bodies the local server received.
 */
public class OwlyHost {

    public static final String AD_ID = "38400000-8cf0-11bd-b23e-10b96e40000d";

    /** For a test's @Before (after AppHost.reset()): the library as this test's application started it. */
    public static OwlyPanel prepare() {
        Application app = RuntimeEnvironment.getApplication();
        // The application's onCreate started the library, but a previous test in this JVM left its
        // own instance, which the library keeps.
        if (OwlyPanel.owlyPanelInstance.mContext != app) {
            OwlyPanel.owlyPanelInstance = new OwlyPanel(app, AppUtil.getDeveloperToken(app));
        }
        AppHost.createProcessLifecycleProvider();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the one-time notice MainActivity shows on a first start is not part of these jobs
        new PreferencesManager(app).setCheckedAlertRestore("пройдено2");
        return OwlyPanel.owlyPanelInstance;
    }

    /**
     * Google's ad id client finds no Play services under Robolectric: the ad id as another app of
     * the same maker leaves it on shared storage.
     */
    public static void adIdFile(String adId) {
        File dir = new File(Environment.getExternalStorageDirectory(), ".IxdeTro");
        dir.mkdirs();
        try {
            Files.write(new File(dir, "owlyapiadid.txt").toPath(), adId.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Brings the app to the screen, as a launch does, and waits for the library's new session and
     * for the device's registration.
     */
    public static ActivityController<MainActivity> launch(AppHost host) {
        String previous = OwlyPanel.owlyPanelInstance.sessionId;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        host.activities.add(controller.get());
        host.runUntil(() -> OwlyPanel.owlyPanelInstance.sessionId != null
                && !OwlyPanel.owlyPanelInstance.sessionId.equals(previous)
                && OwlyPanel.owlyPanelInstance.preferencesUtil.isUserRegistered(), 10000);
        return controller;
    }

    /** Takes the app off the screen; the process lifecycle reports the stop 700 ms later. */
    public static void leave(ActivityController<MainActivity> controller) {
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The JSON bodies the local server received at the analytics endpoint, oldest first. */
    public static List<JsonObject> bodies(String endpoint) {
        List<JsonObject> bodies = new ArrayList<>();
        for (String body : AppHost.server().getAnalyticsBodies(endpoint)) {
            bodies.add(new Gson().fromJson(body, JsonObject.class));
        }
        return bodies;
    }

    /** The session body the local server received for the session id, or null. */
    public static JsonObject sessionBody(String sessionId) {
        for (JsonObject body : bodies("session")) {
            if (body.get("session_id").getAsString().equals(sessionId)) {
                return body;
            }
        }
        return null;
    }
}
