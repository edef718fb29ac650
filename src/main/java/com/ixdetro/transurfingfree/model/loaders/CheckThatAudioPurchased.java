/*
 * Confirms an audio purchase with the remote service on a background thread. Only when the service
 * accepts it does it record the book's audio as owned in the local database. The check sends the
 * purchase data, its signature, the stored user hash and the book id. The boolean result tells the
 * caller whether the local record was written.
 */
package com.ixdetro.transurfingfree.model.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.ixdetro.transurfingfree.handlers.ServiceClient;
import com.ixdetro.transurfingfree.model.data.Book;
import com.ixdetro.transurfingfree.model.persistent.DBManager;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;

public class CheckThatAudioPurchased extends AsyncTaskLoader<Boolean> {
    private Context mContext;
    private Book mCheckBook;
    private String mPurchaseData, mDataSignature;
    
    public CheckThatAudioPurchased(Context context, Book checkBook, String purchaseData, String dataSignature) {
        super(context);
        mContext = context;
        mCheckBook = checkBook;
        mPurchaseData = purchaseData;
        mDataSignature = dataSignature;
    }
    
    @Override
    public Boolean loadInBackground() {
        final PreferencesManager preferences = new PreferencesManager(mContext);
        // When this returns false the database is never opened, so a rejected check leaves local
        // state unchanged.
        if (ServiceClient.checkPurchasedAudioIsSuccess(mPurchaseData, mDataSignature, preferences.getUserHash(), mCheckBook.getId())) {
            final DBManager manager = DBManager.getInstance(mContext);
            manager.open();
            manager.addMyBookAudio(mCheckBook, true);
            manager.close();
            return true;
        }
        return false;
    }
}
