/*
 * Exercises the book reader as a book page's button and the main screen's FAB open it, and the
 * hand-off of a downloaded book to another app through a content address. setUp clears the shared
 * host state, grants storage, logs the user in, then builds a new AppHost and runs the main data
 * update through it. Book 1 is downloaded from its page before it is read; book 2 opens only as a
 * demo. Results passed between screens are played back through the shadows' started-activity
 * records and receiveResult.
 */
package com.ixdetro.transurfingfree.views.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixdetro.transurfingfree.AppHost;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.handlers.UpdateMainDataService;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.readerfolder.ActivityReader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** The reader as the book page and the main screens open it, and the book handed to another app. */
@RunWith(RobolectricTestRunner.class)
public class BookPageReaderTest {

    /**
     * Built in setUp after AppHost.reset, so each test gets a host made after the shared state is
     * cleared.
     */
    private AppHost host;

    @BeforeClass
    public static void startServer() {
        AppHost.server();
    }

    @Before
    public void setUp() {
        AppHost.reset();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new PreferencesManager(app).setUserIsLogged(true);
        host = new AppHost();
        host.runService(new Intent(app, UpdateMainDataService.class));
    }

    /** Downloads the free book 1 from its page; its "read" button then opens it. */
    private CurrentBookInfoActivity downloadFreeBook() {
        CurrentBookInfoActivity page = host.openBookPage(1);
        // The same button first downloads the free book; the "read in" link appearing marks the
        // download done, after which the button opens the reader.
        page.findViewById(R.id.btnFragment).performClick();
        assertTrue("downloaded", host.runUntil(() -> page.findViewById(R.id.textReadBookIn).isShown(), 10000));
        return page;
    }

    private ActivityReader read(View button) {
        button.performClick();
        assertTrue("the reader opens", host.runUntil(() -> host.top() instanceof ActivityReader, 10000));
        return (ActivityReader) host.top();
    }

    private static int chapters(ActivityReader reader) {
        // Counts the reader's chapter titles: 6 for the whole book 1, 2 for book 2's demo.
        return reader.getTitlesChapters().length;
    }

    @Test
    public void aFreeBookOpensWholeAndAnUnboughtOneAsTheDemoWithABuyButton() {
        ActivityReader full = read(downloadFreeBook().findViewById(R.id.btnFragment));
        assertEquals(6, chapters(full));
        // The whole book shows its contents and bookmark buttons and no buy button.
        assertTrue(full.findViewById(R.id.toolbar_list).isShown());
        assertTrue(full.findViewById(R.id.toolbar_bookmark_empty).isShown());
        assertFalse(full.findViewById(R.id.toolbar_buy).isShown());

        CurrentBookInfoActivity page = host.openBookPage(2);
        ActivityReader demo = read(page.findViewById(R.id.btnFragment));
        assertEquals(2, chapters(demo));
        // The demo's last chapter is cut off and ends with "...".
        assertTrue(demo.getHtmlTextForChapter(1).endsWith("..."));
        assertFalse(demo.findViewById(R.id.toolbar_list).isShown());
        assertFalse(demo.findViewById(R.id.toolbar_bookmark_empty).isShown());
        assertFalse(demo.findViewById(R.id.toolbar_bookmark_red).isShown());
        Button buy = demo.findViewById(R.id.toolbar_buy);
        assertTrue(buy.isShown());
        // Buying closes the demo with RESULT_OK; the request code is read on the page's side
        // because the page started the reader for a result.
        buy.performClick();
        assertTrue(demo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(demo).getResultCode());
        assertEquals(CurrentBookInfoActivity.BUY_BOOKREQUES,
                shadowOf(page).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void readInHandsThePublicCopyToAnotherApp() throws Exception {
        CurrentBookInfoActivity page = downloadFreeBook();
        // A made-up outside EPUB viewer is registered for ACTION_VIEW with the epub type, so the
        // page's intent has an app to resolve to.
        ComponentName otherReader = new ComponentName("org.example.epubreader", "org.example.epubreader.Open");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/epub+zip");
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(otherReader);
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(otherReader, filter);

        page.findViewById(R.id.textReadBookIn).performClick();
        // Runs the work the tap posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent handed = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handed.getAction());
        assertEquals("application/epub+zip", handed.getType());
        Uri uri = handed.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.ixdetro.transurfingfree.provider", uri.getAuthority());
        // The read grant is what lets the other app open the content address.
        assertTrue((handed.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the other app finds the whole book behind the address
        try (Cursor book = page.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(book.moveToFirst());
            assertEquals("1.epub", book.getString(book.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(new File("stubs/data/books/1.epub").length(), book.getLong(book.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void theMainScreensButtonReopensTheLastBook() {
        read(downloadFreeBook().findViewById(R.id.btnFragment));
        MainActivity main = host.open(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // Counted before the tap so the wait passes only on a newly opened reader.
        int opened = host.activities.size();
        main.findViewById(R.id.fab).performClick();
        assertTrue("the reader opens again", host.runUntil(
                () -> host.activities.size() > opened && host.top() instanceof ActivityReader, 10000));
        ActivityReader reader = (ActivityReader) host.top();
        // The reopened reader is for book 1 and holds all 6 chapters.
        assertEquals(1, reader.getIntent().getIntExtra("bookId", 0));
        assertEquals(6, chapters(reader));
    }

    /** Opens the book's demo from its page and leaves it without buying. */
    private void closeTheDemo(CurrentBookInfoActivity page) {
        int opened = host.activities.size();
        page.findViewById(R.id.btnFragment).performClick();
        assertTrue("the demo opens", host.runUntil(() -> host.activities.size() > opened, 10000));
        // The demo is finished by hand and the page then gets RESULT_CANCELED for the request it
        // started, as when the user goes back without buying; the idle runs the page's reaction.
        host.top().finish();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void closingTheDemoOffersToKeepItInMyBooksOnce() {
        CurrentBookInfoActivity page = host.openBookPage(2);
        closeTheDemo(page);
        // Exactly one dialog after the first close.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the positive answer, book 2's saved entry has both flags false.
        assertArrayEquals("kept as a fragment", new boolean[]{false, false}, AppHost.savedBooks().get(2));
        closeTheDemo(page);
        // The count of shown dialogs stays at one after the second close: once kept, the question
        // is not asked again.
        assertEquals("not asked once kept", 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theMainScreensButtonShowsOnComingBackFromTheFirstBook() {
        // Built outside the host so it can be paused and resumed by hand around reading the first
        // book.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        FloatingActionButton fab = main.get().findViewById(R.id.fab);
        assertTrue(fab.getVisibility() != View.VISIBLE);
        main.pause();
        read(downloadFreeBook().findViewById(R.id.btnFragment));
        main.resume();
        // One second of idle lets the work posted on resume run before the FAB is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, fab.getVisibility());
    }
}
