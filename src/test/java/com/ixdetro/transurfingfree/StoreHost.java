package com.ixdetro.transurfingfree;

import android.content.Intent;

import com.ixdetro.transurfingfree.handlers.UpdateMainDataService;
import com.ixdetro.transurfingfree.views.activities.MainActivity;

import org.robolectric.RuntimeEnvironment;

/** For the store's tests: the catalogue saved by the app's own update, then the library screen. */
public final class StoreHost {

    private StoreHost() {
    }

    /** Runs UpdateMainDataService against the local server and opens MainActivity's library. */
    public static MainActivity openLibrary(AppHost host) {
        host.runService(new Intent(RuntimeEnvironment.getApplication(), UpdateMainDataService.class));
        MainActivity main = host.open(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        if (!host.runUntil(() -> AppHost.texts(main).contains("The Morning Road"), 30000)) {
            throw new AssertionError("the library shows no catalogue");
        }
        return main;
    }
}
