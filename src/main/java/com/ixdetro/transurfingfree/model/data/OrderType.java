/*
 * Holds one tag string and four distinct ids, 1 to 4, for collection, author, category and book
 * type.
 */
package com.ixdetro.transurfingfree.model.data;

public class OrderType {
    public static final String TAG = "order_type_tag";
    public static final int COLLECTION_ID = 1;
    public static final int AUTHOR_ID = 2;
    public static final int CATEGORY_ID = 3;
    public static final int BOOK_TYPE_ID = 4;

}
