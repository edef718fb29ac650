/*
 * Confirms a book purchase with the remote service on a background thread, sending the purchase
 * data, its signature, the stored user hash and the book id. Only on acceptance does it add the
 * book to the local database and copy its file to the public directory. It returns true in that
 * case and false otherwise.
 */
package com.ixdetro.transurfingfree.model.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.ixdetro.transurfingfree.handlers.ServiceClient;
import com.ixdetro.transurfingfree.model.data.Book;
import com.ixdetro.transurfingfree.model.persistent.DBManager;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.utils.AppUtil;

public class CheckThatBookPurchased extends AsyncTaskLoader<Boolean> {
    private Context mContext;
    private Book mCheckBook;
    private String mPurchaseData, mDataSignature;

    public CheckThatBookPurchased(Context context, Book checkBook, String purchaseData, String dataSignature) {
        super(context);
        mContext = context;
        mCheckBook = checkBook;
        mPurchaseData = purchaseData;
        mDataSignature = dataSignature;
    }
    
    @Override
    public Boolean loadInBackground() {
        final PreferencesManager preferences = new PreferencesManager(mContext);
        if (ServiceClient.checkPurchasedBookIsSuccess(mPurchaseData, mDataSignature, preferences.getUserHash(), mCheckBook.getId())) {
            final DBManager manager = DBManager.getInstance(mContext);
            manager.open();
            manager.addMyBook(mCheckBook, true);
            manager.close();

            // This runs after the database write and close, so a copy is only attempted for a
            // purchase already recorded locally. Its outcome does not affect the returned true.
            AppUtil.copyBookToPublicDirectory(mContext, mCheckBook.getId());
            return true;
        }
        return false;
    }
}
