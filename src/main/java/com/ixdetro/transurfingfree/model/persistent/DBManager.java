/*
 * Keeps the app's local SQLite store: a catalog mirror (books, authors, categories, collections,
 * sliders, publishers and sort order) that the update methods wipe and refill, a separate
 * saved_books / saved_authors set for the user's own and purchased books, and reader position,
 * bookmarks, audio tracks and playback progress. Callers take the single instance, call open()
 * before any query and close() afterwards; open() waits while a previous open is still
 * outstanding, so the two calls must be paired. Most read methods run a join and hand the cursor
 * to getBooksByCursor, which folds one-row-per-author results into Book objects.
 * getBookAllInformation and its SKU variant add the same authors' other books and same-category
 * books on top of that. DBHelper creates every table on a fresh install and migrates older files
 * step by step.
 */
package com.ixdetro.transurfingfree.model.persistent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.ixdetro.transurfingfree.handlers.ServiceClient;
import com.ixdetro.transurfingfree.model.data.AnswerForQuery;
import com.ixdetro.transurfingfree.model.data.AudioData;
import com.ixdetro.transurfingfree.model.data.AudioProgress;
import com.ixdetro.transurfingfree.model.data.Author;
import com.ixdetro.transurfingfree.model.data.Book;
import com.ixdetro.transurfingfree.model.data.BookAllInformation;
import com.ixdetro.transurfingfree.model.data.BookSort;
import com.ixdetro.transurfingfree.model.data.Category;
import com.ixdetro.transurfingfree.model.data.Collection;
import com.ixdetro.transurfingfree.model.data.LibraryMainListData;
import com.ixdetro.transurfingfree.model.data.OrderType;
import com.ixdetro.transurfingfree.model.data.Publisher;
import com.ixdetro.transurfingfree.model.data.RestoreBook;
import com.ixdetro.transurfingfree.model.data.Slider;
import com.ixdetro.transurfingfree.readerfolder.DataBookMark;
import com.ixdetro.transurfingfree.readerfolder.ReaderAppUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;

public class DBManager {
    public static final String DEFAULT_ID_TAG = "_id";

    private static final String LOADED_DATA_DB_NAME = "loaded_data.sqlite";
    /**
     * Raising this number makes getWritableDatabase call onUpgrade on existing files, so a new
     * schema change needs both a guarded step there and the matching change in onCreate.
     */
    private static final int LOADED_DATA_DB_VERSION = 5;

    private static final String BOOKS_TABLE_NAME = "books";
    private static final String SAVED_BOOKS_TABLE_NAME = "saved_books";
    private static final String AUDIO_TABLE_NAME = "audio";
    private static final String BOOKS_CATEGORIES_TABLE_NAME = "books_categories";
    private static final String CATEGORIES_TABLE_NAME = "categories";
    private static final String BOOKS_AUTHORS_TABLE_NAME = "books_authors";
    private static final String SAVED_BOOKS_AUTHORS_TABLE_NAME = "saved_books_authors";
    private static final String AUTHORS_TABLE_NAME = "authors";
    private static final String SAVED_AUTHORS_TABLE_NAME = "saved_authors";
    private static final String COLLECTIONS_TABLE_NAME = "collections";
    private static final String COLLECTIONS_BOOKS_TABLE_NAME = "collections_books";
    private static final String SLIDERS_TABLE_NAME = "sliders";
    private static final String BOOKS_SORT_TABLE_NAME = "books_sort";
    private static final String BOOKS_PUBLISHERS_TABLE_NAME = "books_publishers";
    private static final String PUBLISHERS_TABLE_NAME = "publishers";

    /**
     * Column order matters: updateBooks inserts with a positional VALUES list of 19 placeholders
     * in exactly this order, with the two SKU columns last.
     */
    private static final String BOOKS_TABLE_CREATE_QUERY = "CREATE TABLE books(id_book INTEGER, name_book TEXT, " +
            "name_book_upper_case TEXT, formatted_price_book TEXT, formatted_price_action_book TEXT, " +
            "formatted_price_audio TEXT, formatted_price_action_audio TEXT, count_page INTEGER, " +
            "purchase_enabled INTEGER, audio_purchase_enabled INTEGER, url_img TEXT, audio_duration TEXT, " +
            "action INTEGER, book_type INTEGER, audio_size INTEGER, show_in_my_book INTEGER, " +
            "audio_show_in_my_book INTEGER,sku_book_purchased TEXT, sku_audio_book TEXT );";
    /**
     * book_id is the primary key, so there is one progress row per book, and insertBookProgress
     * relies on that key to turn a failed insert into an update.
     */
    private static final String CREATE_MUSIC_PROGRESS_TABLE = "CREATE TABLE " + AudioProgress.TABLE_NAME + " ("
            + AudioProgress.TAG_BOOK_ID + " INTEGER PRIMARY KEY, "
            + AudioProgress.TAG_POSITION + " INTEGER default 0, "
            + AudioProgress.TAG_PROGRESS + " INTEGER default 0, "
            + AudioProgress.TAG_DURATION + " INTEGER default 0)";
    /**
     * One row per book keyed on bookId; setBookChapter relies on this key for its
     * insert-or-update.
     */
    private static final String CREATE_READER_BASE = "CREATE TABLE reader (bookId INTEGER PRIMARY KEY, " +
            "chapter INTEGER default 0, chapter_position REAL default 0)";
    /**
     * No primary key or unique constraint, so a book can hold any number of bookmarks;
     * removeBookmark tells them apart by bookId, chapter and time, where time is stored in
     * seconds.
     */
    private static final String CREATE_READER_BOOKMARKS_BASE = "CREATE TABLE bookmarks_new (bookId INTEGER," +
            " chapter INTEGER default 0," +
            " chapter_position REAL default 0,bookPercent Integer default 0,time Integer)";
    /**
     * Same columns as books plus the two purchase flags, with SORTED_VALUE last; inserts bind 21
     * values and pass NULL for SORTED_VALUE so SQLite assigns the next key, and getSavedBooks
     * lists rows by this value descending, newest first.
     */
    private static final String SAVED_BOOKS_TABLE_CREATE_QUERY = "CREATE TABLE saved_books(id_book INTEGER, " +
            "name_book TEXT, name_book_upper_case TEXT, formatted_price_book TEXT, " +
            "formatted_price_action_book TEXT, formatted_price_audio TEXT, formatted_price_action_audio TEXT, " +
            "count_page INTEGER, purchase_enabled INTEGER, audio_purchase_enabled INTEGER, url_img TEXT, " +
            "audio_duration TEXT, action INTEGER, book_type INTEGER, audio_size INTEGER, " +
            "show_in_my_book INTEGER, audio_show_in_my_book INTEGER, book_purchased INTEGER, " +
            "audio_book_purchased INTEGER, sku_book_purchased TEXT, sku_audio_book TEXT, " +
            "SORTED_VALUE INTEGER PRIMARY KEY AUTOINCREMENT);";
    /**
     * insertAudio fills these five columns positionally in this order: book_id, audio_id, name,
     * duration, size.
     */
    private static final String CREATE_AUDIO_BASE = "CREATE TABLE audio (book_id INTEGER, audio_id INTEGER, " +
            "name text,duration text, size INTEGER);";
    /**
     * _id holds the category's position within one book's list (0, 1, 2...), so it repeats across
     * books and is not a row key.
     */
    private static final String BOOKS_CATEGORIES_TABLE_CREATE_QUERY = "CREATE TABLE books_categories(" +
            "_id INTEGER, id_book INTEGER, id_category INTEGER);";
    private static final String CATEGORIES_TABLE_CREATE_QUERY = "CREATE TABLE categories(id_category INTEGER, " +
            "name_category TEXT, name_category_upper_case TEXT, sort INTEGER);";
    private static final String BOOKS_AUTHORS_TABLE_CREATE_QUERY = "CREATE TABLE books_authors(" +
            "_id INTEGER, id_book INTEGER, id_author INTEGER);";
    /**
     * Unlike books_authors, _id here is an autoincrement key, so inserts pass NULL for it.
     */
    private static final String SAVED_BOOKS_AUTHORS_TABLE_CREATE_QUERY = "CREATE TABLE saved_books_authors(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, id_book INTEGER, id_author INTEGER);";
    private static final String AUTHORS_TABLE_CREATE_QUERY = "CREATE TABLE authors(id_author INTEGER, " +
            "name_author TEXT, name_author_upper_case TEXT);";
    /**
     * Nothing in the schema prevents duplicate authors; addMyBook and addMyBookAudio check
     * getCountAuthorsById before inserting instead.
     */
    private static final String SAVED_AUTHORS_TABLE_CREATE_QUERY = "CREATE TABLE saved_authors(id_author INTEGER, " +
            "name_author TEXT, name_author_upper_case TEXT);";

