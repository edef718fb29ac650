/*
 * Robolectric test that drives a content provider through the application's ContentResolver. Rows
 * keyed by param_key are inserted, read back by appending the key to the path, counted, updated
 * and deleted by key. A path other than the known one is expected to be rejected with
 * IllegalArgumentException.
 */
package com.ixdetro.apidemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The key/value store that other apps of the same maker read through this app's authority. */
@RunWith(RobolectricTestRunner.class)
public class OwlyAdidProviderTest {

    private static final String PATH = "content://com.ixdetro.transurfingfree.owlypanelprovider/owlyPanelPath";

    /**
     * Returns param_value from the first row for the key, or null when the cursor is empty.
     * Try-with-resources closes the cursor.
     */
    private static String value(ContentResolver resolver, String key) {
        try (Cursor cursor = resolver.query(Uri.parse(PATH + "/" + key), new String[]{"param_value"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void servesAValueByItsKey() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The second key holds a single quote, so lookup by key is also checked on such a key.
        for (String[] pair : new String[][]{{"owlyAdID", OwlyHost.AD_ID}, {"it's", "quoted"}}) {
            ContentValues values = new ContentValues();
            values.put("param_key", pair[0]);
            values.put("param_value", pair[1]);
            resolver.insert(Uri.parse(PATH), values);
        }

        assertEquals(OwlyHost.AD_ID, value(resolver, "owlyAdID"));
        assertEquals("quoted", value(resolver, "it's"));
        assertEquals(null, value(resolver, "missing"));
        try (Cursor all = resolver.query(Uri.parse(PATH), null, null, null, null)) {
            // The path without a key lists all rows, so the count of 2 holds only if the store had
            // no rows before this test.
            assertEquals(2, all.getCount());
        }

        ContentValues changed = new ContentValues();
        changed.put("param_value", "new-ad-id");
        // Update and delete by key each report one affected row; after the delete, the lookup
        // returns null.
        assertEquals(1, resolver.update(Uri.parse(PATH + "/owlyAdID"), changed, null, null));
        assertEquals("new-ad-id", value(resolver, "owlyAdID"));
        assertEquals(1, resolver.delete(Uri.parse(PATH + "/owlyAdID"), null, null));
        assertEquals(null, value(resolver, "owlyAdID"));
    }

    @Test
    public void otherPathsAreRefused() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try {
            resolver.query(Uri.parse("content://com.ixdetro.transurfingfree.owlypanelprovider/other"), null, null, null, null);
            // Reached only if the query does not throw; assertFalse with true always fails here.
            assertFalse("no answer for another path", true);
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().startsWith("Wrong URI"));
        }
    }
}
