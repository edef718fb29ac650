/*
 * Loads categories on a loader background thread by opening the shared DBManager, running its
 * text-query category lookup with an empty query string, and closing the manager before returning
 * the list.
 */
package com.ixdetro.transurfingfree.model.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.ixdetro.transurfingfree.model.data.Category;
import com.ixdetro.transurfingfree.model.persistent.DBManager;

import java.util.ArrayList;

public class CategoriesLoader extends AsyncTaskLoader<ArrayList<Category>> {
    private Context mContext;
    
    public CategoriesLoader(Context context) {
        super(context);
        mContext = context;
    }
    
    @Override
    public ArrayList<Category> loadInBackground() {
        final DBManager manager = DBManager.getInstance(mContext);
        manager.open();
        ArrayList<Category> categories = manager.getCategoriesByTextQuery("");
        manager.close();
        
        return categories;
    }
}
