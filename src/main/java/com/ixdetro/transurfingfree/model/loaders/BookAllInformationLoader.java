/*
 * Builds everything a book screen needs on a loader background thread. It reads the local database
 * record first, then fetches a description from the service if the device is online, and finally
 * checks whether the book's file exists on the device. The database is opened and closed around
 * the single query, so no connection is held while the network call runs.
 */
package com.ixdetro.transurfingfree.model.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.ixdetro.transurfingfree.handlers.ServiceClient;
import com.ixdetro.transurfingfree.model.data.BookAllInformation;
import com.ixdetro.transurfingfree.model.persistent.DBManager;
import com.ixdetro.transurfingfree.utils.AppUtil;

public class BookAllInformationLoader extends AsyncTaskLoader<BookAllInformation> {
    private Context mContext;
    private int mBookId;
    private boolean mLoadPurchasedBook;
    
    public BookAllInformationLoader(Context context, int bookId, boolean loadPurchasedBook) {
        super(context);
        mContext = context;
        mBookId = bookId;
        mLoadPurchasedBook = loadPurchasedBook;
    }
    
    @Override
    public BookAllInformation loadInBackground() {
        final DBManager manager = DBManager.getInstance(mContext);
        manager.open();
        BookAllInformation bookAllInformation = manager.getBookAllInformation(mBookId, mLoadPurchasedBook);
        manager.close();
        // Null when the book is neither saved nor in the catalog.
        if (bookAllInformation == null) {
            return null;
        }
        // When offline, the description keeps whatever getBookAllInformation put there.
        if (AppUtil.deviseIsOnline(mContext)) {
            bookAllInformation.setCurrentBookDescription(ServiceClient.getBookDescription(mBookId));
        }
        // This is checked on every load, so the flag reflects files added or removed since the
        // record was stored.
        bookAllInformation.setBookFileExistState(AppUtil.fileIsExistByBookId(mContext, mBookId));
        
        return bookAllInformation;
    }
}
