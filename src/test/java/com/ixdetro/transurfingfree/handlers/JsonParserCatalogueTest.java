/*
 * Checks the JsonParser catalogue parsers and ServiceClient's book description call against the
 * local server's answers. The catalogue JSON is fetched once for the class, and each test parses
 * the same string with a different parser, sometimes after editing it. Counts and ids in the
 * asserts follow the server's stub data, so a change to that data changes these numbers.
 */
package com.ixdetro.transurfingfree.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixdetro.transurfingfree.AppHost;
import com.ixdetro.transurfingfree.model.data.Book;
import com.ixdetro.transurfingfree.model.data.BookSort;
import com.ixdetro.transurfingfree.model.data.Collection;
import com.ixdetro.transurfingfree.model.data.Slider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The catalogue parsers on the local server's api4/data and api4/getbookdata answers. */
@RunWith(RobolectricTestRunner.class)
public class JsonParserCatalogueTest {

    /**
     * The raw catalogue answer, shared by every test; tests that change it work on a copy made by
     * replaceFirst.
     */
    private static String data;

    @BeforeClass
    public static void loadCatalogue() {
        AppHost.server();
        // The server must be up before this GET, so it is started in the same class setup.
        data = ServiceClient.sendGetRequest(ServiceClient.LOAD_MAIN_DATA_URL);
    }

    /**
     * Finds a book by id. A missing id fails the test with that id, instead of a
     * NullPointerException later on.
     */
    private static Book book(ArrayList<Book> books, int id) {
        for (Book book : books) {
            if (book.getId() == id) {
                return book;
            }
        }
        throw new AssertionError("no book " + id);
    }

    @Test
    public void booksCarryPricesAuthorsCategoriesSkusAndFlags() {
        ArrayList<Book> books = JsonParser.parseBooks(data);
        // All eight catalogue entries parse when none of them lacks a field.
        assertEquals(8, books.size());

        Book promo = book(books, 2);
        assertEquals("Small Steps Every Day", promo.getName());
        assertEquals(Arrays.asList(1, 2), Arrays.asList(promo.getAuthors().get(0).getId(), promo.getAuthors().get(1).getId()));
        assertEquals(Arrays.asList(1, 2), promo.getCategoriesId());
        // Prices come back as formatted strings; book 2 has a first price of 149 and a price of 99
        // for the user.
        assertEquals("149", promo.getFormattedBookFirstPrice());
        assertEquals("99", promo.getFormattedBookUsingPrice());
        assertEquals("com.ixdetro.transurfingfree.b1", promo.getBookSku());
        assertTrue(promo.isPurchasesEnabled());
        assertEquals("uploads/covers/2.png", promo.getImageUrl());

        Book free = book(books, 1);
        // Book 1 is free: its price is "0" and purchases are off.
        assertEquals("0", free.getFormattedBookUsingPrice());
        assertFalse(free.isPurchasesEnabled());
        assertEquals(Book.TYPE_BOOK_ID, free.getBookTypeId());

        Book both = book(books, 6);
        assertEquals(Book.TYPE_BOOK_AND_AUDIO_BOOK_ID, both.getBookTypeId());
        assertEquals("129", both.getFormattedBookUsingPrice());
        // A book-and-audio entry carries a second price and SKU for the audio, apart from the
        // book's 129.
        assertEquals("199", both.getAudioBookUsingPrice());
        assertEquals("com.ixdetro.transurfingfree.a2", both.getAudioSku());

        Book paidAudio = book(books, 5);
        assertEquals(Book.TYPE_AUDIO_BOOK_ID, paidAudio.getBookTypeId());
        assertEquals("249", paidAudio.getAudioBookUsingPrice());
        assertTrue(paidAudio.isAudioPurchasesEnabled());

        // Book 8 is flagged for the library and book 7 is not.
        assertTrue(book(books, 8).isShowBookInLibrary());
        assertFalse(book(books, 7).isShowBookInLibrary());
    }

    @Test
    public void anEntryMissingAFieldIsSkippedAndTheOthersKept() {
        // Drops the first in_app_p_key field. That entry is then skipped and the other seven
        // parse; the first of them has id 2, so the entry that lost the field is book 1's.
        String json = data.replaceFirst("\"in_app_p_key\":\"\",", "");
        ArrayList<Book> books = JsonParser.parseBooks(json);
        assertEquals(7, books.size());
        assertEquals(2, books.get(0).getId());
        // An object with no lists and text that is not JSON both give an empty list instead of an
        // exception.
        assertEquals(0, JsonParser.parseBooks("{}").size());
        assertEquals(0, JsonParser.parseBooks("not json").size());
    }

    @Test
    public void collectionsSlidersAndSortFromTheirOwnLists() {
        ArrayList<Collection> collections = JsonParser.parseCollections(data);
        assertEquals(2, collections.size());
        Collection second = collections.get(1);
        assertEquals("Listen on the go", second.getName());
        // The created date is kept as the server's string.
        assertEquals("2024-04-15", second.getCreatedDateString());
        assertEquals(2, second.getPositionInLibrary());
        // The second collection lists books 4, 5 and 6 in the order the server gives them.
        assertEquals(Arrays.asList(4, 5, 6), Arrays.asList(second.getBooks().get(0).getId(),
                second.getBooks().get(1).getId(), second.getBooks().get(2).getId()));

        ArrayList<Slider> sliders = JsonParser.parseSliders(data);
        assertEquals(4, sliders.size());
        assertEquals("uploads/sliders/2.png", sliders.get(1).getImageUrl());
        assertEquals(Slider.BOOK_JUMP_TYPE_ID, sliders.get(1).getJumpTypeId());
        // The jump value stays a string, here the id of book 6.
        assertEquals("6", sliders.get(1).getJumpValue());
        assertEquals(Slider.COLLECTION_JUMP_TYPE_ID, sliders.get(3).getJumpTypeId());

        ArrayList<BookSort> sort = JsonParser.parseBooksSort(data);
        assertEquals(8, sort.size());
        // The third sort entry pairs book 3 with sort value 3.
        assertEquals(3, sort.get(2).getBookId());
        assertEquals(3, sort.get(2).getSortValue());

        assertEquals(3, JsonParser.parseCategories(data).size());
        assertEquals("Mark Orlov", JsonParser.parseAuthors(data).get(1).getName());
        assertEquals(2, JsonParser.parsePublisher(data).size());
    }

    @Test
    public void idListsAndTheBookDescription() {
        assertEquals(Arrays.asList(12, 7, 30), JsonParser.parseIntValues("12,7,30"));
        // A trailing comma adds no element, and the ids keep their order.
        assertEquals(Arrays.asList(1, 2), JsonParser.parseIntValues("1,2,"));
        // An empty string gives an empty list.
        assertEquals(0, JsonParser.parseIntValues("").size());

        // The description is returned as the server's HTML, tags included.
        assertEquals("<p>What we notice and what we let pass by.</p>", ServiceClient.getBookDescription(3));
        // For a book id the server does not know, the result is an empty string.
        assertEquals("", ServiceClient.getBookDescription(99));
    }
}
