/*
 * Checks DBManager's read queries against the catalogue that UpdateMainDataService fetches from
 * the local test server. The server starts once for the class. Before each test the host is reset,
 * the service fills the store, and the DBManager singleton is opened; it is closed after each
 * test. Tests compare the returned book ids, in order where the query's order matters and as sets
 * where it does not. They also spot-check joined author strings, image URLs and prices. The last
 * test builds a version-3 database from DBManager's own CREATE statements and checks that the next
 * open upgrades it without losing its saved rows.
 */
package com.ixdetro.transurfingfree.model.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.ixdetro.transurfingfree.AppHost;
import com.ixdetro.transurfingfree.handlers.UpdateMainDataService;
import com.ixdetro.transurfingfree.model.data.AnswerForQuery;
import com.ixdetro.transurfingfree.model.data.Book;
import com.ixdetro.transurfingfree.model.data.BookAllInformation;
import com.ixdetro.transurfingfree.model.data.Category;
import com.ixdetro.transurfingfree.model.data.Collection;
import com.ixdetro.transurfingfree.model.data.LibraryMainListData;
import com.ixdetro.transurfingfree.model.data.Slider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * DBManager's store queries over the local server's catalogue as UpdateMainDataService saves it:
 * only books with show_in_my_book 0 are listed, books join their authors (one Book per book) and
 * follow the catalogue's sort.
 */
@RunWith(RobolectricTestRunner.class)
public class DBManagerCatalogueTest {

    /**
     * The singleton opened in loadCatalogue; every test queries through it and closeDb closes it,
     * so a test that closes it itself must reopen it.
     */
    private DBManager db;

    @BeforeClass
    public static void startServer() {
        AppHost.server();
    }

    @Before
    public void loadCatalogue() {
        AppHost.reset();
        // Runs the update service so the catalogue is stored before the database is opened for
        // queries.
        new AppHost().runService(new Intent(RuntimeEnvironment.getApplication(), UpdateMainDataService.class));
        db = DBManager.getInstance(RuntimeEnvironment.getApplication());
        db.open();
    }

    @After
    public void closeDb() {
        db.close();
    }

    /**
     * Keeps list order, so comparing the result with assertEquals also checks order and
     * duplicates: a two-author book joined twice would show as [1, 2, 2, ...].
     */
    private static List<Integer> ids(List<Book> books) {
        List<Integer> ids = new ArrayList<>();
        for (Book book : books) {
            ids.add(book.getId());
        }
        return ids;
    }

    /**
     * Fails with the ids that were present instead of returning null, so a missing book is
     * reported rather than causing a NullPointerException in the assert that follows.
     */
    private static Book book(List<Book> books, int id) {
        for (Book book : books) {
            if (book.getId() == id) {
                return book;
            }
        }
        throw new AssertionError("no book " + id + " in " + ids(books));
    }

    @Test
    public void topSalesListsTheShownBooksInSortOrderWithAllTheirAuthors() {
        ArrayList<Book> books = db.getTopSalesBooks();
        // Books 2 and 5 have two authors each, yet each appears once, and the seven ids keep the
        // catalogue's sort.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7), ids(books));
        assertEquals("Anna Veles, Mark Orlov", book(books, 2).getAuthorsString());
        assertEquals("Lena Sokol, Ivan Brook", book(books, 5).getAuthorsString());
        // Top-sales covers get the server base from the transurfing.server system property
        // prefixed to the stored relative path.
        assertEquals(System.getProperty("transurfing.server") + "/uploads/covers/3.png", book(books, 3).getImageUrl());
        // Prices are formatted without decimals, and a free book shows "0".
        assertEquals("0", book(books, 1).getFormattedBookUsingPrice());
        assertEquals("99", book(books, 2).getFormattedBookUsingPrice());
        assertEquals("199", book(books, 3).getFormattedBookUsingPrice());
    }

    @Test
    public void booksByActionCategoryCollectionAndAuthor() {
        // Order type 4 selects by action, with the action id as the second argument.
        assertEquals(Arrays.asList(2, 6), ids(db.getBooksByOrderId(4, Book.ACTION_ID)));
        assertEquals(Arrays.asList(1, 4), ids(db.getBooksByOrderId(4, Book.ACTION_NOVELTY_ID)));
        assertEquals(Arrays.asList(3, 5), ids(db.getBooksByOrderId(4, Book.ACTION_BEST_SELLER_ID)));

        // Order type 3 is a category (id 2 has three books, matching the Psychology count below);
        // the size check catches duplicates that a set comparison would hide.
        ArrayList<Book> psychology = db.getBooksByOrderId(3, 2);
        assertEquals(new TreeSet<>(Arrays.asList(2, 3, 5)), new TreeSet<>(ids(psychology)));
        assertEquals(3, psychology.size());
        assertEquals("Anna Veles, Mark Orlov", book(psychology, 2).getAuthorsString());
        assertEquals(Arrays.asList(4, 6), ids(db.getBooksByOrderId(3, 3)));

        // Order type 1 is a collection: id 2 is "Listen on the go", as getCollection("2") shows
        // below.
        ArrayList<Book> listen = db.getBooksByOrderId(1, 2);
        assertEquals(new TreeSet<>(Arrays.asList(4, 5, 6)), new TreeSet<>(ids(listen)));
        assertEquals(3, listen.size());
        assertEquals("Lena Sokol, Ivan Brook", book(listen, 5).getAuthorsString());

        // Order type 2 is an author: id 4 is the author that the "ivan" search finds, co-author of
        // book 5.
        assertEquals(Arrays.asList(5, 6), ids(db.getBooksByOrderId(2, 4)));
    }

