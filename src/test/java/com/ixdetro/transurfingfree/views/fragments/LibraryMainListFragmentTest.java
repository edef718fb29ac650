/*
 * Checks the library's main list: each slider page's tap target, the auto-advance timer, the three
 * "more" buttons, a book in the novelty row, and the floating button on scroll. mainList finds
 * LibraryMainListFragment among the child fragments of whatever fragmentContainer holds. page
 * moves the slider and fetches the fragment the pager made for that position. opened waits for a
 * given screen type with given texts and returns it. Two tests build activities directly with
 * Robolectric, outside the library flow: one for a lone slider fragment and one for a list screen
 * closed mid-run.
 */
package com.ixdetro.transurfingfree.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixdetro.transurfingfree.AppHost;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.StoreHost;
import com.ixdetro.transurfingfree.model.data.Book;
import com.ixdetro.transurfingfree.model.data.OrderType;
import com.ixdetro.transurfingfree.model.data.Slider;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.views.activities.CurrentBookInfoActivity;
import com.ixdetro.transurfingfree.views.activities.ListBooksByOrderActivity;
import com.ixdetro.transurfingfree.views.activities.MainActivity;
import com.ixdetro.transurfingfree.views.adapters.SliderImagesPagerAdapter;
import com.ixdetro.transurfingfree.views.custom.SlidersViewPager;
import com.ixdetro.transurfingfree.views.fragments.slider.AudioBundleFragment;
import com.ixdetro.transurfingfree.views.fragments.slider.BundleBookFragment;
import com.ixdetro.transurfingfree.views.fragments.slider.ItemPlaceholderFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

/** The library's main list: slider pages, the three rows with their "more" buttons, a book. */
@RunWith(RobolectricTestRunner.class)
public class LibraryMainListFragmentTest {

    @BeforeClass
    public static void startServer() {
        AppHost.server();
    }

    @Before
    public void setUp() {
        AppHost.reset();
    }

