/*
 * Holds a publisher's id and name and defines the publishers table with those two columns; the
 * table has no primary key, so the same publisher can be inserted twice.
 */
package com.ixdetro.transurfingfree.model.data;

public class Publisher {

    public static final String ID_TAG = "id_publisher";
    public static final String NAME_TAG = "name_publisher";

    public static final String TABLE_NAME = "publishers";

    private int mId;
    private String mName;

    public Publisher(int id, String name){
        mId = id;
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public int getId() {
        return mId;
    }

    public static final String TABLE_CREATE_QUERY = "CREATE TABLE " + TABLE_NAME +
            "(" + ID_TAG + " INTEGER, " +
            NAME_TAG + " TEXT" +
            ");";
}
