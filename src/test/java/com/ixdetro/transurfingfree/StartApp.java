package com.ixdetro.transurfingfree;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.ixdetro.apidemo.OwlyHost;
import com.ixdetro.apidemo.OwlyPanel;
import com.ixdetro.transurfingfree.views.activities.MainActivity;
import com.ixdetro.transurfingfree.views.activities.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's start, as the README runs it: the local server, then SplashActivity as a first start
 * would launch it, each service and activity it starts, until the library shows the catalogue.
 * Prints each screen with its texts and saves a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void startServer() {
        AppHost.server();
    }

    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        AppHost.createProcessLifecycleProvider();
        // Play services, which gives the ad id on a device, is not under Robolectric.
        OwlyHost.adIdFile(OwlyHost.AD_ID);
        AppHost host = new AppHost();
        host.open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Set<Activity> shown = new HashSet<>();
        boolean reached = host.runUntil(() -> {
            for (Activity activity : host.activities) {
                if (!shown.contains(activity)) {
                    shown.add(activity);
                    show(activity);
                }
            }
            return host.top() instanceof MainActivity && AppHost.texts(host.top()).contains("The Morning Road");
        }, 60000);
        host.runUntil(() -> false, 3000); // lets the covers arrive for the picture
        AppHost.runFrames(host.top());
        show(host.top());
        assertTrue("the library screen shows the catalogue", reached);
        System.out.println("== analytics: " + AppHost.server().getAnalyticsBodies("init").size() + " init received, session "
                + OwlyPanel.owlyPanelInstance.sessionId + " ==");
        assertTrue("the analytics init reaches the server", !AppHost.server().getAnalyticsBodies("init").isEmpty());
    }

    private static void show(Activity activity) {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name + " ==");
        for (String text : AppHost.texts(activity)) {
            System.out.println("  " + text);
        }
        try {
            File png = new File("target/screens/" + name + ".png");
            AppHost.savePng(activity, png);
            System.out.println("  (picture: " + png + ")");
        } catch (Exception e) {
            System.out.println("  (no picture: " + e + ")");
        }
    }
}