    /**
     * date and created are filled from Collection's created-date and created-time strings in
     * updateCollections.
     */
    private static final String COLLECTIONS_TABLE_CREATE_QUERY = "CREATE TABLE collections(collection_id INTEGER, " +
            "name TEXT, date TEXT, created TEXT, pos_in_library INTEGER);";
    private static final String COLLECTIONS_BOOKS_TABLE_CREATE_QUERY = "CREATE TABLE collections_books(" +
            "_id INTEGER, collection_id INTEGER, id_book INTEGER);";
    private static final String SLIDERS_TABLE_CREATE_QUERY = "CREATE TABLE sliders(id INTEGER, url_img TEXT, " +
            "jump TEXT, sort INTEGER, jump_type INTEGER);";
    private static final String BOOKS_PUBLISHERS_TABLE_CREATE_QUERY = "CREATE TABLE books_publishers(" +
            "_id INTEGER , id_book INTEGER, id_publisher INTEGER);";
    private static final String PUBLISHERS_TABLE_CREATE_QUERY = "CREATE TABLE publishers(id_publisher INTEGER, " +
            "name_publisher TEXT);";
    /**
     * Every catalog book query inner-joins this table, so a book with no sort row is left out of
     * those results even when it is in books.
     */
    private static final String BOOKS_SORT_TABLE_CREATE_QUERY = "CREATE TABLE books_sort(_id INTEGER, " +
            "id_book INTEGER, sort INTEGER);";
    /**
     * Returns one row per (book, author) pair; getBooksByCursor merges a book's rows into one Book
     * only when they arrive consecutively.
     */
    private static final String BOOKS_AUTHORS_QUERY = "SELECT BA._id, A.*, B.*, BS.sort FROM books AS B" +
            " INNER JOIN books_authors AS BA ON BA.id_book = B.id_book" +
            " INNER JOIN authors AS A ON BA.id_author = A.id_author" +
            " INNER JOIN books_sort AS BS ON BS.id_book = B.id_book";
    /**
     * The two LIKE patterns match a title that starts with the text or that has a word starting
     * with it after a space; the caller binds upper-cased text against the upper-case copy. With
     * "WAR", "WAR%" matches "WAR AND PEACE" and "% WAR%" matches "THE WAR".
     */
    private static final String BOOKS_AUTHORS_BY_NAME_QUERY = "SELECT BA._id, A.*, B.*, BS.sort FROM books AS B" +
            " INNER JOIN books_authors AS BA ON BA.id_book = B.id_book" +
            " INNER JOIN authors AS A ON BA.id_author = A.id_author" +
            " INNER JOIN books_sort AS BS ON BS.id_book = B.id_book" +
            " WHERE B.show_in_my_book = ?" +
            " AND (name_book_upper_case LIKE ? OR name_book_upper_case LIKE ?)" +
            " ORDER BY sort ASC";
    /**
     * Same prefix / word-prefix matching as the book search, against the upper-case author name.
     */
    private static final String GET_AUTHORS_BY_NAME_QUERY = "SELECT * FROM authors" +
            " WHERE name_author_upper_case LIKE ? OR name_author_upper_case LIKE ?";
    private static final String GET_SAVED_AUTHORS_BY_ID_QUERY = "SELECT * FROM saved_authors WHERE id_author = ?";
    /**
     * Same matching as the author search, with results in category sort order.
     */
    private static final String GET_CATEGORIES_BY_NAME_QUERY = "SELECT * FROM categories" +
            " WHERE name_category_upper_case LIKE ? OR name_category_upper_case LIKE ?" +
            " ORDER BY sort ASC";
    private static final String BOOKS_AUTHORS_BY_BOOK_ID_QUERY = "SELECT BA._id, A.*, B.*, BS.sort FROM books AS B" +
            " INNER JOIN books_authors AS BA ON BA.id_book = B.id_book" +
            " INNER JOIN authors AS A ON BA.id_author = A.id_author" +
            " INNER JOIN books_sort AS BS ON BS.id_book = B.id_book" +
            " WHERE B.id_book = ?" +
            " ORDER BY sort ASC";
    /**
     * One SKU is bound to both placeholders, so it finds the book whether it is the book SKU or
     * the audio SKU.
     */
    private static final String BOOKS_AUTHORS_BY_BOOK_ID_QUERY_SKU = "SELECT BA._id, A.*, B.*, BS.sort FROM books AS B" +
            " INNER JOIN books_authors AS BA ON BA.id_book = B.id_book" +
            " INNER JOIN authors AS A ON BA.id_author = A.id_author" +
            " INNER JOIN books_sort AS BS ON BS.id_book = B.id_book" +
            " WHERE B.sku_book_purchased = ? or B.sku_audio_book = ?" +
            " ORDER BY sort ASC";

    private static final String BOOK_CATEGORIES_QUERY = "SELECT BC.* FROM books_categories AS BC WHERE BC.id_book = ?";
    /**
     * Visible books sharing one category with the given book, excluding that book; one row per
     * author like the other book joins.
     */
    private static final String SIMILAR_BOOKS_QUERY = "SELECT A.*, B.* FROM books AS B" +
            " INNER JOIN books_authors AS BA ON BA.id_book = B.id_book" +
            " INNER JOIN authors AS A ON BA.id_author = A.id_author" +
            " INNER JOIN books_categories AS BC ON BC.id_book = B.id_book" +
            " INNER JOIN books_sort AS BS ON BS.id_book = B.id_book" +
            " WHERE B.id_book != ?" +
            " AND BC.id_category = ?" +
            " AND B.show_in_my_book = ?" +
            " ORDER BY sort ASC";
    /**
     * Selects joined rows rather than a COUNT, and getCategoriesByTextQuery uses the cursor's row
     * count as the category's book count.
     */
    private static final String GET_BOOKS_COUNT_BY_CATEGORY_ID = "SELECT * FROM categories AS C" +
            " INNER JOIN books_categories AS BC ON BC.id_category = C.id_category" +
            " INNER JOIN books AS B ON B.id_book = BC.id_book" +
            " WHERE C.id_category = ?" +
            " AND B.show_in_my_book = ?";
    /**
     * Left open on purpose: getBookAllInformation appends an "AND (A.id_author = ? OR ...)" clause
     * per author and then ORDER_BY.
     */
    private static final String OTHER_BOOKS_AUTHORS_QUERY = "SELECT BA._id, A.*, B.*, BS.sort FROM books AS B" +
            " INNER JOIN books_authors AS BA ON BA.id_book = B.id_book" +
            " INNER JOIN authors AS A ON BA.id_author = A.id_author" +
            " INNER JOIN books_sort AS BS ON BS.id_book = B.id_book" +
            " WHERE B.id_book != ?" +
            " AND B.show_in_my_book = ?";
    /**
     * LIMIT counts joined rows, not books, so a book with two authors takes two of the 100 rows.
     */
    private static final String GET_TOP_SALES_BOOKS_AUTHORS_QUERY = "SELECT BA._id, A.*, B.*, BS.sort FROM books AS B" +
            " INNER JOIN books_authors AS BA ON BA.id_book = B.id_book" +
            " INNER JOIN authors AS A ON BA.id_author = A.id_author" +
            " INNER JOIN books_sort AS BS ON BS.id_book = B.id_book" +
            " WHERE B.show_in_my_book = ?" +
            " ORDER BY sort ASC" +
            " LIMIT 100";
    private static final String GET_BOOKS_BY_AUTHOR_ID_QUERY = "SELECT BA._id, A.*, B.*, BS.sort FROM books AS B" +
            " INNER JOIN books_authors AS BA ON BA.id_book = B.id_book" +
            " INNER JOIN authors AS A ON BA.id_author = A.id_author" +
            " INNER JOIN books_sort AS BS ON BS.id_book = B.id_book" +
            " WHERE B.show_in_my_book = ?" +
            " AND A.id_author = ?" +
            " ORDER BY sort ASC";
    /**
     * Ordered by collection position first and book sort second, which getAllCollections keeps
     * through its insertion-ordered map.
     */
    private static final String BOOKS_COLLECTIONS_QUERY = "SELECT CB._id, B.*, C.*,BS.sort" +
            " FROM books AS B" +
            " INNER JOIN collections_books AS CB ON CB.id_book = B.id_book" +
            " INNER JOIN collections AS C ON C.collection_id = CB.collection_id" +
            " INNER JOIN books_sort AS BS ON BS.id_book = B.id_book" +
            " WHERE  B.show_in_my_book = ?" +
            " ORDER BY C.pos_in_library ASC, BS.sort ASC";
    private static final String GET_SAVED_BOOKS_BY_ID_QUERY = "SELECT *  FROM saved_books AS SB WHERE id_book = ?";
    private static final String GET_BOOKS_BY_COLLECTIONS_ID = "SELECT BA._id, A.*, B.*, BS.sort FROM books AS B" +
            " INNER JOIN books_authors AS BA ON BA.id_book = B.id_book" +
            " INNER JOIN authors AS A ON BA.id_author = A.id_author" +
            " INNER JOIN books_sort AS BS ON BS.id_book = B.id_book" +
            " INNER JOIN collections_books AS CB ON CB.id_book = B.id_book" +
            " WHERE B.show_in_my_book = ?" +
            " AND CB.collection_id = ?";
    private static final String GET_BOOKS_BY_ACTION_ID_QUERY = "SELECT BA._id, A.*, B.*, BS.sort FROM books AS B" +
            " INNER JOIN books_authors AS BA ON BA.id_book = B.id_book" +
            " INNER JOIN authors AS A ON BA.id_author = A.id_author" +
            " INNER JOIN books_sort AS BS ON BS.id_book = B.id_book" +
            " WHERE B.action = ?" +
            " AND B.show_in_my_book = ?" +
            " ORDER BY sort ASC";
    private static final String GET_BOOKS_BY_CATEGORY_ID = "SELECT BA._id, A.*, B.*, BS.sort FROM books AS B" +
            " INNER JOIN books_authors AS BA ON BA.id_book = B.id_book" +
            " INNER JOIN authors AS A ON BA.id_author = A.id_author" +
            " INNER JOIN books_sort AS BS ON BS.id_book = B.id_book" +
            " INNER JOIN books_categories AS BC ON BC.id_book = B.id_book" +
            " WHERE B.show_in_my_book = ?" +
            " AND BC.id_category = ?";
    private static final String GET_ALL_SLIDERS_QUERY = "SELECT * FROM sliders ORDER BY sort ASC";
    /**
     * Saved-book joins do not use books_sort; getSavedBooks appends ORDER_BY_SAVED_BOOKS instead.
     */
    private static final String GET_SAVED_BOOKS_AUTHORS_QUERY = "SELECT BA._id, A.*," +
            " B.* FROM saved_books AS B" +
            " INNER JOIN saved_books_authors AS BA ON BA.id_book = B.id_book" +
            " INNER JOIN saved_authors AS A ON BA.id_author = A.id_author";
    private static final String SAVED_BOOKS_AUTHORS_BY_BOOK_ID_QUERY = "SELECT BA._id, A.*," +
            " B.* FROM saved_books AS B" +
            " INNER JOIN saved_books_authors AS BA ON BA.id_book = B.id_book" +
            " INNER JOIN saved_authors AS A ON BA.id_author = A.id_author" +
            " WHERE B.id_book = ?";
    private static final String SAVED_BOOKS_AUTHORS_BY_BOOK_ID_QUERY_BY_SKU = "SELECT BA._id, A.*," +
            " B.* FROM saved_books AS B" +
            " INNER JOIN saved_books_authors AS BA ON BA.id_book = B.id_book" +
            " INNER JOIN saved_authors AS A ON BA.id_author = A.id_author" +
            " WHERE B.sku_book_purchased = ? or B.sku_audio_book = ?";
    /**
     * Used to move a viewed saved book to the top of the saved list by giving it the maximum plus
     * one.
     */
    private static final String GET_SAVED_BOOKS_MAX_SORTED_VALUE = "SELECT MAX(SORTED_VALUE) FROM saved_books";

