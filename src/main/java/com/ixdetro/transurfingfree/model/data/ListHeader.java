/*
 * Header item holding an id, a title and a creation date string, all set once in the constructor;
 * the three constants name the values 0, 1 and 2.
 */
package com.ixdetro.transurfingfree.model.data;

public class ListHeader {
    public final static int VOID_TITLE_ID = 0;
    public final static int ONLY_TITLE_ID = 1;
    public final static int TITLE_AND_DATE = 2;
    private int mId;
    private String mTitle;
    private String mCreatedDate;

    public ListHeader(int id, String title, String createdDate){
        this.mId = id;
        this.mTitle = title;
        this.mCreatedDate = createdDate;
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
