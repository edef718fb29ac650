/*
 * Holds a category's id, name, sort value and book count, and defines the categories table; the
 * count has no column, so it exists only on objects built in memory.
 */
package com.ixdetro.transurfingfree.model.data;

public class Category {

    public static final String ID_TAG = "id_category";
    public static final String NAME_TAG = "name_category";
    public static final String NAME_UPPER_CASE_TAG = "name_category_upper_case";
    public static final String SORT_VALUE_TAG = "sort";

    public static final String TABLE_NAME = "categories";

    private int mId;
    private String mName;
    private int mCountBooks;
    private int mSortValue;

    /**
     * Sort value defaults to 0; the four-argument form takes sort before count, so the order is
     * positional: (1, "x", 5) means count 5 and sort 0.
     */
    public Category(int id, String name, int count){
        this(id, name, 0, count);
    }

    public Category(int id, String name, int sort, int count){
        mId = id;
        mName = name;
        mSortValue = sort;
        mCountBooks = count;
    }

    public String getName() {
        return mName;
    }

    public int getCountBooks() {
        return mCountBooks;
    }

    public int getId() {
        return mId;
    }

    public int getSortValue(){
        return mSortValue;
    }

    public static final String TABLE_CREATE_QUERY = "CREATE TABLE " + TABLE_NAME +
            "(" + ID_TAG + " INTEGER, " +
            NAME_TAG + " TEXT, " +
            NAME_UPPER_CASE_TAG + " TEXT, " +
            SORT_VALUE_TAG + " INTEGER" +
            ");";

}