    @Test
    public void libraryRowsSlidersAndCollections() {
        LibraryMainListData data = db.getLibraryMainListData();
        // The rows are compared as sets because their order is not asserted.
        assertEquals(new TreeSet<>(Arrays.asList(1, 4)), new TreeSet<>(ids(data.getNoveltyBooks())));
        assertEquals(new TreeSet<>(Arrays.asList(3, 5)), new TreeSet<>(ids(data.getEditorsChoiceBooks())));
        assertEquals(new TreeSet<>(Arrays.asList(2, 6)), new TreeSet<>(ids(data.getBestSellerBooks())));
        ArrayList<Slider> sliders = data.getSliders();
        assertEquals(4, sliders.size());
        assertEquals(System.getProperty("transurfing.server") + "/uploads/sliders/1.png", sliders.get(0).getImageUrl());

        ArrayList<Collection> collections = db.getAllCollections();
        assertEquals("Start here", collections.get(0).getName());
        assertEquals("Listen on the go", collections.get(1).getName());
        assertEquals(3, collections.get(0).getBooks().size());
        // Unlike the top-sales list, books inside a collection keep the relative cover path
        // without the server prefix.
        assertEquals("uploads/covers/1.png", collections.get(0).getBooks().get(0).getImageUrl());
        // getCollection returns an array whose first element is the collection's name.
        assertEquals("Listen on the go", db.getCollection("2")[0]);
    }

    @Test
    public void searchFindsTitlesAtWordStartsAuthorsWithShownBooksAndCategories() {
        AnswerForQuery rivers = db.getAnswerForQuery("rivers");
        assertEquals(Arrays.asList(6), ids(rivers.getBooksByQuery()));
        // "ivers" sits inside "rivers" and finds nothing, so matches must start at a word start.
        assertEquals(0, db.getAnswerForQuery("ivers").getCountResults());
        assertEquals(0, db.getAnswerForQuery("old lantern").getCountResults());

        AnswerForQuery ivan = db.getAnswerForQuery("ivan");
        assertEquals(1, ivan.getAuthorsByQuery().size());
        assertEquals(4, ivan.getAuthorsByQuery().get(0).getId());

        // An empty text lists every category in the catalogue's order, each with its book count.
        ArrayList<Category> categories = db.getCategoriesByTextQuery("");
        assertEquals(Arrays.asList("Self-development", "Psychology", "Fiction"), Arrays.asList(
                categories.get(0).getName(), categories.get(1).getName(), categories.get(2).getName()));
        assertEquals(3, categories.get(1).getCountBooks());
        assertEquals(2, categories.get(2).getCountBooks());
        assertEquals(1, db.getAnswerForQuery("psy").getCategoriesByQuery().size());
    }

    @Test
    public void bookPageInformationJoinsAuthorBooksAndSimilarBooks() {
        // Book 1's author also wrote book 2, which is the only entry in booksAuthor, so the
        // current book is left out.
        BookAllInformation info = db.getBookAllInformation(1, false);
        assertEquals("The Morning Road", info.getCurrentBook().getName());
        assertEquals(Arrays.asList(2), ids(info.getBooksAuthor()));
        assertEquals(new TreeSet<>(Arrays.asList(2, 7)), new TreeSet<>(ids(info.getSimilarBooks())));

        BookAllInformation two = db.getBookAllInformation(2, false);
        // Book 2 has two authors, and their other books come back in id order.
        assertEquals(Arrays.asList(1, 3, 7), ids(two.getBooksAuthor()));
        assertTrue(!two.currentBookIsPurchased());
    }

    @Test
    public void anInstallFromVersion3KeepsItsSavedBooksAndSavesNewOnes() throws Exception {
        // Taken before the file is replaced, because the rebuilt database has empty catalogue
        // tables.
        Book book = book(db.getTopSalesBooks(), 2);
        // Closed so that the file can be deleted and rewritten underneath DBManager.
        db.close();
        File file = RuntimeEnvironment.getApplication().getDatabasePath("loaded_data.sqlite");
        file.delete();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Each static field whose name contains CREATE holds a table statement. The music-progress
        // table is skipped, and the two sku columns are stripped, which gives the version-3 schema
        // this test builds.
        for (Field field : DBManager.class.getDeclaredFields()) {
            if (field.getName().contains("CREATE") && !field.getName().equals("CREATE_MUSIC_PROGRESS_TABLE")) {
                field.setAccessible(true);
                old.execSQL(((String) field.get(null)).replaceAll(",\\s*sku_book_purchased TEXT, sku_audio_book TEXT", ""));
            }
        }
        // A purchased row without sku columns, which the upgrade has to keep.
        old.execSQL("INSERT INTO saved_books (id_book, name_book, book_purchased) VALUES (7, 'Bought before', 1)");
        // Version 3 makes the next open run DBManager's upgrade from version 3.
        old.setVersion(3);
        old.close();

        db.open();
        db.addMyBook(book, true);
        // Checked by id, because the row has no sku; the newly saved book is checked through its
        // sku.
        assertEquals("the row saved before the upgrade", 1, db.check_purc_book(7));
        assertEquals(1, db.check_purc_book(book.getBookSku()));
        // Only book 2 is listed, although row 7 still counts as purchased.
        assertEquals(Arrays.asList(2), ids(db.getSavedBooks()));
    }
}
