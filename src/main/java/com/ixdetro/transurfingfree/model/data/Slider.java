/*
 * Models one row of the sliders table: the column-name constants and TABLE_CREATE_QUERY describe
 * the schema, and the constructor fills the five matching fields, which have only getters. A Uri
 * and a type code sit beside them. Neither is a table column, and both can be changed after
 * construction through their setters.
 */
package com.ixdetro.transurfingfree.model.data;

import android.net.Uri;

public class Slider {
    public static final String TABLE_NAME = "sliders";
    public static final String ID_TAG = "id";
    public static final String IMAGE_URL_TAG = "url_img";
    public static final String JUMP_VALUE_TAG = "jump";
    public static final String SORT_VALUE_TAG = "sort";
    public static final String JUMP_TYPE_ID_TAG = "jump_type";
    /**
     * Columns are created in the same order as the constructor parameters: id, image URL, jump
     * value, sort value, jump type id. No column is declared as a primary key, so duplicate ids
     * are not rejected by the schema.
     */
    public static final String TABLE_CREATE_QUERY = "CREATE TABLE " + TABLE_NAME + "(" +
            ID_TAG + " INTEGER, " +
            IMAGE_URL_TAG + " TEXT, " +
            JUMP_VALUE_TAG + " TEXT, " +
            SORT_VALUE_TAG + " INTEGER, " +
            JUMP_TYPE_ID_TAG + " INTEGER" +
            ");";
    
    /**
     * These are candidate values for mJumpTypeId. Nothing in this class checks that an id passed
     * to the constructor is one of them.
     */
    public static final int VOID_JUMP_TYPE_ID = 0;
    public static final int BOOK_JUMP_TYPE_ID = 1;
    public static final int URL_JUMP_TYPE_ID = 2;
    public static final int COLLECTION_JUMP_TYPE_ID = 3;
    public static final int ANDROID_APP_JUMP_TYPE_ID = 4;
    
    private int mId;
    private String mImageUrl;
    private String mJumpValue;
    private int mSortValue;
    private int mJumpTypeId;
    public final static String TAG_IS_ONLINE = "is_online";
    public final static String TAG_URI = "uri";
    private Uri uri;
    /**
     * The constructor does not set this, so it stays 0 until setType is called. The Uri likewise
     * stays null until setUri is called.
     */
    private int whatType = 0;
    
    public Uri getUri() {
        return uri;
    }
    
    public void setUri(Uri uri) {
        this.uri = uri;
    }
    
    public int getType() {
        return whatType;
    }
    
    public void setType(int type) {
        this.whatType = type;
    }
    
    
    public Slider(int id, String imageUrl, String jumpValue, int sortValue, int jumpTypeId) {
        mId = id;
        mImageUrl = imageUrl;
        mJumpValue = jumpValue;
        mSortValue = sortValue;
        mJumpTypeId = jumpTypeId;
    }
    
    public String getImageUrl() {
        return mImageUrl;
    }
    
    public int getJumpTypeId() {
        return mJumpTypeId;
    }
    
    public int getId() {
        return mId;
    }
    
    public String getJumpValue() {
        return mJumpValue;
    }
    
    public int getSortValue() {
        return mSortValue;
    }
}
