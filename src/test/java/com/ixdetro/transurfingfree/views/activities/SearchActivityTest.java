/*
 * Drives search from the library toolbar under Robolectric on a tall screen, against a local
 * catalog server. search types a query and waits until the progress bar hides and either results
 * or the not-found text are shown, then returns the screen's texts without the query. open finds
 * the result showing a given text with a depth-first walk, climbs to the nearest ancestor with a
 * click listener, clicks it and waits for a new activity showing the expected texts. The one test
 * covers a book, an author and a category, opening each, then an empty query and a query with no
 * matches.
 */
package com.ixdetro.transurfingfree.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdetro.transurfingfree.AppHost;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.StoreHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** Search from the library's toolbar: books, authors and categories found by a typed query. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp") // a tall screen: every result is laid out
public class SearchActivityTest {

    @BeforeClass
    public static void startServer() {
        AppHost.server();
    }

    @Before
    public void setUp() {
        AppHost.reset();
    }

    /** Types the query and gives the results or the "not found" text, once shown. */
    private static List<String> search(AppHost host, SearchActivity search, String query) {
        ((EditText) search.findViewById(R.id.editTextSearch)).setText(query);
        RecyclerView results = search.findViewById(R.id.recyclerView);
        View notFound = search.findViewById(R.id.textNotFound);
        // Both parts are needed: a hidden progress bar alone could precede the results being
        // bound, and the 30-second limit covers slow server answers.
        assertTrue(query, host.runUntil(() -> search.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE
                && (notFound.isShown() || results.getChildCount() > 0), 30000));
        List<String> texts = AppHost.texts(search);
        // List.remove(Object) drops only the first equal text, which is the field's own copy of
        // the query.
        texts.remove(query); // the search field
        return texts;
    }

    /** Clicks the result that shows the text and gives the texts of the screen it opens. */
    private static List<String> open(AppHost host, SearchActivity search, String text, String... shown) {
        // find returns the first TextView with exactly this text in depth-first order, so a title
        // also shown elsewhere in the list matches its first occurrence.
        View view = find(search.findViewById(R.id.recyclerView), text);
        // The matched text is often not clickable itself; the walk assumes some ancestor inside
        // the row has a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // The count is taken after the click, and the wait needs it to grow while the new top
        // shows every expected text.
        int opened = host.activities.size();
        assertTrue(text + " opens " + Arrays.toString(shown), host.runUntil(() -> host.activities.size() > opened
                && AppHost.texts(host.top()).containsAll(Arrays.asList(shown)), 30000));
        return AppHost.texts(host.top());
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void typedQueriesFindBooksAuthorsAndCategoriesOrShowNotFound() {
        AppHost host = new AppHost();
        MainActivity main = StoreHost.openLibrary(host);
        main.findViewById(R.id.imageSearch).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof SearchActivity, 10000));
        SearchActivity search = (SearchActivity) host.top();

        // The first two texts are the section header and the single matching book.
        assertEquals(Arrays.asList("Книги", "Two Rivers"), search(host, search, "rivers").subList(0, 2));
        open(host, search, "Two Rivers", "Two Rivers", "Ivan Brook");
        assertTrue(host.top() instanceof CurrentBookInfoActivity);
        int opened = host.activities.size();
        // The search screen stays open under the book page, so its first result's cover can be
        // clicked as a second way in.
        search.findViewById(R.id.recyclerView).findViewById(R.id.imageBookCover).performClick();
        assertTrue("the cover opens the book too", host.runUntil(() -> host.activities.size() > opened
                && host.top() instanceof CurrentBookInfoActivity && AppHost.texts(host.top()).contains("Two Rivers"), 30000));

        assertEquals(Arrays.asList("Авторы", "Ivan Brook"), search(host, search, "ivan").subList(0, 2));
        List<String> books = open(host, search, "Ivan Brook", "Ivan Brook", "The Listening Mind", "Two Rivers");
        // The author's book list excludes a title by another author.
        assertFalse(books.contains("The Old Lantern"));

        List<String> found = search(host, search, "psy");
        // The category header is located by index, since book or author sections may come before
        // it.
        assertEquals(Arrays.asList("Категории", "Psychology"), found.subList(found.indexOf("Категории"), found.indexOf("Категории") + 2));
        open(host, search, "Psychology", "Psychology", "Small Steps Every Day", "Notes on Attention", "The Listening Mind");

        // Both an empty query and one matching nothing end on the not-found text.
        assertTrue(search(host, search, "").contains("Ничего не найдено"));
        assertTrue(search(host, search, "zzz").contains("Ничего не найдено"));
    }
}
