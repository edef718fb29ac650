/*
 * Distinct integer ids from 1 to 10 for loaders. A LoaderManager keys its loaders by id, so two
 * loaders sharing an id in the same manager would get each other's loader.
 */
package com.ixdetro.transurfingfree.model.data;

/**
 * For asynctaskLoaders or AsyncLoaders
 */
public class LoaderIds {
    public final static int BOOKS_BY_ORDER_LOADER_ID = 1;
    public final static int MY_BOOKS_LOADER_ID = 2;
    public final static int BOOK_ALL_INFORMATION_LOADER_ID = 3;
    public final static int RECOMMENDED_APPLICATIONS_LOADER_ID = 4;
    public final static int CATEGORIES_LOADER_ID = 5;
    public final static int TOP_SALES_LOADER_ID = 6;
    public final static int LIBRARY_MAIN_LIST_DATA_LOADER_ID = 7;
    public final static int CHECK_PURCHASED_BOOK_LOADER_ID = 8;
    public final static int COLLECTIONS_LOADER_ID = 9;
    public final static int CHECK_PURCHASED_AUDIO_LOADER_ID = 10;
}