    /**
     * Looks among the child fragments of the fragment in fragmentContainer, so the library must
     * already be showing there.
     */
    private static LibraryMainListFragment mainList(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)
                .getChildFragmentManager().getFragments()) {
            if (fragment instanceof LibraryMainListFragment) {
                return (LibraryMainListFragment) fragment;
            }
        }
        throw new AssertionError("no main list");
    }

    /** Shows the slider's page and gives the fragment on it. */
    private static Fragment page(LibraryMainListFragment mainList, int position) {
        // The page is set without smooth scrolling and the looper is idled, so the pager has
        // created the page's fragment before it is looked up.
        mainList.mSliderImages.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        // the tag that FragmentPagerAdapter gives the page's fragment
        Fragment fragment = mainList.getChildFragmentManager().findFragmentByTag("android:switcher:"
                + R.id.sliderViewPager + ":" + ((SliderImagesPagerAdapter) mainList.mSliderImages.getAdapter()).getItemId(position));
        // Fails naming the position if the pager has not made that page's fragment.
        assertNotNull("page " + position, fragment);
        return fragment;
    }

    private static <T> T opened(AppHost host, Class<T> cls, String... texts) {
        // Waits up to 20 seconds for the top screen to be of the class and to show every given
        // text, then casts it.
        assertTrue(cls.getSimpleName() + " shows " + Arrays.toString(texts), host.runUntil(() -> cls.isInstance(host.top())
                && AppHost.texts(host.top()).containsAll(Arrays.asList(texts)), 20000));
        return cls.cast(host.top());
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp") // a tall screen: every list item is laid out
    public void sliderPagesJumpByTypeAndMoreButtonsAndBooksOpenTheirScreens() {
        AppHost host = new AppHost();
        MainActivity main = StoreHost.openLibrary(host);
        LibraryMainListFragment mainList = mainList(main);

        // The first page sets no click listener at all on its image.
        assertFalse("slider 1 jumps nowhere", page(mainList, 0).getView().findViewById(R.id.image).hasOnClickListeners());
        page(mainList, 1).getView().findViewById(R.id.image).performClick();
        CurrentBookInfoActivity book = opened(host, CurrentBookInfoActivity.class, "Two Rivers");
        // The book screen receives the book number through the id_book extra, 6 here.
        assertEquals(6, book.getIntent().getIntExtra("id_book", 0));

        page(mainList, 2).getView().findViewById(R.id.image).performClick();
        // The link goes to an outside viewer, so it is read from the application's record of
        // started activities rather than from the host's top screen.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.ixdetro.transurfingfree", link.getDataString());

        page(mainList, 3).getView().findViewById(R.id.image).performClick();
        ListBooksByOrderActivity collection = opened(host, ListBooksByOrderActivity.class,
                "Listen on the go", "2024-04-15", "Evening Stories", "The Listening Mind", "Two Rivers");
        // The collection list must leave out a book outside this collection.
        assertFalse(AppHost.texts(collection).contains("The Morning Road"));

        assertTrue(page(mainList, 4) instanceof BundleBookFragment);
        assertTrue(page(mainList, 5) instanceof AudioBundleFragment);
        // The audio bundle banner's text is checked on the whole main window, not only on its
        // page.
        assertTrue(AppHost.texts(main).contains("*14 аудиокниг и все будущие новинки"));

        // Each entry holds a button id, the header its list shows, and the two titles that list
        // must hold in that order.
        Object[][] more = {{R.id.btnMoreNovelty, "Новинки", "The Morning Road", "Evening Stories"},
                {R.id.btnMoreAction, "Акции", "Small Steps Every Day", "Two Rivers"},
                {R.id.btnMoreBestsellers, "Бестселлеры", "Notes on Attention", "The Listening Mind"}};
        for (Object[] button : more) {
            main.findViewById((Integer) button[0]).performClick();
            ListBooksByOrderActivity list = opened(host, ListBooksByOrderActivity.class, (String) button[1]);
            // Titles are compared as an ordered list, unlike the sets used for the library rows.
            assertEquals(button[1] + "", Arrays.asList(button[2], button[3]), StoreHost.titles(list.getWindow().getDecorView()));
        }

        RecyclerView novelty = main.findViewById(R.id.recyclerViewNovelty);
        View first = novelty.getChildAt(0);
        // The title is read before the click, so the opened book screen must show the same book
        // that was laid out first in the novelty row.
        String title = ((TextView) first.findViewById(R.id.textBookName)).getText().toString();
        first.findViewById(R.id.viewBlackout).performClick();
        opened(host, CurrentBookInfoActivity.class, title);
    }

    @Test
    public void aBookSliderWithoutABookNumberIgnoresTheTap() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment slide = ItemPlaceholderFragment.newInstance(new Slider(9, "", "", 1, 1));
        // commitNow attaches the slide at once, so its view exists for the click on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, slide).commitNow();
        slide.getView().findViewById(R.id.image).performClick();
        // No activity was started by the tap.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theSliderAdvancesEveryFiveSecondsAndWrapsAfterTheLastPage() {
        AppHost host = new AppHost();
        SlidersViewPager slider = mainList(StoreHost.openLibrary(host)).mSliderImages;
        assertEquals(0, slider.getCurrentItem());
        // Allows up to 15 seconds for the timer to move from page 0 to page 1.
        assertTrue("advances to the next page", host.runUntil(() -> slider.getCurrentItem() == 1, 15000));
        // Jumps straight to the last page. The next tick must wrap to page 0 instead of stopping.
        slider.setCurrentItem(slider.getAdapter().getCount() - 1, false);
        assertTrue("wraps from the last page to the first", host.runUntil(() -> slider.getCurrentItem() == 0, 15000));
    }

    @Test
    public void theSliderOfAClosedListStopsAdvancing() {
        AppHost host = new AppHost();
        ActivityController<ListBooksByOrderActivity> list = Robolectric.buildActivity(ListBooksByOrderActivity.class,
                ListBooksByOrderActivity.newIntent(RuntimeEnvironment.getApplication(), OrderType.BOOK_TYPE_ID, "Новинки", "", Book.ACTION_NOVELTY_ID)).setup();
        SlidersViewPager slider = list.get().mSliderImages;
        // Waits for the list screen to set the slider's adapter, the sign that its data has
        // loaded.
        assertTrue("the list loads", host.runUntil(() -> slider.getAdapter() != null, 10000));
        // Runs the whole close sequence in lifecycle order: pause, stop, then destroy.
        list.pause().stop().destroy();
        // The wait is expected to time out: for 7 seconds, more than one five-second step, the
        // page stays at 0.
        assertFalse("the closed list's slider stays", host.runUntil(() -> slider.getCurrentItem() != 0, 7000));
    }

    @Test
    public void theFabHiddenOnScrollingDownShowsAgainOnScrollingUp() {
        // The preference is stored before the library opens, so the main list reads it when it is
        // built.
        new PreferencesManager(RuntimeEnvironment.getApplication()).setICON("book");
        AppHost host = new AppHost();
        MainActivity main = StoreHost.openLibrary(host);
        FloatingActionButton fab = main.findViewById(R.id.fab);
        ScrollView scroll = mainList(main).getView().findViewById(R.id.scrollView);
        assertEquals(View.VISIBLE, fab.getVisibility());
        scroll.scrollTo(0, 100);
        // Idling for a second lets the scroll callbacks and the button's hide run before
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Confirms the scroll moved, so the hidden button is not checked against an unmoved view.
        assertTrue(scroll.getScrollY() > 0);
        assertTrue(fab.getVisibility() != View.VISIBLE);
        scroll.scrollTo(0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Scrolling back to the top brings the button back to VISIBLE.
        assertEquals(View.VISIBLE, fab.getVisibility());
    }
}
