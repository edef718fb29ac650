/*
 * Holds a named collection of books with its creation date and time and its position in the
 * library, and defines the collections table. The table has columns only for id, name, date, time
 * and position, so the book list has no column here.
 */
package com.ixdetro.transurfingfree.model.data;

import java.util.ArrayList;

public class Collection {

    /**
     * Database column name for the id; it is separate from the "id" key named by ID_SERVER_TAG.
     */
    public static final String ID_DB_TAG = "collection_id";

    public static final String ID_SERVER_TAG = "id";
    public static final String NAME_TAG = "name";
    public static final String CREATED_DATE_TAG = "date";
    /**
     * Creation time uses a key named "created", while the date uses "date".
     */
    public static final String CREATED_TIME_TAG = "created";
    public static final String BOOKS_TAG = "books";
    public static final String POSITION_IN_LIBRARY_TAG = "pos_in_library";

    public static final String TABLE_NAME = "collections";

    private int mId;
    private String mName;
    private String mCreatedDate;
    private String mCreatedTime;
    private ArrayList<Book> mBooks;
    private int mPositionInLibrary;


    /**
     * Starts with a new empty book list and position 0, so addBook can be called right away.
     */
    public Collection (int id, String name, String createdDate, String createdTime){
        this(id, name, createdDate, createdTime, new ArrayList<Book>(), 0);
    }

    /**
     * Keeps the given list by reference; with a null list, addBook throws NullPointerException.
     */
    public Collection (int id, String name, String createdDate, String createdTime, ArrayList<Book> books, int position){
        mId = id;
        mName = name;
        mCreatedDate = createdDate;
        mCreatedTime = createdTime;
        mBooks = books;
        mPositionInLibrary = position;
    }

    public ArrayList<Book> getBooks() {
        return mBooks;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getCreatedDateString(){
        return mCreatedDate;
    }

    public String getCreatedTimeString(){
        return mCreatedTime;
    }

    public int getPositionInLibrary(){ return mPositionInLibrary; }

    public void addBook(Book book){
        mBooks.add(book);
    }


    public static final String TABLE_CREATE_QUERY = "CREATE TABLE " + TABLE_NAME +
            "(" + ID_DB_TAG + " INTEGER, " +
            NAME_TAG + " TEXT, " +
            CREATED_DATE_TAG + " TEXT, " +
            CREATED_TIME_TAG + " TEXT, " +
            POSITION_IN_LIBRARY_TAG + " INTEGER" +
            ");";


}
