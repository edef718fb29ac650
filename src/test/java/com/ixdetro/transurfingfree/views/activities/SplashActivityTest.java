/*
 * Drives a first start of the app from the splash screen through to the library, then checks the
 * refresh button on two different screens. One AppHost opens the splash. A text watcher records
 * each status message the splash shows. The test then waits for MainActivity to become the top
 * screen and checks three book rows and the slider page count. The count of started
 * UpdateMainDataService intents is the thread through the test: it rises once for the first start
 * and once for each refresh click.
 */
package com.ixdetro.transurfingfree.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;
import com.ixdetro.transurfingfree.AppHost;
import com.ixdetro.transurfingfree.StoreHost;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.handlers.UpdateMainDataService;
import com.ixdetro.transurfingfree.views.custom.SlidersViewPager;
import com.ixdetro.transurfingfree.views.fragments.CollectionsFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** First start: the splash runs the catalogue update and opens the library; refresh runs it again. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Runs once for the whole class, before the per-test reset in setUp.
     */
    @BeforeClass
    public static void startServer() {
        AppHost.server();
    }

    @Before
    public void setUp() {
        AppHost.reset();
        // Every test starts with these storage and phone-state permissions already granted to the
        // application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Counts the recorded service intents whose component class is UpdateMainDataService. Other
     * services started on the way are ignored. The test expects 2 after the first refresh and 3
     * after the second.
     */
    private static long updates(AppHost host) {
        return host.services.stream()
                .filter(i -> i.getComponent().getClassName().equals(UpdateMainDataService.class.getName())).count();
    }

    /** The titles of the books in the library's row under the header. */
    static List<String> row(MainActivity main, String header) {
        // findViewsWithText collects every view under the window whose text matches the header.
        // Only the first match is used, so the header text must not appear earlier anywhere in the
        // layout.
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, header, View.FIND_VIEWS_WITH_TEXT);
        // The header's parent is its row. That row's parent holds all rows in order, so the books
        // follow as the next sibling. For example, if the header row is child 4, the titles are
        // read from child 5.
        View headerRow = (View) found.get(0).getParent();
        ViewGroup rows = (ViewGroup) headerRow.getParent();
        return StoreHost.titles(rows.getChildAt(rows.indexOfChild(headerRow) + 1));
    }

    private static Set<String> set(String... titles) {
        return new HashSet<>(Arrays.asList(titles));
    }

    @Test
    public void firstStartShowsPhasesOpensTheLibraryAndRefreshRunsTheUpdateAgain() {
        AppHost host = new AppHost();
        SplashActivity splash = host.open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        List<String> phases = new ArrayList<>();
        ((TextView) splash.findViewById(R.id.textStatusProgress)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                // Records a message only when it differs from the last one recorded. If the same
                // status text is set twice in a row, it appears once, so the list can be compared
                // with the five expected phases exactly.
                if (phases.isEmpty() || !phases.get(phases.size() - 1).equals(s.toString())) {
                    phases.add(s.toString());
                }
            }
        });
        // Waits up to 60 seconds. The catalogue must be loaded and shown, not just the activity
        // opened, before the phases and rows are checked.
        assertTrue("the library shows the catalogue", host.runUntil(() -> host.top() instanceof MainActivity
                && AppHost.texts(host.top()).contains("The Morning Road"), 60000));
        // The order matters: the phases must appear as these five strings, one after another, with
        // nothing else between them.
        assertEquals(Arrays.asList(splash.getString(R.string.text_63), splash.getString(R.string.text_64),
                splash.getString(R.string.text_65), splash.getString(R.string.text_66),
                splash.getString(R.string.text_67)), phases);
        // The splash finishes itself once it hands over to the library.
        assertTrue(splash.isFinishing());

        MainActivity main = (MainActivity) host.top();
        // Each row is compared as a set, so the order of titles within a row does not matter.
        assertEquals(set("The Morning Road", "Evening Stories"), new HashSet<>(row(main, "Новинки")));
        assertEquals(set("Small Steps Every Day", "Two Rivers"), new HashSet<>(row(main, "Акции")));
        assertEquals(set("Notes on Attention", "The Listening Mind"), new HashSet<>(row(main, "Бестселлеры")));
        // The slider adapter holds six pages. The assertion message gives the split.
        assertEquals("four sliders and the two bundle banners", 6,
                ((SlidersViewPager) main.findViewById(R.id.sliderViewPager)).getAdapter().getCount());

        main.findViewById(R.id.imageRefresh).performClick();
        // Waits until the second update has started, the refresh icon has no animation set, and
        // the reloaded list shows a book again.
        assertTrue("refresh runs the update and reloads the library", host.runUntil(() -> updates(host) == 2
                && main.findViewById(R.id.imageRefresh).getAnimation() == null
                && AppHost.texts(main).contains("Two Rivers"), 30000));

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_collection, 0);
        drawer.closeDrawer(GravityCompat.START, false); // the drawer's closing slide, done at once
        // The collections screen must replace the library in fragmentContainer and show a
        // collection's title before refresh is tried there.
        assertTrue(host.runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)
                instanceof CollectionsFragment && AppHost.texts(main).contains("Start here"), 10000));
        main.findViewById(R.id.imageRefresh).performClick();
        // The refresh icon lives outside the swapped fragment, so clicking it on the collections
        // screen still starts a third update.
        assertTrue("refresh runs again after leaving the library", host.runUntil(() -> updates(host) == 3
                && main.findViewById(R.id.imageRefresh).getAnimation() == null, 30000));
    }

}
