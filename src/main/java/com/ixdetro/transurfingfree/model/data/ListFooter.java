/*
 * Footer item holding an id, a title and a creation date string, all set in the constructor with
 * no setters.
 */
package com.ixdetro.transurfingfree.model.data;

public class ListFooter {
    private int mId;
    private String mTitle;
    private String mCreatedDate;

    public ListFooter(int id, String title, String createdDate){
        mId = id;
        mTitle = title;
        mCreatedDate = createdDate;
    }

    public String getCreatedDate() {
        return mCreatedDate;
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }
}
