/*
 * Author model holding an id and a name, together with the SQL for two tables that share one
 * column layout.
 */
package com.ixdetro.transurfingfree.model.data;

public class Author {

    public static final String ID_TAG = "id_author";
    public static final String NAME_TAG = "name_author";
    public static final String NAME_UPPER_CASE_TAG = "name_author_upper_case";

    public static final String TABLE_NAME = "authors";
    /**
     * authors and saved_authors have identical columns, and name_author_upper_case has no matching
     * field in this class.
     */
    public static final String TABLE_CREATE_QUERY = "CREATE TABLE authors" +
            "(id_author INTEGER, " +
            "name_author TEXT, " +
            "name_author_upper_case TEXT);";

    public static final String SAVED_TABLE_NAME = "saved_authors";
    public static final String SAVED_TABLE_CREATE_QUERY = "CREATE TABLE saved_authors" +
            "(id_author INTEGER, " +
            "name_author TEXT, " +
            "name_author_upper_case TEXT);";

    private int mId;
    private String mName;

    public Author(int id, String name) {
        mId = id;
        mName = name;
    }

    /**
     * Uses an empty name when only the id is known.
     */
    public Author(int id) {
        this(id, "");
    }

    public String getName() {
        return mName;
    }

    public int getId() {
        return mId;
    }

}
