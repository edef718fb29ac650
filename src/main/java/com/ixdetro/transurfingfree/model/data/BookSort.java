/*
 * Pairs a book id with a sort value and defines the books_sort table that holds those pairs.
 */
package com.ixdetro.transurfingfree.model.data;

public class BookSort {

    public static final String BOOK_ID_TAG = "id_book";
    public static final String SORT_VALUE_TAG = "sort";

    public static final String TABLE_NAME = "books_sort";

    private int mBookId;
    private int mSortValue;

    public BookSort(int id, int sort){
        mBookId = id;
        mSortValue = sort;
    }

    public int getSortValue(){
        return mSortValue;
    }

    public int getBookId(){
        return mBookId;
    }

    /**
     * The _id column is a plain INTEGER with no primary key, so it holds only what inserts write
     * into it.
     */
    public static final String TABLE_CREATE_QUERY = "CREATE TABLE " + TABLE_NAME +
            "(_id INTEGER, " +
            BOOK_ID_TAG + " INTEGER, " +
            SORT_VALUE_TAG + " INTEGER" +
            ");";
}