    private static final String ORDER_BY_SAVED_BOOKS = " ORDER BY SORTED_VALUE DESC";
    private static final String ORDER_BY = " ORDER BY sort ASC";
    private static final String SHOW_BOOK_CONDITION = " B.show_in_my_book = ?";
    /**
     * Each show_in_my_book placeholder in this class is bound to this value, so catalog listings
     * return only rows whose show_in_my_book column equals 0.
     */
    private static final String SHOW_IN_LIBRARY_TRUE_VALUE = "0";
    private static final String Select_AudioList = "Select name, duration, audio_id, size from audio where book_id = ?";
    /**
     * Set by open() and cleared by close(); open() spins while it is set, so it serialises
     * open/close sessions across threads.
     */
    private static volatile boolean mDbIsOpen;
    /**
     * Created lazily by the synchronized getInstance.
     */
    private static DBManager sInstance;
    /**
     * Holds the application context taken in getInstance, so the singleton does not keep the
     * calling Activity alive.
     */
    private final Context mContext;
    /**
     * Assigned by each open(); methods other than open, close and the two addPurchased methods
     * assume open() has already been called.
     */
    private SQLiteDatabase mDB;
    private DBHelper mDBHelper;

    /**
     * Synchronized so two threads racing on the first call cannot build two managers.
     */
    public static synchronized DBManager getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new DBManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private DBManager(final Context context) {
        mContext = context;
        mDbIsOpen = false;
    }

    /**
     * Synchronized, so only one thread at a time can be waiting here; it sleeps in 50 ms steps
     * until close() clears the flag, and an interrupt is only printed, so the wait continues. A
     * new helper is built per session; getWritableDatabase runs onCreate or onUpgrade when the
     * file is new or at an older version. A thread that calls open() twice without close() waits
     * on itself indefinitely.
     */
    public synchronized void open() {
        while (mDbIsOpen) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mDbIsOpen = true;
        mDBHelper = new DBHelper(mContext, LOADED_DATA_DB_NAME, null, LOADED_DATA_DB_VERSION);
        mDB = mDBHelper.getWritableDatabase();
    }

    /**
     * Not synchronized, so it can clear the flag while another thread is waiting inside open(),
     * letting that thread proceed. Null checks allow close() before any open().
     */
    public void close() {
        if (mDB != null) {
            mDB.close();
        }
        if (mDBHelper != null) {
            mDBHelper.close();
        }
        mDbIsOpen = false;
    }

    /**
     * Insert-or-update: CONFLICT_IGNORE makes the insert return -1 when the book_id key already
     * exists, and only then is the row updated. The first call for book 7 inserts; a second call
     * for book 7 gets -1 and overwrites position, progress and duration.
     */
    public void insertBookProgress(int bookId, int position, long progress, long duration){
        ContentValues cv = new ContentValues();
        cv.put(AudioProgress.TAG_BOOK_ID, bookId);
        cv.put(AudioProgress.TAG_POSITION, position);
        cv.put(AudioProgress.TAG_PROGRESS, progress);
        cv.put(AudioProgress.TAG_DURATION, duration);
        int id = (int) mDB.insertWithOnConflict(AudioProgress.TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        if (id == -1) {
            mDB.update(AudioProgress.TABLE_NAME, cv, AudioProgress.TAG_BOOK_ID+"=?", new String[]{String.valueOf(bookId)});
        }
    }

    /**
     * Reads columns by position 0 to 3, relying on the table's column order in
     * CREATE_MUSIC_PROGRESS_TABLE; returns null when the book has no progress row.
     */
    public AudioProgress getBookProgress(int bookId){
        Cursor c = mDB.query(AudioProgress.TABLE_NAME, null, AudioProgress.TAG_BOOK_ID+"=?", new String[]{String.valueOf(bookId)}, null, null, null );
        AudioProgress audioProgress = null;
        if (c.moveToFirst()) {
            audioProgress = new AudioProgress(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3));
        }
        c.close();
        return audioProgress;
    }

    /**
     * Removes every track row for the book; insertAudio only appends, so call this first when
     * replacing a book's track list.
     */
    public void deletetracks(String _BookID) {
        mDB.execSQL("DELETE FROM " + AUDIO_TABLE_NAME + " WHERE book_id =?", new String[]{_BookID});
    }

    /**
     * All rows go in one transaction, giving one commit for the whole list. IDs and sizes are
     * bound as doubles into INTEGER columns, where SQLite's integer affinity stores whole values
     * as integers. bindString throws on null, so names and durations must be non-null.
     */
    public void insertAudio(String bookID, ArrayList<AudioData> alist){
        SQLiteStatement sqLiteStatement = mDB.compileStatement("INSERT INTO "+ AUDIO_TABLE_NAME
                + " VALUES (?,?,?,?,?);");
        mDB.beginTransaction();

        for (AudioData audiodata : alist) {
            sqLiteStatement.clearBindings();
            sqLiteStatement.bindString(1, bookID);
            sqLiteStatement.bindDouble(2, audiodata.getId());
            sqLiteStatement.bindString(3, audiodata.getName());
            sqLiteStatement.bindString(4, audiodata.getDuration());
            sqLiteStatement.bindDouble(5, audiodata.getSize());
            sqLiteStatement.execute();
        }
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }

    /**
     * Returns an empty list when the book has no tracks; column indexes are looked up once before
     * the loop.
     */
    public ArrayList<AudioData> getAudioList(String bookID){
        ArrayList<AudioData> alist = new ArrayList<>();
        Cursor c = mDB.rawQuery(Select_AudioList, new String[]{String.valueOf(bookID)});
        if (c.moveToFirst()) {
            int idIndex = c.getColumnIndex("audio_id");
            int nameIndex = c.getColumnIndex("name");
            int durationIndex = c.getColumnIndex("duration");
            int sizeIndex = c.getColumnIndex("size");
            do {
                int id = c.getInt(idIndex);
                String name = c.getString(nameIndex);
                String duration = c.getString(durationIndex);
                int size = c.getInt(sizeIndex);
                alist.add(new AudioData(id, name, duration, size));
            } while (c.moveToNext());
        }
        c.close();
        return alist;
    }

    /**
     * The array length comes from the two selected columns, so it is always 2; both entries stay
     * null when no collection has that id.
     */
    public String[] getCollection(String ColID){
        Cursor c = mDB.rawQuery("select name,date from " + COLLECTIONS_TABLE_NAME +
                " where collection_id=?", new String[]{String.valueOf(ColID)});
        String[] nameAndDate = new String[c.getColumnCount()];
        if (c.moveToFirst()) {
            nameAndDate[0] = c.getString(0);
            nameAndDate[1] = c.getString(1);
        }
        c.close();
        return nameAndDate;
    }

    /**
     * Returns 0 when no track has that id, so callers cannot tell a missing track from a zero
     * size.
     */
    public int getAudioSize(String AudioID){
        Cursor c = mDB.rawQuery("select size from " + AUDIO_TABLE_NAME + " where audio_id=?",
                new String[]{String.valueOf(AudioID)});
        int size = 0;
        if (c.moveToFirst()) {
            size = c.getInt(0);
        }
        c.close();
        return size;
    }

    /**
     * Opens and closes the database itself, so it must be called while no other session is open.
     * Each record is looked up in the catalog by id, and records whose book is not in the catalog
     * are skipped. Type 0 saves the book, 1 the audio, 2 both: addMyBook inserts the row with
     * book_purchased = 1, then addMyBookAudio finds that row and only sets audio_book_purchased =
     * 1.
     */
    public void addPurchasedBooksByIds(ArrayList<RestoreBook> arrData) {
        open();
        for (RestoreBook Model : arrData) {
            Cursor cursor = mDB.rawQuery(BOOKS_AUTHORS_BY_BOOK_ID_QUERY, new String[]{String.valueOf(Model.getid())});
            // getBooksByCursor closes the cursor, and the first Book holds every author whose rows
            // came consecutively.
            ArrayList<Book> getAllData = getBooksByCursor(cursor, false);
            if (getAllData.size() > 0) {
                Book book = getAllData.get(0);
                if (Model.gettype() == 0) {
                    addMyBook(book, true);
                }
                if (Model.gettype() == 1) {
                    addMyBookAudio(book, true);
                }
                if (Model.gettype() == 2) {
                    addMyBook(book, true);
                    addMyBookAudio(book, true);
                }
            }
            cursor.close();
        }
        close();
    }

    /**
     * Single-record form of addPurchasedBooksByIds with the same open/close and type handling.
     */
    public void addPurchasedBooksByIdsAndBookType(RestoreBook Model) {
        open();
        Cursor cursor = mDB.rawQuery(BOOKS_AUTHORS_BY_BOOK_ID_QUERY, new String[]{String.valueOf(Model.getid())});
        ArrayList<Book> getAllData = getBooksByCursor(cursor, false);
        cursor.close();
        if (getAllData.size() > 0) {
            Book book = getAllData.get(0);
            if (Model.gettype() == 0) {
                addMyBook(book, true);
            }
            if (Model.gettype() == 1) {
                addMyBookAudio(book, true);
            }
            if (Model.gettype() == 2) {
                addMyBook(book, true);
                addMyBookAudio(book, true);
            }
        }
        close();
    }

