package com.ixdetro.transurfingfree;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdetro.transurfingfree.handlers.UpdateMainDataService;
import com.ixdetro.transurfingfree.views.activities.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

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

    /** The titles of the books that a view shows, in order. */
    public static List<String> titles(View view) {
        List<String> titles = new ArrayList<>();
        if (view.getId() == R.id.textBookName) {
            titles.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                titles.addAll(titles(((ViewGroup) view).getChildAt(i)));
            }
        }
        return titles;
    }
}
