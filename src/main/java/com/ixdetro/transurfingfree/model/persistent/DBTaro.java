/*
 * Gives access to a SQLite database of taro_align rows and taro_cards rows that ships as the asset
 * taro.sqlite. On first open the file is copied from assets, and SQLiteOpenHelper then brings it
 * up to schema version 3. Callers take the shared instance from getInstance, call open() before
 * any query and close() afterwards; the static mDbIsOpen flag makes open() wait until close()
 * clears it. Each taro_align row has its own purchase value and a purchase_bundle flag, and the
 * readers report 1 whenever the bundle flag is 1, otherwise the row's purchase value.
 */
package com.ixdetro.transurfingfree.model.persistent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixdetro.transurfingfree.model.data.TaroKoloda;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DBTaro {

    public static final String DATA_DB_NAME = "taro.sqlite";

    private static final int DATA_DB_VERSION = 3;

    /**
     * Static, so it is shared by every instance. It is true from open() until close(), and the
     * helper also clears it when the asset copy fails.
     */
    private static volatile boolean mDbIsOpen;

    private static String DB_PATH = "";

    /**
     * Static and overwritten by each constructor call; the static checkExistDataDB and
     * copyDataDBFromAssets read it, so they throw NullPointerException before any instance exists.
     */
    public static Context mContext = null;

    private static DBTaro sInstance;

    private SQLiteDatabase mDataDB;
    private DataDBHelper mDataDBHelper;

    /**
     * Synchronized, so concurrent first calls create only one instance; the application context is
     * stored so the static field does not keep an Activity alive.
     */
    public static synchronized DBTaro getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DBTaro(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Every construction resets the shared mDbIsOpen to false, even if another instance is open.
     */
    public DBTaro(Context cont) {

        mContext = cont;
        DB_PATH = mContext.getApplicationInfo().dataDir + "/databases/";
        mDbIsOpen = false;
    }

    /**
     * While the flag is set this sleeps in 50 ms steps, holding the instance lock; close() is not
     * synchronized, so it can still clear the flag. An interrupt is printed and the wait
     * continues. A new helper is built on each call.
     */
    public synchronized void open() throws IOException {
        if (mDbIsOpen) {
            do {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } while (mDbIsOpen);
        }
        mDbIsOpen = true;

        mDataDBHelper = new DBTaro.DataDBHelper(mContext, DATA_DB_NAME, null, DATA_DB_VERSION);
        // onCreate is empty, so a file whose stored version is 0 gets no changes and is only
        // stamped with version 3; a lower nonzero version runs onUpgrade.
        mDataDB = mDataDBHelper.getWritableDatabase();
    }


    public class DataDBHelper extends SQLiteOpenHelper {
        public DataDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) throws IOException {
            super(context, name, factory, version);

            // Copies only when no file exists, so an existing database keeps its purchase flags. A
            // failed copy leaves no file, frees the database and reaches open()'s caller, so a later
            // open() copies again.
            if (!checkExistDataDB()) {
                try {
                    copyDataDBFromAssets();
                } catch (IOException e) {
                    mContext.getDatabasePath(DATA_DB_NAME).delete();
                    mDbIsOpen = false;
                    throw e;
                }
            }
        }

        /**
         * Left empty because the tables come from the copied asset file, not from SQL run here.
         */
        @Override
        public void onCreate(SQLiteDatabase arg0) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion

        ) {
            // The steps add up: a version-1 file gets the price rewrites and the new column, while
            // a version-2 file skips to the column only.
            if (oldVersion < 2) {
                database.execSQL("UPDATE taro_align SET price =? WHERE id=5", new String[] {"149 руб."});
                database.execSQL("UPDATE taro_align SET price =? WHERE id=6 OR id=7", new String[] {"229 руб."});
            }
            if (oldVersion < 3) {
                // Existing rows get NULL here; Cursor.getInt returns 0 for NULL, so readers treat
                // them as not bundle-purchased.
                database.execSQL("ALTER TABLE taro_align ADD purchase_bundle INTEGER");
            }
        }
    }

    public static boolean checkExistDataDB() {
        String dbPath = mContext.getDatabasePath(DATA_DB_NAME).getPath();
        File dbFile = new File(dbPath);

        return dbFile.exists();
    }

    public static void copyDataDBFromAssets() throws IOException {

        // Open your local db as the input stream
        InputStream myInput = mContext.getAssets().open(DATA_DB_NAME);

        // Path of the target database file
        String outFileName = mContext.getDatabasePath(DATA_DB_NAME).getPath();
        // Creates the databases directory, which may not exist yet on a fresh install, before
        // FileOutputStream opens the file.
        new File(outFileName).getParentFile().mkdirs();

        // Open the target file as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        // transfer bytes from the inputFile to the outputFile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Rows are matched by pur_key, not by id; ContentValues stores the boolean as 1 or 0, and an
     * unmatched key changes nothing.
     */
    public void updateTaro(String taroName, boolean state) {
        ContentValues newValues = new ContentValues();
        newValues.put("purchase", state);
        mDataDB.update("taro_align", newValues, "pur_key = ?", new String[] {taroName});
    }

    public void updateTaroBundle(boolean state) {
        ContentValues newValues = new ContentValues();
        newValues.put("purchase_bundle", state);
        // Sets the bundle flag on every row except id 1.
        mDataDB.update("taro_align", newValues, "id != 1", null);
    }

    public int getTaroPurch(int id) {
        Cursor c = mDataDB.rawQuery("SELECT purchase, purchase_bundle FROM taro_align WHERE id = ?", new String[] {Integer.toString(id)});
        c.moveToFirst();

        int res = 0;
        int bundleRes = 0;
        if (c.moveToFirst()) {
            res = c.getInt(0);
            bundleRes = c.getInt(1);
        }

        c.close();
        // Example: purchase 0 and bundle 1 gives 1; purchase 1 and bundle 0 gives 1; if no row
        // matches, both stay 0 and the result is 0.
        return (bundleRes == 1) ? bundleRes : res;
    }

    /**
     * SELECT * gives no fixed column order, so indices are looked up by name once, before the
     * loop.
     */
    public ArrayList<TaroKoloda> getAllKoloda() {

        TaroKoloda taro;
        ArrayList<TaroKoloda> taroAll = new ArrayList<TaroKoloda>();

        String query = "SELECT * from taro_align";

        Cursor c = mDataDB.rawQuery(query, null);

        if (c.moveToFirst()) {

            int idColIndex = c.getColumnIndex("id");
            int nameColIndex = c.getColumnIndex("title");
            int priceColIndex = c.getColumnIndex("price");
            int textColIndex = c.getColumnIndex("text");
            int purKey = c.getColumnIndex("pur_key");
            int purColIndex = c.getColumnIndex("purchase");
            int purBundle = c.getColumnIndex("purchase_bundle");

            do {
                int id = c.getInt(idColIndex);
                String name = c.getString(nameColIndex);
                String price = c.getString(priceColIndex);
                String text = c.getString(textColIndex);
                String key = c.getString(purKey);
                int status = c.getInt(purColIndex);
                int purBundleStatus = c.getInt(purBundle);

                taro = new TaroKoloda(id,
                        name,
                        price,
                        text,
                        key,
                        (purBundleStatus == 1) ? purBundleStatus : status);
                taroAll.add(taro);
            }

            while (c.moveToNext());
        }

        c.close();
        return taroAll;
    }

    public String[] getTaroCard(int id) {

        Cursor cursor = mDataDB.rawQuery("SELECT title_one, title_two, declaration, explanation FROM taro_cards WHERE id = ?", new String[] {Integer.toString(id)});

        // Sized by the cursor's column count, which is four here. If several rows match, the last
        // one wins; if none match, all four entries stay null.
        String[] res = new String[cursor.getColumnCount()];

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                res[0] = cursor.getString(0);
                res[1] = cursor.getString(1);
                res[2] = cursor.getString(2);
                res[3] = cursor.getString(3);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return res;
    }

    public void close() {
        if (mDataDB != null)
            mDataDB.close();

        if (mDataDBHelper != null)
            mDataDBHelper.close();

        // Clearing the flag lets an open() that is waiting go on.
        mDbIsOpen = false;
    }
}
