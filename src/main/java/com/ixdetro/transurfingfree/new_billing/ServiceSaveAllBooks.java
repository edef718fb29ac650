/*
 * Copies every stored book of the requested kind into the user's library on a worker thread. The
 * int extra selects the kind: 0 adds books with type id 0 or 2 through addMyBook, and 1 adds books
 * with type id 1 or 2 through addMyBookAudio. A book with type id 2 therefore qualifies for both.
 */
package com.ixdetro.transurfingfree.new_billing;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.ixdetro.transurfingfree.model.data.Book;
import com.ixdetro.transurfingfree.model.persistent.DBManager;

import java.util.ArrayList;
import java.util.List;

public class ServiceSaveAllBooks extends IntentService {
    DBManager dbManager;
    public static final String TAG_BOOK_TYPE = "book_type";

    public ServiceSaveAllBooks() {
        super(ServiceSaveAllBooks.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dbManager = DBManager.getInstance(this);
    }



    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        int bookType = intent.getIntExtra(TAG_BOOK_TYPE, -1);
        // A missing extra reads as -1 and stops here. Any value other than 0 or 1 walks the whole
        // list without adding anything.
        if (bookType == -1) return;
        List<Book> allBooksDB = new ArrayList<Book>();
        dbManager.open();
        // The database is opened before the read and closed only after the loop, so every add
        // happens while it is open.
        allBooksDB = dbManager.getAllBooks();
        for (Book book:allBooksDB){
            if (bookType == 0 && (book.getBookTypeId() == 0 || book.getBookTypeId() == 2)) {
                dbManager.addMyBook(book, true);
            } else if (bookType == 1 && (book.getBookTypeId() == 1 || book.getBookTypeId() == 2)) {
                dbManager.addMyBookAudio(book, true);
            }
        }
        dbManager.close();
    }
}
