/*
 * Loads the data for the library's main list on a background thread with one DBManager query,
 * opening the shared manager before the call and closing it afterwards.
 */
package com.ixdetro.transurfingfree.model.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.ixdetro.transurfingfree.model.data.LibraryMainListData;
import com.ixdetro.transurfingfree.model.persistent.DBManager;

public class LibraryMainListDataLoader extends AsyncTaskLoader<LibraryMainListData> {
    /**
     * The key is built from the fully qualified class name plus a suffix, so it cannot collide
     * with the same tag declared by CollectionsLoader.
     */
    public final static String LOADER_IS_RUNNING_TAG = LibraryMainListDataLoader.class.getName() + "_is_running";

    private Context mContext;

    public LibraryMainListDataLoader(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public LibraryMainListData loadInBackground() {
        final DBManager manager = DBManager.getInstance(mContext);
        manager.open();
        LibraryMainListData data = manager.getLibraryMainListData();
        manager.close();

        return data;
    }
}