    /**
     * When the book is already saved, only book_purchased is set to 1, and only if Bookcheck is
     * true; nothing else in the row changes. Otherwise it inserts the full row with book_purchased
     * taken from Bookcheck and the audio flag from the Book, then the author links, then any
     * authors not yet in saved_authors, each step in its own transaction. Every string field bound
     * here, including name, prices, image URL and SKUs, must be non-null because bindString
     * rejects null.
     */
    public void addMyBook(Book book, boolean Bookcheck){
        String bookID = String.valueOf(book.getId());
        Cursor cursor = mDB.rawQuery(GET_SAVED_BOOKS_BY_ID_QUERY, new String[]{bookID});
        int count = cursor.getCount();
        if (count > 0) {
            if (Bookcheck) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("book_purchased", 1);
                mDB.update(SAVED_BOOKS_TABLE_NAME, contentValues, "id_book = ?", new String[]{bookID});
            }
            cursor.close();
            return;
        }
        cursor.close();
        // The trailing NULL lets SQLite assign the next autoincrement SORTED_VALUE, which puts a
        // newly saved book first in getSavedBooks.
        SQLiteStatement statement = mDB.compileStatement("Insert or Replace INTO " + SAVED_BOOKS_TABLE_NAME + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,NULL);");
        mDB.beginTransaction();
        statement.clearBindings();
        statement.bindLong(1, book.getId());
        statement.bindString(2, book.getName());
        statement.bindString(3, book.getName().toUpperCase());
        statement.bindString(4, book.getFormattedBookFirstPrice());
        statement.bindString(5, book.getFormattedBookActionPrice());
        statement.bindString(6, book.getFormattedAudioPrice());
        statement.bindString(7, book.getFormattedAudioActionPrice());
        statement.bindLong(8, book.getCountPage());
        statement.bindLong(9, book.isPurchasesEnabled() ? 1 : 0);
        statement.bindLong(10, book.isAudioPurchasesEnabled() ? 1 : 0);
        statement.bindString(11, book.getImageUrl());
        statement.bindString(12, book.getAudioDuration());
        statement.bindLong(13, book.getActionId());
        statement.bindLong(14, book.getBookTypeId());
        statement.bindLong(15, book.getAudioSize());
        statement.bindLong(16, book.isShowBookInLibrary() ? 1 : 0);
        statement.bindLong(17, book.isShowAudioBookInLibrary() ? 1 : 0);
        statement.bindLong(18, Bookcheck ? 1 : 0);
        statement.bindLong(19, !book.isPurchasedAudio() ? 0 : 1);
        statement.bindString(20, book.getBookSku());
        statement.bindString(21, book.getAudioSku());
        statement.execute();
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
        // NULL for _id gives each link row a fresh autoincrement key.
        SQLiteStatement sqLiteStatement = mDB.compileStatement("Insert or Replace INTO " + SAVED_BOOKS_AUTHORS_TABLE_NAME + " VALUES (NULL,?,?);");
        mDB.beginTransaction();
        ArrayList<Author> authors = book.getAuthors();
        int authorsSize = authors.size();
        for (int i = 0; i < authorsSize; i++) {
            Author author = authors.get(i);
            sqLiteStatement.clearBindings();
            sqLiteStatement.bindLong(1, book.getId());
            sqLiteStatement.bindLong(2, author.getId());
            sqLiteStatement.execute();
        }
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
        // The count check keeps one saved_authors row per author id even when several saved books
        // share that author.
        SQLiteStatement SQLiteStatementforAuthor = mDB.compileStatement("Insert or Replace INTO " + SAVED_AUTHORS_TABLE_NAME + " VALUES (?,?,?);");
        mDB.beginTransaction();
        for (Author author : authors) {
            int countAuthor = getCountAuthorsById(author.getId());
            if (countAuthor == 0) {
                SQLiteStatementforAuthor.clearBindings();
                SQLiteStatementforAuthor.bindLong(1, author.getId());
                SQLiteStatementforAuthor.bindString(2, author.getName());
                SQLiteStatementforAuthor.bindString(3, author.getName().toUpperCase());
                SQLiteStatementforAuthor.execute();
            }
        }
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }

    /**
     * True when a saved_books row exists for the id, whatever its purchase flags.
     */
    public boolean isMyBook(int bookId) {
        Cursor cursor = mDB.rawQuery(GET_SAVED_BOOKS_BY_ID_QUERY, new String[]{String.valueOf(bookId)});
        boolean saved = cursor.getCount() > 0;
        cursor.close();
        return saved;
    }

    /**
     * Mirror of addMyBook for the audio edition: an existing row only gets audio_book_purchased =
     * 1 when AudioCheck is true; a new row takes the book flag from isPurchased() and the audio
     * flag from AudioCheck.
     */
    public void addMyBookAudio(Book book, boolean AudioCheck){
        String bookID = String.valueOf(book.getId());
        Cursor cursor = mDB.rawQuery(GET_SAVED_BOOKS_BY_ID_QUERY, new String[]{bookID});
        int count = cursor.getCount();
        if (count > 0) {
            if (AudioCheck) {
                ContentValues cv = new ContentValues();
                cv.put("audio_book_purchased", 1);
                mDB.update(SAVED_BOOKS_TABLE_NAME, cv, "id_book = ?", new String[]{bookID});
            }
            cursor.close();
            return;
        }
        cursor.close();
        SQLiteStatement statement = mDB.compileStatement("Insert or Replace INTO " + SAVED_BOOKS_TABLE_NAME + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,NULL);");
        mDB.beginTransaction();
        statement.clearBindings();
        statement.bindLong(1, book.getId());
        statement.bindString(2, book.getName());
        statement.bindString(3, book.getName().toUpperCase());
        statement.bindString(4, book.getFormattedBookFirstPrice());
        statement.bindString(5, book.getFormattedBookActionPrice());
        statement.bindString(6, book.getFormattedAudioPrice());
        statement.bindString(7, book.getFormattedAudioActionPrice());
        statement.bindLong(8, book.getCountPage());
        statement.bindLong(9, book.isPurchasesEnabled() ? 1 : 0);
        statement.bindLong(10, book.isAudioPurchasesEnabled() ? 1 : 0);
        statement.bindString(11, book.getImageUrl());
        statement.bindString(12, book.getAudioDuration());
        statement.bindLong(13, book.getActionId());
        statement.bindLong(14, book.getBookTypeId());
        statement.bindLong(15, book.getAudioSize());
        statement.bindLong(16, book.isShowBookInLibrary() ? 1 : 0);
        statement.bindLong(17, book.isShowAudioBookInLibrary() ? 1 : 0);
        statement.bindLong(18, book.isPurchased() ? 1 : 0);
        statement.bindLong(19, !AudioCheck ? 0 : 1);
        statement.bindString(20, book.getBookSku());
        statement.bindString(21, book.getAudioSku());
        statement.execute();
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
        SQLiteStatement sqLiteStatement = mDB.compileStatement("Insert or Replace INTO " + SAVED_BOOKS_AUTHORS_TABLE_NAME + " VALUES (NULL,?,?);");
        mDB.beginTransaction();
        ArrayList<Author> authors = book.getAuthors();
        int authorsSize = authors.size();
        for (int i = 0; i < authorsSize; i++) {
            Author author = authors.get(i);
            sqLiteStatement.clearBindings();
            sqLiteStatement.bindLong(1, book.getId());
            sqLiteStatement.bindLong(2, author.getId());
            sqLiteStatement.execute();
        }
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
        SQLiteStatement SQLiteStatementforAuthor = mDB.compileStatement("Insert or Replace INTO " + SAVED_AUTHORS_TABLE_NAME + " VALUES (?,?,?);");
        mDB.beginTransaction();
        for (Author author : authors) {
            int countAuthor = getCountAuthorsById(author.getId());
            if (countAuthor == 0) {
                SQLiteStatementforAuthor.clearBindings();
                SQLiteStatementforAuthor.bindLong(1, author.getId());
                SQLiteStatementforAuthor.bindString(2, author.getName());
                SQLiteStatementforAuthor.bindString(3, author.getName().toUpperCase());
                SQLiteStatementforAuthor.execute();
            }
        }
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }

    /**
     * Counts saved_authors rows with this id, so 0 means the author has not been stored yet.
     */
    public int getCountAuthorsById(int authorId) {
        Cursor cursor = mDB.rawQuery(GET_SAVED_AUTHORS_BY_ID_QUERY, new String[]{String.valueOf(authorId)});
        int resulCount = cursor.getCount();
        cursor.close();
        return resulCount;
    }

    /**
     * Replaces the catalog's books and their category, author and publisher links with the given
     * list; books_sort is left alone and is refreshed by updateBooksSort. The clears run outside
     * any transaction, so the tables are empty between clear and refill. getCategoriesId() and
     * getAuthors() must be non-null for every book.
     */
    public void updateBooks(ArrayList<Book> books) {
        clearTables(BOOKS_TABLE_NAME, BOOKS_CATEGORIES_TABLE_NAME, BOOKS_AUTHORS_TABLE_NAME, BOOKS_PUBLISHERS_TABLE_NAME);
        SQLiteStatement sqLiteStatement = mDB.compileStatement("INSERT INTO " + BOOKS_TABLE_NAME +
                " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
        mDB.beginTransaction();
        for (Book book : books) {
            sqLiteStatement.clearBindings();
            // Nineteen positional binds that must follow BOOKS_TABLE_CREATE_QUERY's column order.
            sqLiteStatement.bindLong(1, book.getId());
            sqLiteStatement.bindString(2, book.getName());
            sqLiteStatement.bindString(3, book.getName().toUpperCase());
            sqLiteStatement.bindString(4, book.getFormattedBookFirstPrice());
            sqLiteStatement.bindString(5, book.getFormattedBookActionPrice());
            sqLiteStatement.bindString(6, book.getFormattedAudioPrice());
            sqLiteStatement.bindString(7, book.getFormattedAudioActionPrice());
            sqLiteStatement.bindLong(8, book.getCountPage());
            sqLiteStatement.bindLong(9, book.isPurchasesEnabled() ? 1 : 0);
            sqLiteStatement.bindLong(10, book.isAudioPurchasesEnabled() ? 1 : 0);
            sqLiteStatement.bindString(11, book.getImageUrl());
            sqLiteStatement.bindString(12, book.getAudioDuration());
            sqLiteStatement.bindLong(13, book.getActionId());
            sqLiteStatement.bindLong(14, book.getBookTypeId());
            sqLiteStatement.bindLong(15, book.getAudioSize());
            sqLiteStatement.bindLong(16, book.isShowBookInLibrary() ? 1 : 0);
            sqLiteStatement.bindLong(17, book.isShowAudioBookInLibrary() ? 1 : 0);
            sqLiteStatement.bindString(18, book.getBookSku());
            sqLiteStatement.bindString(19, book.getAudioSku());
            sqLiteStatement.execute();
        }
        mDB.setTransactionSuccessful();
        mDB.endTransaction();

        sqLiteStatement = mDB.compileStatement("INSERT INTO " + BOOKS_CATEGORIES_TABLE_NAME +
                " VALUES (?,?,?);");
        mDB.beginTransaction();
        for (Book book : books) {
            ArrayList<Integer> categoriesIds = book.getCategoriesId();
            int categoriesIdsSize = categoriesIds.size();
            for (int i = 0; i < categoriesIdsSize; i++) {
                Integer categoryId = categoriesIds.get(i);
                sqLiteStatement.clearBindings();
                // _id is the index within this book's category list, so a book in categories 12
                // and 30 gets link rows (0, id, 12) and (1, id, 30).
                sqLiteStatement.bindLong(1, i);
                sqLiteStatement.bindLong(2, book.getId());
                sqLiteStatement.bindLong(3, categoryId);
                sqLiteStatement.execute();
            }
        }
        mDB.setTransactionSuccessful();
        mDB.endTransaction();

        sqLiteStatement = mDB.compileStatement("INSERT INTO " + BOOKS_AUTHORS_TABLE_NAME +
                " VALUES (?,?,?);");
        mDB.beginTransaction();
        for (Book book : books) {
            ArrayList<Author> authors = book.getAuthors();
            int authorsSize = authors.size();
            for (int i = 0; i < authorsSize; i++) {
                Author author = authors.get(i);
                sqLiteStatement.clearBindings();
                // Same per-book index scheme as the category links.
                sqLiteStatement.bindLong(1, i);
                sqLiteStatement.bindLong(2, book.getId());
                sqLiteStatement.bindLong(3, author.getId());
                sqLiteStatement.execute();
            }
        }
        mDB.setTransactionSuccessful();
        mDB.endTransaction();

        sqLiteStatement = mDB.compileStatement("INSERT INTO " + BOOKS_PUBLISHERS_TABLE_NAME +
                " VALUES (?,?,?);");
        mDB.beginTransaction();
        int booksSize = books.size();
        for (int i = 0; i < booksSize; i++) {
            Book book = books.get(i);
            sqLiteStatement.clearBindings();
            // Here the index runs over the whole book list, one publisher link per book.
            sqLiteStatement.bindLong(1, i);
            sqLiteStatement.bindLong(2, book.getId());
            sqLiteStatement.bindLong(3, book.getPublisherId());
            sqLiteStatement.execute();
        }
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }

    /**
     * Wipes and refills categories in one transaction; the upper-case copy is what the category
     * search matches against.
     */
    public void updateCategories(ArrayList<Category> categories) {
        clearTables(CATEGORIES_TABLE_NAME);
        SQLiteStatement sqLiteStatement = mDB.compileStatement("INSERT INTO " + CATEGORIES_TABLE_NAME +
                " VALUES (?,?,?,?);");
        mDB.beginTransaction();
        for (Category category : categories) {
            sqLiteStatement.clearBindings();
            sqLiteStatement.bindLong(1, category.getId());
            sqLiteStatement.bindString(2, category.getName());
            sqLiteStatement.bindString(3, category.getName().toUpperCase());
            sqLiteStatement.bindLong(4, category.getSortValue());
            sqLiteStatement.execute();
        }
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }

    /**
     * Wipes and refills authors; name_author_upper_case feeds GET_AUTHORS_BY_NAME_QUERY.
     */
    public void updateAuthors(ArrayList<Author> authors) {
        clearTables(AUTHORS_TABLE_NAME);
        SQLiteStatement sqLiteStatement = mDB.compileStatement("INSERT INTO " + AUTHORS_TABLE_NAME +
                " VALUES (?,?,?);");
        mDB.beginTransaction();
        for (Author author : authors) {
            sqLiteStatement.clearBindings();
            sqLiteStatement.bindLong(1, author.getId());
            sqLiteStatement.bindString(2, author.getName());
            sqLiteStatement.bindString(3, author.getName().toUpperCase());
            sqLiteStatement.execute();
        }
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }

    /**
     * Wipes collections and their book links, then refills both; each link's _id is the book's
     * position inside its collection.
     */
    public void updateCollections(ArrayList<Collection> collections) {
        clearTables(COLLECTIONS_TABLE_NAME, COLLECTIONS_BOOKS_TABLE_NAME);
        SQLiteStatement sqLiteStatement = mDB.compileStatement("INSERT INTO " + COLLECTIONS_TABLE_NAME +
                " VALUES (?,?,?,?,?);");
        mDB.beginTransaction();
        for (Collection collection : collections) {
            sqLiteStatement.clearBindings();
            sqLiteStatement.bindLong(1, collection.getId());
            sqLiteStatement.bindString(2, collection.getName());
            sqLiteStatement.bindString(3, collection.getCreatedDateString());
            sqLiteStatement.bindString(4, collection.getCreatedTimeString());
            sqLiteStatement.bindLong(5, collection.getPositionInLibrary());
            sqLiteStatement.execute();
        }
        mDB.setTransactionSuccessful();
        mDB.endTransaction();

        sqLiteStatement = mDB.compileStatement("INSERT INTO " + COLLECTIONS_BOOKS_TABLE_NAME +
                " VALUES (?,?,?);");
        mDB.beginTransaction();
        for (Collection collection : collections) {
            ArrayList<Book> books = collection.getBooks();
            int booksSize = books.size();
            for (int i = 0; i < booksSize; i++) {
                Book book = books.get(i);
                sqLiteStatement.clearBindings();
                sqLiteStatement.bindLong(1, i);
                sqLiteStatement.bindLong(2, collection.getId());
                sqLiteStatement.bindLong(3, book.getId());
                sqLiteStatement.execute();
            }
        }
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }

    /**
     * Wipes and refills sliders; getSliders later orders them by the sort column.
     */
    public void updateSliders(ArrayList<Slider> sliders) {
        clearTables(SLIDERS_TABLE_NAME);
        SQLiteStatement sqLiteStatement = mDB.compileStatement("INSERT INTO " + SLIDERS_TABLE_NAME +
                " VALUES (?,?,?,?,?);");
        mDB.beginTransaction();
        for (Slider slider : sliders) {
            sqLiteStatement.clearBindings();
            sqLiteStatement.bindLong(1, slider.getId());
            sqLiteStatement.bindString(2, slider.getImageUrl());
            sqLiteStatement.bindString(3, slider.getJumpValue());
            sqLiteStatement.bindLong(4, slider.getSortValue());
            sqLiteStatement.bindLong(5, slider.getJumpTypeId());
            sqLiteStatement.execute();
        }
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }



    /**
     * Wipes and refills publishers in one transaction.
     */
    public void updatePublishers(ArrayList<Publisher> publishers) {
        clearTables(PUBLISHERS_TABLE_NAME);
        SQLiteStatement sqLiteStatement = mDB.compileStatement("INSERT INTO " + PUBLISHERS_TABLE_NAME +
                " VALUES (?,?);");
        mDB.beginTransaction();
        for (Publisher publisher : publishers) {
            sqLiteStatement.clearBindings();
            sqLiteStatement.bindLong(1, publisher.getId());
            sqLiteStatement.bindString(2, publisher.getName());
            sqLiteStatement.execute();
        }
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }

    /**
     * Wipes and refills the sort table; _id is the list index and the sort column drives ORDER BY
     * in the catalog queries.
     */
    public void updateBooksSort(ArrayList<BookSort> booksSort) {
        clearTables(BOOKS_SORT_TABLE_NAME);
        SQLiteStatement sqLiteStatement = mDB.compileStatement("INSERT INTO " + BOOKS_SORT_TABLE_NAME +
                " VALUES (?,?,?);");
        mDB.beginTransaction();
        int booksOrderSize = booksSort.size();
        for (int i = 0; i < booksOrderSize; i++) {
            BookSort book = booksSort.get(i);
            sqLiteStatement.clearBindings();
            sqLiteStatement.bindLong(1, i);
            sqLiteStatement.bindLong(2, book.getBookId());
            sqLiteStatement.bindLong(3, book.getSortValue());
            sqLiteStatement.execute();
        }
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }

    /**
     * Table names are concatenated into the SQL, so pass only this class's table-name constants.
     */
    private void clearTables(String ... tables) {
        for (String tableName : tables) {
            mDB.execSQL("delete from " + tableName);
        }
    }

    /**
     * For each category whose name matches, a second query counts its visible books and only
     * categories with at least one are returned, carrying that count. The text is compared with
     * the upper-case name column; getAnswerForQuery upper-cases it first. The count is the number
     * of joined rows.
     */
    public ArrayList<Category> getCategoriesByTextQuery(String text) {
        Cursor cursor = mDB.rawQuery(GET_CATEGORIES_BY_NAME_QUERY,
                new String[]{text + "%", "% " + text + "%"});
        ArrayList<Category> followCategories = new ArrayList<>();
        if (cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex("id_category");
            int nameIndex = cursor.getColumnIndex("name_category");
            do {
                int id = cursor.getInt(idIndex);
                String name = cursor.getString(nameIndex);
                Cursor cursor1 = mDB.rawQuery(GET_BOOKS_COUNT_BY_CATEGORY_ID, new String[]{String.valueOf(id), SHOW_IN_LIBRARY_TRUE_VALUE});
                int resultCount = cursor1.getCount();
                if (resultCount > 0) {
                    Category category = new Category(id, name, resultCount);
                    followCategories.add(category);
                }
                cursor1.close();
            } while (cursor.moveToNext());
        }
        cursor.close();
        return followCategories;
    }

    /**
     * Visible books in sort order, cut at 100 joined rows.
     */
    public ArrayList<Book> getTopSalesBooks() {
        Cursor cursor = mDB.rawQuery(GET_TOP_SALES_BOOKS_AUTHORS_QUERY, new String[]{SHOW_IN_LIBRARY_TRUE_VALUE});
        return getBooksByCursor(cursor, false);
    }

    /**
     * No visibility filter and no ORDER BY, so hidden books are included.
     */
    public ArrayList<Book> getAllBooks() {
        Cursor cursor = mDB.rawQuery(BOOKS_AUTHORS_QUERY, null);
        return getBooksByCursor(cursor, false);
    }

    /**
     * Passing true keeps stored image URLs as they are and reads the two purchase flags, which
     * only saved_books has.
     */
    public ArrayList<Book> getSavedBooks() {
        Cursor cursor = mDB.rawQuery(GET_SAVED_BOOKS_AUTHORS_QUERY
                +ORDER_BY_SAVED_BOOKS
                , null);
        return getBooksByCursor(cursor, true);
    }

    /**
     * Three visible lists (novelties, best sellers, and books with ACTION_ID) plus the sliders;
     * each book list is shuffled, so its order changes from call to call.
     */
    public LibraryMainListData getLibraryMainListData() {
        Cursor cursorOne = mDB.rawQuery(GET_BOOKS_BY_ACTION_ID_QUERY, getArgumentsByActionId(Book.ACTION_NOVELTY_ID));
        ArrayList<Book> arrayListOne = getBooksByCursor(cursorOne, false);
        Collections.shuffle(arrayListOne);
        Cursor cursorTwo = mDB.rawQuery(GET_BOOKS_BY_ACTION_ID_QUERY, getArgumentsByActionId(Book.ACTION_BEST_SELLER_ID));
        ArrayList<Book> arrayListTwo = getBooksByCursor(cursorTwo, false);
        Collections.shuffle(arrayListTwo);
        Cursor cursorThree = mDB.rawQuery(GET_BOOKS_BY_ACTION_ID_QUERY, getArgumentsByActionId(Book.ACTION_ID));
        ArrayList<Book> arrayListThree = getBooksByCursor(cursorThree, false);
        Collections.shuffle(arrayListThree);
        ArrayList<Slider> arrayList = getSliders();
        return new LibraryMainListData(arrayListOne,
                arrayListTwo, arrayListThree, arrayList);
    }

    /**
     * Order matches GET_BOOKS_BY_ACTION_ID_QUERY: action first, then the visibility value.
     */
    public String[] getArgumentsByActionId(int actionId) {
        return new String[]{String.valueOf(actionId), SHOW_IN_LIBRARY_TRUE_VALUE};
    }

    /**
     * Sliders in sort order; each stored image path is prefixed with a fixed base address and
     * passed through ServiceClient.server before building the Slider.
     */
    public ArrayList<Slider> getSliders() {
        Cursor cursor = mDB.rawQuery(GET_ALL_SLIDERS_QUERY, null);
        ArrayList<Slider> arrayList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex("id");
            int urlIndex = cursor.getColumnIndex("url_img");
            int jumpValueIndex = cursor.getColumnIndex("jump");
            int sortValueIndex = cursor.getColumnIndex("sort");
            int jumpTypeIndex = cursor.getColumnIndex("jump_type");
            do {
                int id = cursor.getInt(idIndex);
                String imageUrl = cursor.getString(urlIndex);
                String jumpValue = cursor.getString(jumpValueIndex);
                int sortValue = cursor.getInt(sortValueIndex);
                int jumpType = cursor.getInt(jumpTypeIndex);
                Slider slider = new Slider(id, ServiceClient.server("http://app.library.example/" + imageUrl),
                        jumpValue, sortValue, jumpType);
                arrayList.add(slider);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return arrayList;
    }

    /**
     * Upper-cases once and reuses it for all three searches. For "war" the book query binds "0",
     * "WAR%" and "% WAR%".
     */
    public AnswerForQuery getAnswerForQuery(String query) {
        query = query.toUpperCase();
        Cursor cursorOne = mDB.rawQuery(BOOKS_AUTHORS_BY_NAME_QUERY,
                new String[]{SHOW_IN_LIBRARY_TRUE_VALUE, query + "%", "% " + query + "%"});
        ArrayList<Book> arrayList = getBooksByCursor(cursorOne, false);
        ArrayList<Author> arrayList1= getAuthorsByTextQuery(query);
        ArrayList<Category> arrayList2=getCategoriesByTextQuery(query);
        return new AnswerForQuery(arrayList,arrayList1, arrayList2);
    }

    /**
     * For each matching author it loads that author's visible books and keeps the author only if
     * the list is not empty, costing one extra query per matching author. The text should already
     * be upper-case.
     */
    public ArrayList<Author> getAuthorsByTextQuery(String text){
        Cursor cursor = mDB.rawQuery(GET_AUTHORS_BY_NAME_QUERY,
                new String[]{text + "%", "% " + text + "%"});
        ArrayList<Author> followAuthors = new ArrayList<>();
        if (cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex("id_author");
            int nameIndex = cursor.getColumnIndex("name_author");
            do {
                int id = cursor.getInt(idIndex);
                String name = cursor.getString(nameIndex);
                ArrayList<Book> bookArrayList = getBooksByOrderId(OrderType.AUTHOR_ID, id);
                    if (bookArrayList.size() > 0) {
                        Author author = new Author(id, name);
                        followAuthors.add(author);
                    }

            } while (cursor.moveToNext());
        }
        cursor.close();
        return followAuthors;
    }

    /**
     * Folds a one-row-per-author join into Books: consecutive rows with the same id_book add
     * authors to the current Book, and a new id flushes the previous Book to the list. Rows (5,A),
     * (5,B), (7,C) give Book 5 with [A, B] and Book 7 with [C]; if book 5's rows were split by
     * another book, two separate Book 5 objects would result. Closes the cursor and returns an
     * empty list for an empty cursor.
     */
    public ArrayList<Book> getBooksByCursor(Cursor cursor, boolean fromMyLibrary) {
        ArrayList<Book> filterBooks = new ArrayList<>();
        int lastBookId = -1;
        if (cursor.moveToFirst()) {
            int bookIdIndex = cursor.getColumnIndex("id_book");
            int nameIndex = cursor.getColumnIndex("name_book");
            int formattedBookFirstPriceIndex = cursor.getColumnIndex("formatted_price_book");
            int formattedBookActionPriceIndex = cursor.getColumnIndex("formatted_price_action_book");
            int formattedAudioPriceIndex = cursor.getColumnIndex("formatted_price_audio");
            int formattedAudioActionPriceIndex = cursor.getColumnIndex("formatted_price_action_audio");
            int countPageIndex = cursor.getColumnIndex("count_page");
            int purchasesEnabledIndex = cursor.getColumnIndex("purchase_enabled");
            int audioPurchasesEnabledIndex = cursor.getColumnIndex("audio_purchase_enabled");
            int imageUrlIndex = cursor.getColumnIndex("url_img");
            int audioDurationIndex = cursor.getColumnIndex("audio_duration");
            int actionIdIndex = cursor.getColumnIndex("action");
            int bookTypeIdIndex = cursor.getColumnIndex("book_type");
            int audioSizeIndex = cursor.getColumnIndex("audio_size");
            int showBookInLibraryIndex = cursor.getColumnIndex("show_in_my_book");
            int showAudioInLibraryIndex = cursor.getColumnIndex("audio_show_in_my_book");
            int authorIdIndex = cursor.getColumnIndex("id_author");
            int authorNameIndex = cursor.getColumnIndex("name_author");
            int bookSkuIndex = cursor.getColumnIndex("sku_book_purchased");
            // getColumnIndex returns -1 for columns the query lacks, such as the purchase flags in
            // catalog joins, which is why they are read only when fromMyLibrary is true.
            int bookPurchasedIndex = cursor.getColumnIndex("book_purchased");
            int audioSkuIndex = cursor.getColumnIndex("sku_audio_book");
            int audioBookPurchasedIndex = cursor.getColumnIndex("audio_book_purchased");
            Book book = null;
            do {
                int bookId = cursor.getInt(bookIdIndex);
                if (lastBookId != bookId) {
                    String bookName = cursor.getString(nameIndex);
                    String formattedBookFirstPrice = cursor.getString(formattedBookFirstPriceIndex);
                    String formattedBookActionPrice = cursor.getString(formattedBookActionPriceIndex);
                    String formattedAudioPrice = cursor.getString(formattedAudioPriceIndex);
                    String formattedAudioActionPrice = cursor.getString(formattedAudioActionPriceIndex);
                    int countPage = cursor.getInt(countPageIndex);
                    int purchasesEnabledInt = cursor.getInt(purchasesEnabledIndex);
                    boolean purchasesEnabled = purchasesEnabledInt == 1;
                    int audioPurchasesEnabledInt = cursor.getInt(audioPurchasesEnabledIndex);
                    boolean audioPurchasesEnabled = audioPurchasesEnabledInt == 1;
                    String imageUrl = null;
                    // Saved rows hold whatever image URL the Book had when it was saved, so it is
                    // used as stored; catalog rows hold a relative path that gets the base prefix.
                    if (fromMyLibrary) {
                        imageUrl = cursor.getString(imageUrlIndex);
                    }else {
                        imageUrl = ServiceClient.server("http://app.library.example/" + cursor.getString(imageUrlIndex));
                    }
                    String audioDuration = cursor.getString(audioDurationIndex);
                    int actionId = cursor.getInt(actionIdIndex);
                    int bookTypeId = cursor.getInt(bookTypeIdIndex);
                    int audioSize = cursor.getInt(audioSizeIndex);
                    int showBookInLibraryInt = cursor.getInt(showBookInLibraryIndex);
                    boolean showBookInLibrary = showBookInLibraryInt == 1;
                    int showAudioInLibraryInt = cursor.getInt(showAudioInLibraryIndex);
                    boolean showAudioInLibrary = showAudioInLibraryInt == 1;
                    int authorId = cursor.getInt(authorIdIndex);
                    String authorName = cursor.getString(authorNameIndex);
                    ArrayList<Author> authors = new ArrayList<>();
                    Author author = new Author(authorId, authorName);
                    authors.add(author);
                    // Hitting a new book id means the previous Book is complete, so it is added
                    // before the next one is started.
                    if (book != null) {
                        filterBooks.add(book);
                    }
                    book = new Book(bookId, bookName, authors, null, formattedBookFirstPrice,
                            formattedBookActionPrice, formattedAudioPrice, formattedAudioActionPrice,
                            countPage, purchasesEnabled, audioPurchasesEnabled, imageUrl, audioDuration,
                            0, actionId, bookTypeId, audioSize, showBookInLibrary, showAudioInLibrary);
                    String bookSku = cursor.getString(bookSkuIndex);
                    book.setBookSku(bookSku);
                    String audioSku = cursor.getString(audioSkuIndex);
                    book.setAudioSku(audioSku);
                    if (fromMyLibrary) {
                        int bookPurchasedInt = cursor.getInt(bookPurchasedIndex);
                        boolean bookPurchased = bookPurchasedInt == 1;
                        book.setBookPurchasedState(bookPurchased);
                        int audioBookPurchasedInt = cursor.getInt(audioBookPurchasedIndex);
                        boolean audioBookPurchased = audioBookPurchasedInt == 1;
                        book.setAudioPurchased(audioBookPurchased);
                    }
                    lastBookId = bookId;
                } else {
                    // Another row for the same book carries only an extra author.
                    if (book != null) {
                        int authorId = cursor.getInt(authorIdIndex);
                        String authorName = cursor.getString(authorNameIndex);
                        Author author = new Author(authorId, authorName);
                        book.addAuthor(author);
                    }
                }
            } while (cursor.moveToNext());
            // The last Book is not followed by a new id, so it is flushed after the loop.
            if (book != null) {
                filterBooks.add(book);
            }
        }
        cursor.close();
        return filterBooks;
    }

    /**
     * Returns the book_purchased flag of the first saved row whose book or audio SKU equals sku,
     * or 0 when none matches.
     */
    public int check_purc_book(String sku) {
        Cursor c = mDB.rawQuery("select book_purchased from "+SAVED_BOOKS_TABLE_NAME
                +" where sku_book_purchased = ? or sku_audio_book = ? ", new String[]{sku, sku});
        int firstParamPurchased = 0;
        if (c.moveToFirst()) {
            firstParamPurchased = c.getInt(0);
        }
        c.close();
        return firstParamPurchased;
    }

    /**
     * Same lookup as the SKU form of check_purc_book, returning the audio flag instead.
     */
    public int check_purc_audio(String sku) {
        Cursor c = mDB.rawQuery("select audio_book_purchased from "+SAVED_BOOKS_TABLE_NAME
                +" where sku_book_purchased = ? or sku_audio_book = ?", new String[]{sku, sku});
        int f = 0;
        if (c.moveToFirst()) {
            f = c.getInt(0);
        }
        c.close();
        return f;
    }

    /**
     * Flag from the saved row with this id; 0 when the book is not saved.
     */
    public int check_purc_book(int BookID){
        Cursor c = mDB.rawQuery("select book_purchased from "+ SAVED_BOOKS_TABLE_NAME+" where id_book=?",
                new String[]{String.valueOf(BookID)});
        int f = 0;
        if (c.moveToFirst()) {
            f = c.getInt(0);
        }
        c.close();
        return f;
    }

    /**
     * Audio flag from the saved row with this id; 0 when the book is not saved.
     */
    public int check_purc_audio(int BookID){
        Cursor c = mDB.rawQuery("select audio_book_purchased from "+ SAVED_BOOKS_TABLE_NAME+" where id_book=?",
                new String[]{String.valueOf(BookID)});
        int f = 0;
        if (c.moveToFirst()) {
            f = c.getInt(0);
        }
        c.close();
        return f;
    }

    /**
     * Parses the id with Integer.valueOf, which throws NumberFormatException for non-numeric text,
     * and passes false as the purchase state.
     */
    public Book getBookData(String BookID) {
        BookAllInformation bookAllInformation = getBookAllInformation(Integer.valueOf
                (BookID), false);
        return bookAllInformation.getCurrentBook();
    }

    /**
     * Looks in saved_books first. If found, the isPurchased argument is replaced by the stored
     * flag, the audio flag is read too, and the row's SORTED_VALUE becomes the current maximum
     * plus one, so viewing a saved book moves it to the top of the saved list (max 12 gives the
     * book 13). Otherwise it falls back to the catalog, keeps isPurchased as passed and sets audio
     * to false. It then adds the same authors' other visible books and the same-category books.
     */
    public BookAllInformation getBookAllInformation(int bookId, boolean isPurchased) {
        Cursor cursorOne = mDB.rawQuery(SAVED_BOOKS_AUTHORS_BY_BOOK_ID_QUERY,new String[]{String.valueOf(bookId)});
        ArrayList<Book> arrayList = getBooksByCursor(cursorOne, true);
        boolean isAudioPurchased;
        if (arrayList.size() < 1) {
            Cursor cursor = mDB.rawQuery(BOOKS_AUTHORS_BY_BOOK_ID_QUERY, new String[]{String.valueOf(bookId)});
            arrayList = getBooksByCursor(cursor, false);
            isAudioPurchased = false;
        } else {
            int v = check_purc_book(bookId);
            isPurchased = v == 1;
            v = check_purc_audio(bookId);
            isAudioPurchased = v == 1;
            // Reuses the variable; the first cursor was already closed by getBooksByCursor.
            cursorOne = mDB.rawQuery(GET_SAVED_BOOKS_MAX_SORTED_VALUE, null);
            if (cursorOne.moveToFirst()) {
                int maxSortedValue = cursorOne.getInt(0);
                ContentValues contentValues = new ContentValues();
                contentValues.put("SORTED_VALUE", maxSortedValue + 1);
                mDB.update(SAVED_BOOKS_TABLE_NAME, contentValues, "id_book = ?",
                        new String[]{String.valueOf(bookId)});
            }
            cursorOne.close();
        }
        // As the SKU variant, null when neither saved_books nor the catalog has the book.
        if (arrayList.size() == 0) {
            return null;
        }
        Book book = arrayList.get(0);
        ArrayList<Author> authors = book.getAuthors();
        StringBuilder allAuthorsQuery = new StringBuilder(OTHER_BOOKS_AUTHORS_QUERY);
        int authorTotal = authors.size();
        // Two fixed arguments (excluded book id, visibility value) followed by one per author.
        String[] authorsQueryArguments = new String[authorTotal + 2];
        authorsQueryArguments[0] = String.valueOf(bookId);
        authorsQueryArguments[1] = SHOW_IN_LIBRARY_TRUE_VALUE;
        for (int i = 0; i < authors.size(); i++) {
            Author author = authors.get(i);
            // For book 5 with authors 3 and 9 this builds "... AND ( A.id_author = ? OR
            // A.id_author = ?) ORDER BY sort ASC" with arguments ["5", "0", "3", "9"].
            if (i != 0) {
                allAuthorsQuery.append(" OR");
            } else {
                allAuthorsQuery.append(" AND (");
            }
            allAuthorsQuery.append(" A.id_author = ?");
            authorsQueryArguments[i + 2] = String.valueOf(author.getId());
            // Closes the parenthesis after the last author; getBooksByCursor gives each Book at
            // least one author, so the clause is always closed.
            if (i == authorTotal - 1) {
                allAuthorsQuery.append(")");
            }
        }
        allAuthorsQuery.append(ORDER_BY);
        Cursor cursorTwo = mDB.rawQuery(allAuthorsQuery.toString(), authorsQueryArguments);
        ArrayList<Book> otherBooks = getBooksByCursor(cursorTwo, false);
        int currentBookId = book.getId();
        // Shuffled so the same-category list appears in a different order each time.
        ArrayList<Book> similarBooks = getSimilarBooks(currentBookId);
        Collections.shuffle(similarBooks);
        BookAllInformation bookAllInformation = new BookAllInformation(book,
                otherBooks, similarBooks, isPurchased, isAudioPurchased);
        return bookAllInformation;
    }

    /**
     * Same flow as getBookAllInformation keyed by SKU: the lookup, the purchase flags and the
     * SORTED_VALUE update all match the SKU against both the book and the audio SKU column, and
     * the excluded id for other books comes from the found Book.
     */
    public BookAllInformation getBookAllInformationBySku(String sku, boolean isPurchased) {
        Cursor cursorOne = mDB.rawQuery(SAVED_BOOKS_AUTHORS_BY_BOOK_ID_QUERY_BY_SKU,new String[]{sku, sku});
        ArrayList<Book> arrayList = getBooksByCursor(cursorOne, true);
        boolean isAudioPurchased;
        if (arrayList.size() < 1) {
            Cursor cursor = mDB.rawQuery(BOOKS_AUTHORS_BY_BOOK_ID_QUERY_SKU, new String[]{sku, sku});
            arrayList = getBooksByCursor(cursor, false);
            isAudioPurchased = false;
        } else {
            int v = check_purc_book(sku);
            isPurchased = v == 1;
            v = check_purc_audio(sku);
            isAudioPurchased = v == 1;
            cursorOne = mDB.rawQuery(GET_SAVED_BOOKS_MAX_SORTED_VALUE, null);
            if (cursorOne.moveToFirst()) {
                int maxSortedValue = cursorOne.getInt(0);
                ContentValues contentValues = new ContentValues();
                contentValues.put("SORTED_VALUE", maxSortedValue + 1);
                mDB.update(SAVED_BOOKS_TABLE_NAME, contentValues,
                        "sku_book_purchased = ? or sku_audio_book = ?", new String[]{sku, sku});
            }
            cursorOne.close();
        }
        if(arrayList.size() == 0){
            return null;
        }
        Book book = arrayList.get(0);
        ArrayList<Author> authors = book.getAuthors();
        StringBuilder allAuthorsQuery = new StringBuilder(OTHER_BOOKS_AUTHORS_QUERY);
        int authorTotal = authors.size();
        String[] authorsQueryArguments = new String[authorTotal + 2];
        authorsQueryArguments[0] = String.valueOf(book.getId());
        authorsQueryArguments[1] = SHOW_IN_LIBRARY_TRUE_VALUE;
        for (int i = 0; i < authors.size(); i++) {
            Author author = authors.get(i);
            if (i != 0) {
                allAuthorsQuery.append(" OR");
            } else {
                allAuthorsQuery.append(" AND (");
            }
            allAuthorsQuery.append(" A.id_author = ?");
            authorsQueryArguments[i + 2] = String.valueOf(author.getId());
            if (i == authorTotal - 1) {
                allAuthorsQuery.append(")");
            }
        }
        allAuthorsQuery.append(ORDER_BY);
        Cursor cursorTwo = mDB.rawQuery(allAuthorsQuery.toString(), authorsQueryArguments);
        ArrayList<Book> otherBooks = getBooksByCursor(cursorTwo, false);
        int currentBookId = book.getId();
        ArrayList<Book> similarBooks = getSimilarBooks(currentBookId);
        Collections.shuffle(similarBooks);
        BookAllInformation bookAllInformation = new BookAllInformation(book,
                otherBooks, similarBooks, isPurchased, isAudioPurchased);
        return bookAllInformation;
    }

    /**
     * Runs one query per category of the book and concatenates the results, so a book sharing two
     * categories with it appears twice; returns an empty list when the book has no category links.
     */
    public ArrayList<Book> getSimilarBooks(int bookId) {
        ArrayList<Book> filterBooks = new ArrayList<>();
        Cursor cursor = mDB.rawQuery(BOOK_CATEGORIES_QUERY, new String[]{String.valueOf(bookId)});
        if (cursor.moveToFirst()) {
            int categoryIdIndex = cursor.getColumnIndex("id_category");
            do {
                int categoryId = cursor.getInt(categoryIdIndex);
                Cursor cursorTwo = mDB.rawQuery(SIMILAR_BOOKS_QUERY, new String[]{String.valueOf(bookId), String.valueOf(categoryId),
                        SHOW_IN_LIBRARY_TRUE_VALUE});
                ArrayList<Book> arrayList = getBooksByCursor(cursorTwo, false);
                filterBooks.addAll(arrayList);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return filterBooks;
    }

    /**
     * Groups rows by collection id in a LinkedHashMap, keeping the query's pos_in_library order.
     * Each row adds a Book holding only its raw stored image URL, without the base prefix used
     * elsewhere. Collections with no visible books produce no rows and so are absent.
     */
    public ArrayList<Collection> getAllCollections() {
        LinkedHashMap<Integer, Collection> map = new LinkedHashMap<>();
        Cursor cursor = mDB.rawQuery(BOOKS_COLLECTIONS_QUERY, new String[]{SHOW_IN_LIBRARY_TRUE_VALUE});
        if (cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex("collection_id");
            int nameIndex = cursor.getColumnIndex("name");
            int dateIndex = cursor.getColumnIndex("date");
            int createdIndex = cursor.getColumnIndex("created");
            int bookImageUrlIndex = cursor.getColumnIndex("url_img");
            do {
                int id = cursor.getInt(idIndex);
                String bookImageUrl = cursor.getString(bookImageUrlIndex);
                Collection collection = map.get(id);
                if (collection == null) {
                    String name = cursor.getString(nameIndex);
                    String date = cursor.getString(dateIndex);
                    String created = cursor.getString(createdIndex);
                    collection = new Collection(id, name, date, created);
                    map.put(id, collection);
                }
                Book book = new Book(bookImageUrl);
                collection.addBook(book);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return new ArrayList<>(map.values());
    }

    public ArrayList<Book> getBooksByOrderId(int orderId, int requiredId) {
        // orderId: 3 - category, 4 - action, 2 - author, anything else - collection
        Cursor cursor;
        // The category, author and collection branches bind the visibility value first and the id
        // second, while the action branch uses getArgumentsByActionId, which binds the id first,
        // matching each query's placeholder order.
        if (orderId == OrderType.CATEGORY_ID) {
            cursor = mDB.rawQuery(GET_BOOKS_BY_CATEGORY_ID, new String[]{SHOW_IN_LIBRARY_TRUE_VALUE, String.valueOf(requiredId)});
        } else if (orderId == OrderType.BOOK_TYPE_ID) {
            cursor = mDB.rawQuery(GET_BOOKS_BY_ACTION_ID_QUERY, getArgumentsByActionId(requiredId));
        } else if (orderId == OrderType.AUTHOR_ID) {
            cursor = mDB.rawQuery(GET_BOOKS_BY_AUTHOR_ID_QUERY, new String[]{SHOW_IN_LIBRARY_TRUE_VALUE,
                    String.valueOf(requiredId)});
        } else {
            cursor = mDB.rawQuery(GET_BOOKS_BY_COLLECTIONS_ID, new String[]{SHOW_IN_LIBRARY_TRUE_VALUE, String.valueOf(requiredId)});
        }
        return getBooksByCursor(cursor, false);
    }

    /**
     * Stores time in whole seconds. bookmarks_new has no key, so the insert succeeds and each call
     * appends a new bookmark; the update branch runs only if the insert returns -1.
     */
    public void setBookmarkBookChapter(int bookId, int chapter_,
                                           double book_persent, float webPosition) {
        ContentValues values = new ContentValues();
        values.put("bookId", bookId);
        values.put("chapter", chapter_);
        values.put("bookPercent", book_persent);
        values.put("time", Calendar.getInstance().getTimeInMillis() / 1000);
        values.put("chapter_position", webPosition);
        int id = (int) mDB.insertWithOnConflict("bookmarks_new", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (id == -1) {
            mDB.update("bookmarks_new", values, "bookId=?", new String[]{String.valueOf(bookId)});
        }
    }

    /**
     * Takes the time in milliseconds and divides by 1000 to match the stored seconds; 1234567 ms
     * deletes the row stored with time 1234.
     */
    public void removeBookmark(int bookID, int chapterID, long time) {
        mDB.delete("bookmarks_new", "bookId = ? and chapter = ?  and time = ?", new String[]{String.valueOf(bookID), String.valueOf(chapterID),
                String.valueOf(time / 1000)});
    }

    /**
     * Oldest first. Time goes back to milliseconds by appending "000" to the stored seconds, so
     * 1234 becomes 1234000; the percent is passed through ReaderAppUtil.roundToHalf.
     */
    public ArrayList<DataBookMark> getAllBookMarks(int bookId) {
        ArrayList<DataBookMark> bookMarks = new ArrayList<>();
        Cursor c = mDB.rawQuery("select chapter,bookPercent,time,chapter_position from bookmarks_new " +
                "where bookId = ? order by time", new String[]{String.valueOf(bookId)});
        if (c.moveToFirst()) {
            do {
                bookMarks.add(new DataBookMark(c.getInt(0), ReaderAppUtil.roundToHalf
                        (c.getDouble(1)), Long.valueOf(String.valueOf(c.getInt(2) + "000")), c.getFloat(3)));
            } while (c.moveToNext());
        }
        c.close();
        return bookMarks;
    }

    /**
     * Returns -1 when the book has no reader row, so callers can tell "no saved position" apart
     * from position 0.
     */
    public float getWebViewPosition(int bookId) {
        Cursor c = mDB.rawQuery("select chapter_position from reader where bookId = ?", new String[]{String.valueOf(bookId)});
        float position = -1;
        if (c.moveToFirst()) {
            position = c.getFloat(0);
        }
        c.close();
        return position;
    }

    /**
     * Returns chapter 0 when the book has no reader row.
     */
    public int getLastChapter(int bookID) {
        Cursor c = mDB.rawQuery("select chapter from reader where bookId = ?", new String[]{String.valueOf(bookID)});
        int chapter = 0;
        if (c.moveToFirst()) {
            chapter = c.getInt(0);
        }
        c.close();
        return chapter;
    }

    /**
     * Insert-or-update on the bookId key, keeping a single reader row per book.
     */
    public void setBookChapter(int bookID, int chapter, float chapterPosition) {
        ContentValues cv = new ContentValues();
        cv.put("bookId", bookID);
        cv.put("chapter", chapter);
        cv.put("chapter_position", chapterPosition);
        int id = (int) mDB.insertWithOnConflict("reader", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        if (id == -1) {
            mDB.update("reader", cv, "bookId=?", new String[]{String.valueOf(bookID)});
        }
    }

    /**
     * Inner class, so it can use DBManager's private CREATE statements.
     */
    class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(BOOKS_TABLE_CREATE_QUERY);
            db.execSQL(SAVED_BOOKS_TABLE_CREATE_QUERY);
            db.execSQL(CREATE_AUDIO_BASE);
            db.execSQL(BOOKS_CATEGORIES_TABLE_CREATE_QUERY);
            db.execSQL(CATEGORIES_TABLE_CREATE_QUERY);
            db.execSQL(BOOKS_AUTHORS_TABLE_CREATE_QUERY);
            db.execSQL(SAVED_BOOKS_AUTHORS_TABLE_CREATE_QUERY);
            db.execSQL(AUTHORS_TABLE_CREATE_QUERY);
            db.execSQL(SAVED_AUTHORS_TABLE_CREATE_QUERY);
            db.execSQL(COLLECTIONS_TABLE_CREATE_QUERY);
            db.execSQL(COLLECTIONS_BOOKS_TABLE_CREATE_QUERY);
            db.execSQL(SLIDERS_TABLE_CREATE_QUERY);
            db.execSQL(BOOKS_PUBLISHERS_TABLE_CREATE_QUERY);
            db.execSQL(PUBLISHERS_TABLE_CREATE_QUERY);
            db.execSQL(BOOKS_SORT_TABLE_CREATE_QUERY);
            db.execSQL(CREATE_READER_BASE);
            db.execSQL(CREATE_READER_BOOKMARKS_BASE);
            db.execSQL(CREATE_MUSIC_PROGRESS_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 2) {
                db.execSQL(CREATE_READER_BASE);
            }
            if (oldVersion < 3) {
                db.execSQL(CREATE_READER_BOOKMARKS_BASE);
            }
            if (oldVersion < 4) {
                // Adds the SKU columns to books. saved_books is rebuilt as onCreate creates it, with
                // the SKU columns before SORTED_VALUE, where its inserts bind them, and keeps its rows.
                db.execSQL("ALTER TABLE " + BOOKS_TABLE_NAME + " ADD sku_book_purchased TEXT");
                db.execSQL("ALTER TABLE " + BOOKS_TABLE_NAME + " ADD sku_audio_book TEXT");
                // Rename, recreate, copy the shared columns and drop the old table; SORTED_VALUE
                // is copied so the saved order survives, and migrated rows get NULL SKUs.
                db.execSQL("ALTER TABLE " + SAVED_BOOKS_TABLE_NAME + " RENAME TO saved_books_v3");
                db.execSQL(SAVED_BOOKS_TABLE_CREATE_QUERY);
                String columns = "id_book, name_book, name_book_upper_case, formatted_price_book, " +
                        "formatted_price_action_book, formatted_price_audio, formatted_price_action_audio, " +
                        "count_page, purchase_enabled, audio_purchase_enabled, url_img, audio_duration, action, " +
                        "book_type, audio_size, show_in_my_book, audio_show_in_my_book, book_purchased, " +
                        "audio_book_purchased, SORTED_VALUE";
                db.execSQL("INSERT INTO " + SAVED_BOOKS_TABLE_NAME + " (" + columns + ") SELECT " + columns + " FROM saved_books_v3");
                db.execSQL("DROP TABLE saved_books_v3");
                db.execSQL("DELETE FROM " + AUDIO_TABLE_NAME + " WHERE book_id = 4923");
            }
            if (oldVersion < 5) {
                // Adds the playback-progress table for files created before version 5.
                db.execSQL(CREATE_MUSIC_PROGRESS_TABLE);
            }
        }
    }
}
