/*
 * Checks what the book page shows under Robolectric on a tall screen, with the catalog served by a
 * local server. One test opens a page for an id that is neither saved nor in the catalog and
 * expects it to finish itself. Another reaches a page from the library's novelty list and checks
 * the texts, cover and both lists of related books. The table-driven test marks two books as
 * bought in the local database, opens a page for each kind of book, and checks which button labels
 * are shown and which are not.
 */
package com.ixdetro.transurfingfree.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdetro.transurfingfree.AppHost;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.StoreHost;
import com.ixdetro.transurfingfree.model.data.RestoreBook;
import com.ixdetro.transurfingfree.model.persistent.DBManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The book page: what it shows of a book, and its buttons for each kind of book. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp") // a tall screen: the whole page is laid out
public class CurrentBookInfoActivityTest {

    @BeforeClass
    public static void startServer() {
        AppHost.server();
    }

    @Before
    public void setUp() {
        AppHost.reset();
    }

    /**
     * Waits up to 20 seconds for the data layout to be shown, so callers read a page that has
     * finished loading.
     */
    private static CurrentBookInfoActivity page(AppHost host, int id) {
        CurrentBookInfoActivity page = host.open(CurrentBookInfoActivity.class,
                CurrentBookInfoActivity.getIntent(RuntimeEnvironment.getApplication(), id, false));
        assertTrue(host.runUntil(() -> page.findViewById(R.id.layoutAllData).isShown(), 20000));
        return page;
    }

    @Test
    public void aPageForABookThatIsNeitherSavedNorInTheCatalogCloses() {
        AppHost host = new AppHost();
        // Id 999 is neither in the catalog nor saved, so the page is expected to close itself.
        CurrentBookInfoActivity page = host.open(CurrentBookInfoActivity.class,
                CurrentBookInfoActivity.getIntent(RuntimeEnvironment.getApplication(), 999, false));
        assertTrue(host.runUntil(page::isFinishing, 10000));
    }

    @Test
    public void aBookFromTheLibraryShowsItsPageWithDescriptionAndBothRows() {
        AppHost host = new AppHost();
        MainActivity main = StoreHost.openLibrary(host);
        RecyclerView novelty = main.findViewById(R.id.recyclerViewNovelty);
        // Only laid-out children are searched, which is why the screen is tall; the loop has no
        // break, so every matching item would be clicked.
        for (int i = 0; i < novelty.getChildCount(); i++) {
            View item = novelty.getChildAt(i);
            if (((TextView) item.findViewById(R.id.textBookName)).getText().toString().equals("The Morning Road")) {
                // The click goes to the blackout overlay, which is the view that opens the book.
                item.findViewById(R.id.viewBlackout).performClick();
            }
        }
        assertTrue(host.runUntil(() -> host.top() instanceof CurrentBookInfoActivity
                && host.top().findViewById(R.id.layoutAllData).isShown(), 20000));
        CurrentBookInfoActivity page = (CurrentBookInfoActivity) host.top();
        List<String> texts = AppHost.texts(page);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("The Morning Road", "Anna Veles", "Новинка",
                "Другие книги автора: Anna Veles", "Похожие книги")));
        assertTrue("the description from the server", texts.stream().anyMatch(
                t -> t.trim().equals("A short walk from your own door to the first bridge, in six small chapters.")));
        ImageView cover = page.findViewById(R.id.imageBookCover);
        // Comparing constant states tells the loaded cover apart from the placeholder drawable,
        // even though they are separate Drawable objects.
        Drawable.ConstantState placeholder = page.getDrawable(R.drawable.book_placeholder).getConstantState();
        assertTrue("the cover comes from the server", host.runUntil(() -> cover.getDrawable() != null
                && !placeholder.equals(cover.getDrawable().getConstantState()), 30000));

        RecyclerView moreFromAuthor = page.findViewById(R.id.recyclerMoreFromAuthor);
        RecyclerView similar = page.findViewById(R.id.recyclerSimilarBooks);
        assertEquals("Small Steps Every Day", 1, moreFromAuthor.getAdapter().getItemCount());
        assertEquals("Small Steps Every Day, A Field Guide to Calm", 2, similar.getAdapter().getItemCount());
        moreFromAuthor.getChildAt(0).findViewById(R.id.viewBlackout).performClick();
        // host.top() != page makes sure a new page opened, not the current one showing the same
        // title in a list.
        assertTrue(host.runUntil(() -> host.top() != page && AppHost.texts(host.top()).contains("Small Steps Every Day"), 20000));
    }

    @Test
    public void theButtonsFollowTheKindOfBook() {
        AppHost host = new AppHost();
        StoreHost.openLibrary(host);
        // Marks book 6 as bought as a text (type 0) and book 5 as bought as audio (type 1), after
        // the library has loaded and before any page opens.
        DBManager.getInstance(RuntimeEnvironment.getApplication()).addPurchasedBooksByIds(
                new ArrayList<>(Arrays.asList(new RestoreBook(6, 0), new RestoreBook(5, 1))));
        // Each row holds the id, a label, the texts that must be shown and the texts that must be
        // absent; for book 6, bought text with paid audio on sale means the read label and a price
        // of 199 are shown, while the fragment label, a price of 129 and the listen label are not.
        Object[][] kinds = {
                {1, "free book", Arrays.asList("Читать"), Arrays.asList("Купить за 0", "Слушать фрагмент", "Слушать", "Фрагмент")},
                {3, "paid book", Arrays.asList("Фрагмент", "Купить за 199"), Arrays.asList("Читать", "Слушать фрагмент", "Слушать")},
                {4, "free audio book", Arrays.asList("Слушать"), Arrays.asList("Фрагмент", "Читать", "Купить за 0")},
                {7, "free book, paid audio", Arrays.asList("Читать", "Слушать фрагмент", "Купить за 199"), Arrays.asList("Фрагмент")},
                {6, "bought book, paid audio on sale", Arrays.asList("Читать", "Слушать фрагмент", "Купить за 199"),
                        Arrays.asList("Фрагмент", "Купить за 129", "Слушать")},
                {5, "bought audio book", Arrays.asList("Слушать"), Arrays.asList("Слушать фрагмент", "Купить за 249", "Фрагмент")},
        };
        for (Object[] kind : kinds) {
            // Every page opens on the same host, so the pages stack, and each one is read once its
            // data layout is shown.
            List<String> texts = AppHost.texts(page(host, (Integer) kind[0]));
            assertTrue(kind[1] + ": " + texts, texts.containsAll((List<?>) kind[2]));
            for (Object absent : (List<?>) kind[3]) {
                assertFalse(kind[1] + " shows no " + absent + ": " + texts, texts.contains(absent));
            }
        }
    }
}
