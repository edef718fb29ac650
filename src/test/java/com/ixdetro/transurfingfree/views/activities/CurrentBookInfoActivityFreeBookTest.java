/*
 * Drives the book page for free books and free audio books under Robolectric, against a local
 * server that AppHost starts once per class. Before each test, app state is reset, storage write
 * permission is granted and the main-data update service runs, so the catalog is loaded before any
 * page opens. With the login flag set, clicking the read or listen button saves the book as
 * purchased in the local saved-books table and then claims it on the server; typeOnServer reads
 * that claim back. Without the login flag, the click shows the login dialog and nothing is saved.
 */
package com.ixdetro.transurfingfree.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.ixdetro.transurfingfree.AppHost;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.handlers.LoadBookService;
import com.ixdetro.transurfingfree.handlers.ServiceClient;
import com.ixdetro.transurfingfree.handlers.UpdateMainDataService;
import com.ixdetro.transurfingfree.model.data.Book;
import com.ixdetro.transurfingfree.model.data.RestoreBook;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.readerfolder.ActivityReader;
import com.ixdetro.transurfingfree.views.fragments.dialogs.RegisterOrAuthorizationDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Free books and free audio books on their page: claimed on the server and kept in My Books. */
@RunWith(RobolectricTestRunner.class)
public class CurrentBookInfoActivityFreeBookTest {

    /**
     * Built anew for each test; it opens the book pages, runs services and reports the top
     * activity.
     */
    private AppHost host;
    /**
     * Written to set the login flag and read for the user hash and device UDID that the server
     * query needs.
     */
    private PreferencesManager preferences;

    @BeforeClass
    public static void startServer() {
        AppHost.server();
    }

    @Before
    public void setUp() {
        AppHost.reset();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        preferences = new PreferencesManager(app);
        host = new AppHost();
        // The update service runs to completion here, before any test opens a page.
        host.runService(new Intent(app, UpdateMainDataService.class));
    }

    /** The type the server keeps for the book among the user's books (0 book, 1 audio, 2 both), or -1. */
    private int typeOnServer(int id) {
        // Asks the server afresh on every call, so polling it sees the claim once the background
        // task has sent it; a book missing from the list gives -1, which never equals a type.
        for (RestoreBook book : ServiceClient.loadMyBooksId(preferences.getUserHash(), preferences.getDeviceUDID())) {
            if (book.getid() == id) {
                return book.gettype();
            }
        }
        return -1;
    }

    /** Idles the main looper (background tasks post to it) without opening what the app starts. */
    private static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds with a 20 ms sleep each, so about ten seconds of sleeping before it
        // gives up; it returns false rather than failing, which is why callers wrap it in
        // assertTrue.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The pause lets background threads finish and post their results before the next
            // idle.
            Thread.sleep(20);
        }
        return false;
    }

    private static String text(CurrentBookInfoActivity page, int id) {
        // The cast means the id must name a Button in the page layout, or this throws
        // ClassCastException.
        return ((Button) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aLoggedInUserGetsTheFreeBookAndTheFreeAudioBook() throws InterruptedException {
        // Set before the page opens, so the first click counts as a logged-in user's.
        preferences.setUserIsLogged(true);
        CurrentBookInfoActivity page = host.openBookPage(1);
        assertEquals("Читать", text(page, R.id.btnFragment));
        page.findViewById(R.id.btnFragment).performClick();
        // savedBook reads the saved_books table directly, so this waits on the stored purchased
        // flag, not on anything shown.
        assertTrue("the book lands in My Books", host.runUntil(() -> {
            Book saved = CurrentBookInfoActivityPurchaseTest.savedBook(1);
            return saved != null && saved.isPurchased();
        }, 10000));
        // the claim goes to the server on a background task, after the book is saved
        host.runUntil(() -> typeOnServer(1) == 0, 10000);
        // The wait above ignores its own result; this assertion is what fails, and it shows the
        // last type the server gave.
        assertEquals("claimed on the server", 0, typeOnServer(1));
        assertEquals("Читать", text(page, R.id.btnFragment));
        // The same button clicked again, now that the book is saved, opens the reader with the
        // full book.
        page.findViewById(R.id.btnFragment).performClick();
        assertTrue("the full book opens", host.runUntil(() -> host.top() instanceof ActivityReader, 5000));
        assertTrue(host.top().getIntent().getBooleanExtra("isFull", false));

        // Book 4 is the free audio book, so its listen button is the second fragment button.
        CurrentBookInfoActivity audioPage = host.openBookPage(4);
        assertEquals("Слушать", text(audioPage, R.id.btnFragment2));
        audioPage.findViewById(R.id.btnFragment2).performClick();
        // the player is the audio screen's part: it is seen started, not opened here
        assertTrue("the audio book lands in My Books", idleUntil(() -> {
            Book saved = CurrentBookInfoActivityPurchaseTest.savedBook(4);
            return saved != null && saved.isPurchasedAudio();
        }));
        // Type 1 is the audio type of typeOnServer, so the claim recorded the audio book, not the
        // text.
        assertEquals("claimed on the server", 1, typeOnServer(4));
        // getNextStartedActivity takes the intent the page asked to start, which is checked
        // without running the player.
        assertEquals("the player starts", Audio.class.getName(),
                shadowOf(audioPage).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoggedOutUserIsAskedToLogIn() throws InterruptedException {
        // The login flag is never set in this test, so the page acts for a logged-out user.
        CurrentBookInfoActivity page = host.openBookPage(1);
        page.findViewById(R.id.btnFragment).performClick();
        // The first click starts a load; waiting for the load progress bar to hide means the
        // second click meets a settled page.
        host.runUntil(() -> page.findViewById(R.id.progressBarBookLoad).getVisibility() != View.VISIBLE, 10000);
        page.findViewById(R.id.btnFragment).performClick();
        // The condition never holds, so this just drives the host for a fixed 500 ms for the
        // dialog to appear.
        host.runUntil(() -> false, 500);
        assertTrue("reading asks to log in", page.getFragmentManager()
                .findFragmentByTag(RegisterOrAuthorizationDialog.class.getName()) != null);
        assertFalse("no reader", host.top() instanceof ActivityReader);

        CurrentBookInfoActivity audioPage = host.openBookPage(4);
        audioPage.findViewById(R.id.btnFragment2).performClick();
        assertTrue("listening asks to log in", idleUntil(() -> audioPage.getFragmentManager()
                .findFragmentByTag(RegisterOrAuthorizationDialog.class.getName()) != null));
        assertFalse("no player", host.top() instanceof Audio);
        // Besides the dialog, no saved-books row exists at all for the audio book.
        assertNull("the audio book is not claimed", CurrentBookInfoActivityPurchaseTest.savedBook(4));
    }

    @Test
    public void aBookThatTheServerCannotSendIsReportedAsNotLoaded() {
        // book 4 is an audio book: the server has no text of it to send
        host.runService(LoadBookService.getIntent(RuntimeEnvironment.getApplication(), 4, true, false, false));
        // Only the last broadcast is checked, so earlier progress broadcasts from the service do
        // not matter.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(LoadBookService.LOADING_RESULT_VALUE_ERROR,
                sent.get(sent.size() - 1).getIntExtra(LoadBookService.RESULT_VALUE_TAG, 0));
    }
}
