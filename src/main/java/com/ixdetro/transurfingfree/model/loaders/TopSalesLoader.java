/*
 * Reads the top-selling books from the local database on a loader background thread, opening the
 * shared DBManager only for getTopSalesBooks and closing it before returning.
 */
package com.ixdetro.transurfingfree.model.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.ixdetro.transurfingfree.model.data.Book;
import com.ixdetro.transurfingfree.model.persistent.DBManager;

import java.util.ArrayList;

public class TopSalesLoader extends AsyncTaskLoader<ArrayList<Book>> {
    private Context mContext;
    
    public TopSalesLoader(Context context) {
        super(context);
        mContext = context;
    }
    
    @Override
    public ArrayList<Book> loadInBackground() {
        final DBManager manager = DBManager.getInstance(mContext);
        manager.open();
        ArrayList<Book> books = manager.getTopSalesBooks();
        manager.close();
        
        return books;
    }
}
