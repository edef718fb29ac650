/*
 * Exposes a small SQLite key/value table (param_key to param_value) through a ContentProvider
 * whose authority is worked out at runtime from AppUtil.getDeveloperIdentifier. onCreate fills the
 * static authority, content Uri, MIME types and UriMatcher, so every other method depends on it
 * having run with a Context. query, update and delete accept either the whole-table path or the
 * path plus one key segment, and turn that segment into an escaped WHERE term. The database is
 * opened lazily through the inner SQLiteOpenHelper on each call.
 */
package com.ixdetro.apidemo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixdetro.apidemo.util.AppUtil;

public class OwlyAdidProvider extends ContentProvider {
    final static String DB_NAME = "owlyPanelData";
    final static String TABLE_NAME = "commonData";
    public static final String PARAMETER_KEY = "param_key";
    public static final String PARAMETER_VALUE = "param_value";
    public static final String OWLY_PANEL_PATH = "owlyPanelPath";
    /**
     * Null until onCreate runs; the content Uri, MIME types and matcher are all built from it.
     */
    static String AUTHORITY;
    public static Uri CONTACT_CONTENT_URI;
    static final int DB_VERSION = 1;
    /**
     * param_key is the primary key, so each key holds at most one row and inserting an existing
     * key fails instead of replacing the value.
     */
    final static String DB_CREATE = "create table " + TABLE_NAME + "("
            + PARAMETER_KEY + " text primary key, "
            + PARAMETER_VALUE + " text" + ");";
    static String ALL_VALUES_TYPE;
    static String ONE_VALUE_TYPE;
    /**
     * Static, and built only when onCreate has a Context; query, update, delete and getType all
     * call match on it.
     */
    private static UriMatcher uriMatcher;
    final static int URI_ALL_VALUES = 1;
    final static int URI_ONE_VALUE = 2;
    DBHelper dbHelper;
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        dbHelper = new DBHelper(getContext());
        // Without a Context the static Uri, types and matcher stay unset.
        if (getContext() != null) {
            AUTHORITY = AppUtil.getDeveloperIdentifier(getContext());
            CONTACT_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + OWLY_PANEL_PATH);
            ALL_VALUES_TYPE = "com.owlyladdURIabs.owlypanel/dir" + AUTHORITY + "." + OWLY_PANEL_PATH;
            ONE_VALUE_TYPE = "com.ixdetro.owlypanel/item" + AUTHORITY + "." + OWLY_PANEL_PATH;
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            // The bare path matches the whole table; a path with one more segment, such as
            // owlyPanelPath/token, matches the row whose key is that segment.
            uriMatcher.addURI(AUTHORITY, OWLY_PANEL_PATH, URI_ALL_VALUES);
            uriMatcher.addURI(AUTHORITY, OWLY_PANEL_PATH + "/*", URI_ONE_VALUE);
        }
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        switch (uriMatcher.match(uri)) {
            case URI_ALL_VALUES:
                break;
            case URI_ONE_VALUE:
                String id = uri.getLastPathSegment();
                // sqlEscapeString quotes the key and doubles inner quotes, so it's becomes
                // 'it''s'; a caller's selection is kept and ANDed with the key term.
                if (TextUtils.isEmpty(selection)) {
                    selection = PARAMETER_KEY.concat(" = ").concat(DatabaseUtils.sqlEscapeString(id));
                } else {
                    selection = selection + " AND " + PARAMETER_KEY + " = " + DatabaseUtils.sqlEscapeString(id);
                }
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        // getWritableDatabase opens the file, running DBHelper.onCreate to make the table on first
        // use.
        db = dbHelper.getWritableDatabase();
        return db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        switch (uriMatcher.match(uri)) {
            case URI_ALL_VALUES:
                return ALL_VALUES_TYPE;
            case URI_ONE_VALUE:
                return ONE_VALUE_TYPE;
        }
        // An unmatched Uri gives null here, while query, update and delete throw instead.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        db = dbHelper.getWritableDatabase();
        // The Uri is not matched here; SQLiteDatabase.insert returns -1 on failure (for example a
        // duplicate key), so the returned Uri then ends in -1.
        long id = db.insert(TABLE_NAME, null, contentValues);
        return ContentUris.withAppendedId(CONTACT_CONTENT_URI, id);
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case URI_ALL_VALUES:
                break;
            case URI_ONE_VALUE:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = PARAMETER_KEY + " = " + DatabaseUtils.sqlEscapeString(id);
                } else {
                    selection = selection + " AND " + PARAMETER_KEY + " = " + DatabaseUtils.sqlEscapeString(id);
                }
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        db = dbHelper.getWritableDatabase();
        return db.delete(TABLE_NAME, selection, selectionArgs);
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection, @Nullable String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case URI_ALL_VALUES:
                break;
            case URI_ONE_VALUE:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = PARAMETER_KEY + " = " + DatabaseUtils.sqlEscapeString(id);
                } else {
                    selection = selection + " AND " + PARAMETER_KEY + " = " + DatabaseUtils.sqlEscapeString(id);
                }
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        db = dbHelper.getWritableDatabase();
        return db.update(TABLE_NAME, contentValues, selection, selectionArgs);
    }

    /**
     * Creates the table with DB_CREATE the first time the database file is opened at DB_VERSION 1.
     */
    private class DBHelper extends SQLiteOpenHelper {


        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DB_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

    }
}
