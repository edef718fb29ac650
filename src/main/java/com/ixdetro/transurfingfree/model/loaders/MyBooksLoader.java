/*
 * Returns the books saved in the local database, read on a loader background thread by opening the
 * shared DBManager, calling getSavedBooks, and closing the manager before returning.
 */
package com.ixdetro.transurfingfree.model.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.ixdetro.transurfingfree.model.data.Book;
import com.ixdetro.transurfingfree.model.persistent.DBManager;

import java.util.ArrayList;

public class MyBooksLoader extends AsyncTaskLoader<ArrayList<Book>> {
    private Context mContext;
    
    public MyBooksLoader(Context context) {
        super(context);
        mContext = context;
    }
    
    @Override
    public ArrayList<Book> loadInBackground() {
        final DBManager manager = DBManager.getInstance(mContext);
        manager.open();
        ArrayList<Book> savedBooks = manager.getSavedBooks();
        manager.close();
        
        return savedBooks;
    }
}
