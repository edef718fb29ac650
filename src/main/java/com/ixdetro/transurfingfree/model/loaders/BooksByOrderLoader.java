/*
 * Fetches, on a background thread, the books that DBManager.getBooksByOrderId returns for the
 * order type and data id given at construction. It opens the shared DBManager only for that query
 * and closes it afterwards.
 */
package com.ixdetro.transurfingfree.model.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.ixdetro.transurfingfree.model.data.Book;
import com.ixdetro.transurfingfree.model.persistent.DBManager;

import java.util.ArrayList;

public class BooksByOrderLoader extends AsyncTaskLoader<ArrayList<Book>> {
    private Context mContext;
    private int mOrderTypeId;
    private int mDataId;
    
    public BooksByOrderLoader(Context context, int orderTypeId, int dataId) {
        super(context);
        mContext = context;
        mOrderTypeId = orderTypeId;
        mDataId = dataId;
    }
    
    @Override
    public ArrayList<Book> loadInBackground() {
        final DBManager manager = DBManager.getInstance(mContext);
        manager.open();
        // Both ids are passed through unchanged; any meaning or validation of them belongs to
        // DBManager.
        ArrayList<Book> books = manager.getBooksByOrderId(mOrderTypeId, mDataId);
        manager.close();
        
        return books;
    }
}
