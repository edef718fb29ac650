/*
 * Loads every collection from the shared DBManager on a background thread, opening the manager
 * just for getAllCollections and closing it before returning the list.
 */
package com.ixdetro.transurfingfree.model.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.ixdetro.transurfingfree.model.data.Collection;
import com.ixdetro.transurfingfree.model.persistent.DBManager;

import java.util.ArrayList;

public class CollectionsLoader extends AsyncTaskLoader<ArrayList<Collection>> {
    /**
     * The key is built from the fully qualified class name plus a suffix, so it differs from the
     * similarly named key in other loaders.
     */
    public final static String LOADER_IS_RUNNING_TAG = CollectionsLoader.class.getName() + "_is_running";

    private Context mContext;
    
    public CollectionsLoader(Context context) {
        super(context);
        mContext = context;
    }
    
    @Override
    public ArrayList<Collection> loadInBackground() {
        final DBManager manager = DBManager.getInstance(mContext);
        manager.open();
        ArrayList<Collection> collections = manager.getAllCollections();
        manager.close();

        return collections;
    }
}
