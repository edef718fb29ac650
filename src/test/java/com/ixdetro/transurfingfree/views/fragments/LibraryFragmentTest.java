/*
 * Checks the library's second and third tabs, top sales and categories. tab selects a tab by
 * position and finds the page fragment of the given class among the library's child fragments. It
 * returns the page's RecyclerView once it shows items. texts flattens what the user sees in a view
 * into an ordered list of strings. The tests compare whole lists with that list and use item to
 * tap the row holding a given text.
 */
package com.ixdetro.transurfingfree.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixdetro.transurfingfree.AppHost;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.StoreHost;
import com.ixdetro.transurfingfree.views.activities.CurrentBookInfoActivity;
import com.ixdetro.transurfingfree.views.activities.ListBooksByOrderActivity;
import com.ixdetro.transurfingfree.views.activities.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The library's other tabs: top sales and categories. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp") // a tall screen: every list item is laid out
public class LibraryFragmentTest {

    @BeforeClass
    public static void startServer() {
        AppHost.server();
    }

    @Before
    public void setUp() {
        AppHost.reset();
    }

    /** Selects the library's tab and gives the list on its page once it holds items. */
    private static RecyclerView tab(AppHost host, MainActivity main, int position, String title, Class<?> page) {
        // The tab's title is checked before selecting it, so a reordered tab bar fails here rather
        // than on a wrong list.
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(title, tabs.getTabAt(position).getText().toString());
        tabs.getTabAt(position).select();
        // Idling the main looper runs the pending work from the selection, so the page's fragment
        // exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        LibraryFragment library = (LibraryFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        RecyclerView list = null;
        // Scans every child fragment of the library. If several match the class, the last one
        // found wins.
        for (Fragment fragment : library.getChildFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                list = fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        // The lambda below needs an effectively final variable, and list is reassigned in the
        // loop.
        RecyclerView shown = list;
        // Waits up to 10 seconds for the list to lay out at least one item.
        assertTrue(title + " lists items", host.runUntil(() -> shown.getChildCount() > 0, 10000));
        return shown;
    }

    /** The texts shown in a view, in order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE is skipped together with its whole subtree, so hidden labels
        // and prices never appear in the result.
        if (view.getVisibility() == View.VISIBLE) {
            // Empty TextViews add nothing. A parent that is itself a TextView is listed before its
            // children, depth first.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    private static View item(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Returns the first laid-out item whose visible texts include the text exactly. Items
            // not yet laid out are not searched.
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The message lists every visible text in the list, which shows what was there instead.
        throw new AssertionError("no item " + text + " in " + texts(list));
    }

    @Test
    public void topSalesListsTheShownBooksWithPricesAndOpensABook() {
        AppHost host = new AppHost();
        MainActivity main = StoreHost.openLibrary(host);
        RecyclerView list = tab(host, main, 1, "Топ продаж", LibraryTopSalesFragment.class);
        // Each book gives its title, authors, badge and then its price texts. A book with two
        // numbers, such as 99 and 149, shows both prices. The whole list is compared in order, so
        // it also checks the order of the books.
        assertEquals(Arrays.asList(
                "The Morning Road", "Anna Veles", "Новинка", "Бесплатно",
                "Small Steps Every Day", "Anna Veles, Mark Orlov", "Акция", "99", "149",
                "Notes on Attention", "Mark Orlov", "Бестселлер", "199",
                "Evening Stories", "Lena Sokol", "Новинка", "Бесплатно",
                "The Listening Mind", "Lena Sokol, Ivan Brook", "Бестселлер", "249",
                "Two Rivers", "Ivan Brook", "Акция", "129", "179",
                "A Field Guide to Calm", "Mark Orlov", "Бесплатно"), texts(list));

        // The tap goes to the item's viewBlackout child, not to the item's root view.
        item(list, "Notes on Attention").findViewById(R.id.viewBlackout).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof CurrentBookInfoActivity
                && AppHost.texts(host.top()).contains("Notes on Attention"), 20000));
    }

    @Test
    public void categoriesAreTheThirdTabAndACategoryOpensItsBooks() {
        AppHost host = new AppHost();
        MainActivity main = StoreHost.openLibrary(host);
        RecyclerView list = tab(host, main, 2, "Категории", LibraryCategoriesFragment.class);
        // Each category shows its book count before its name. For example, "2" then "Fiction"
        // means Fiction holds two books.
        assertEquals(Arrays.asList("3", "Self-development", "3", "Psychology", "2", "Fiction"), texts(list));

        item(list, "Fiction").performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof ListBooksByOrderActivity
                && AppHost.texts(host.top()).containsAll(Arrays.asList("Fiction", "Evening Stories", "Two Rivers")), 20000));
        // The category's list must leave out a book that is not among its books.
        assertFalse(AppHost.texts(host.top()).contains("The Old Lantern"));
    }
}
