/*
 * Records one book as purchased from an id and a type passed as int extras, handled on a worker
 * thread.
 */
package com.ixdetro.transurfingfree.new_billing;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.ixdetro.transurfingfree.model.data.RestoreBook;
import com.ixdetro.transurfingfree.model.persistent.DBManager;

public class ServiceWriteToLibraryBook extends IntentService{
    DBManager dbManager;
    public static final String TAG_BOOK_ID = "id_book";
    public static final String TAG_BOOK_TYPE = "book_type";

    public ServiceWriteToLibraryBook() {
        super(ServiceWriteToLibraryBook.class.getName());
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
        int idBook = intent.getIntExtra(TAG_BOOK_ID, -1);
        int bookType = intent.getIntExtra(TAG_BOOK_TYPE, -1);
        // -1 is the default for a missing extra, so both values must be supplied or nothing is
        // written.
        if (idBook == -1 || bookType == -1) return;
        // No server check happens here; the intent's values are written exactly as given.
        RestoreBook restoreBook = new RestoreBook(idBook, bookType);
        dbManager.addPurchasedBooksByIdsAndBookType(restoreBook);
    }
}
