/*
 * Drives MyBooksFragment end to end under Robolectric. Each test resets AppHost, runs the
 * main-data service and opens My Books through MainActivity's drawer with openMyBooks, which waits
 * first for the fragment and then for its progress bar to hide. Books are seeded in one of two
 * ways: straight into DBManager, using catalogue rows that catalogueBook finds by id, or on the
 * server through ServiceClient. The tests then check the list rows, the empty layout and its
 * restore button, the login dialog that a logged-out restore raises, and how many restore
 * receivers remain after the view is recreated. listShows and textOf read what the screen shows.
 */
package com.ixdetro.transurfingfree.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ixdetro.transurfingfree.AppHost;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.handlers.RestorePurchasedService;
import com.ixdetro.transurfingfree.handlers.ServiceClient;
import com.ixdetro.transurfingfree.handlers.UpdateMainDataService;
import com.ixdetro.transurfingfree.model.data.Book;
import com.ixdetro.transurfingfree.model.persistent.DBManager;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.views.activities.CurrentBookInfoActivity;
import com.ixdetro.transurfingfree.views.activities.MainActivity;
import com.ixdetro.transurfingfree.views.fragments.dialogs.RegisterOrAuthorizationDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** My Books: the saved books with their state, and the empty state's restore button. */
@RunWith(RobolectricTestRunner.class)
public class MyBooksFragmentTest {

    /**
     * Built fresh for each test. Its runUntil returns whether a condition came true within the
     * given milliseconds, and the asserts below rely on that boolean.
     */
    private AppHost host;
    private Context app;
    private PreferencesManager preferences;

    /**
     * Runs once, before the first test of the class, so every test shares this one AppHost.server
     * call.
     */
    @BeforeClass
    public static void startServer() {
        AppHost.server();
    }

    @Before
    public void setUp() {
        // Called before the preferences and the host are built, so both start from whatever reset
        // leaves.
        AppHost.reset();
        app = RuntimeEnvironment.getApplication();
        // The storage permission is granted up front, before any service or activity runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        preferences = new PreferencesManager(app);
        // Marks the first-start restore notice as handled, so MainActivity does not show it over
        // the screens under test.
        preferences.setCheckedAlertRestore("пройдено2");
        host = new AppHost();
        // UpdateMainDataService is run through the host ahead of any screen, in every test.
        host.runService(new Intent(app, UpdateMainDataService.class));
    }

    /** Opens MainActivity and picks My Books in its drawer, as a user does. */
    static MyBooksFragment openMyBooks(AppHost host) {
        MainActivity main = host.openMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opening without animation (false) puts the drawer straight into its open state, so the
        // menu action below runs on an open drawer.
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView navigation = main.findViewById(R.id.navigationView);
        navigation.getMenu().performIdentifierAction(R.id.nav_my_books, 0);
        // the drawer's closing slide ends here at once; its end swaps the screen
        drawer.closeDrawer(GravityCompat.START, false);
        // There are two waits in turn. The first lasts up to 5 s, until the container holds a
        // MyBooksFragment. The second lasts up to 10 s, until its progress bar is GONE. Callers
        // therefore see the loaded screen, not the spinner.
        host.runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof MyBooksFragment, 5000);
        MyBooksFragment myBooks = (MyBooksFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        host.runUntil(() -> myBooks.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE, 10000);
        return myBooks;
    }

    /**
     * Scans every book in the database for a matching id. The finally block closes DBManager both
     * on return and on the AssertionError, which is thrown when no row has that id; for example,
     * catalogueBook(4) fails if no book has id 4.
     */
    private Book catalogueBook(int id) {
        DBManager db = DBManager.getInstance(app);
        db.open();
        try {
            for (Book book : db.getAllBooks()) {
                if (book.getId() == id) {
                    return book;
                }
            }
            throw new AssertionError("no book " + id);
        } finally {
            db.close();
        }
    }

    /**
     * True only when every given text appears somewhere among the activity's texts. Order and
     * position are ignored, and with no texts it returns true.
     */
    private static boolean listShows(MyBooksFragment myBooks, String... texts) {
        List<String> shown = AppHost.texts(myBooks.getActivity());
        for (String text : texts) {
            if (!shown.contains(text)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void savedBooksShowWhetherTheyAreBoughtOrAFragment() {
        // Seeds three saved books: id 2 with the flag true, id 3 with false, and id 5 as an audio
        // book with true. The true flag must show "Куплено" and the false one "Фрагмент".
        DBManager db = DBManager.getInstance(app);
        Book bought = catalogueBook(2);
        Book fragment = catalogueBook(3);
        Book audio = catalogueBook(5);
        db.open();
        db.addMyBook(bought, true);
        db.addMyBook(fragment, false);
        db.addMyBookAudio(audio, true);
        db.close();

        MyBooksFragment myBooks = openMyBooks(host);
        RecyclerView list = myBooks.getView().findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
        // newest first
        assertEquals(audio.getName(), textOf(list, 0, R.id.textBookName));
        assertEquals("Куплено", textOf(list, 0, R.id.textState));
        assertEquals(fragment.getName(), textOf(list, 1, R.id.textBookName));
        assertEquals("Фрагмент", textOf(list, 1, R.id.textState));
        assertEquals(bought.getName(), textOf(list, 2, R.id.textBookName));
        assertEquals("Куплено", textOf(list, 2, R.id.textState));

        // Clicks the blackout overlay of the last row, which holds book 2. This must start
        // CurrentBookInfoActivity with id_book 2 and with the purchased-book flag set.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.viewBlackout).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CurrentBookInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("id_book", 0));
        assertTrue(opened.getBooleanExtra(CurrentBookInfoActivity.LOAD_PURCHASED_BOOK_TAG, false));
    }

    /**
     * Works only for a bound row, since findViewHolderForAdapterPosition returns null for a
     * position that is not laid out.
     */
    private static String textOf(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(id)).getText().toString();
    }

    @Test
    public void theEmptyStateRestoresTheUsersBooks() {
        // Book 1 exists only on the server, under this user's hash. The local list therefore
        // starts empty, and the empty layout shows until restore fetches the book.
        ServiceClient.addFreeBookToMyBookInServer(preferences.getUserHash(), 1);
        // Marked as logged in, so restore goes ahead at once instead of asking to log in, as it
        // does in the last test.
        preferences.setUserIsLogged(true);
        MyBooksFragment myBooks = openMyBooks(host);
        View empty = myBooks.getView().findViewById(R.id.layoutNotBooks);
        assertEquals(View.VISIBLE, empty.getVisibility());

        myBooks.getView().findViewById(R.id.btnRestorePurchases).performClick();
        // Waits up to 10 s for the book's name and the "Куплено" label to appear. After that, the
        // empty layout must be GONE.
        assertTrue("the user's book is listed", host.runUntil(
                () -> listShows(myBooks, catalogueBook(1).getName(), "Куплено"), 10000));
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void aRecreatedViewLeavesOneRegistrationOfItsReceiver() {
        MyBooksFragment myBooks = openMyBooks(host);
        AppHost.recreateView(myBooks);
        // Counts the receivers for the restore broadcast whose class is nested in MyBooksFragment.
        // Exactly one means the recreated view did not add a second registration beside the old
        // one.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(RestorePurchasedService.BROADCAST_ACTION_TAG)).stream()
                .filter(receiver -> receiver.getClass().getEnclosingClass() == MyBooksFragment.class).count());
    }

    @Test
    public void restoringAsksALoggedOutUserToLogInAndThenRestores() {
        String email = "mybooks@example.com";
        // Registers the account on the server under this device's user hash, with the MD5 of the
        // password. The login later in the test uses these same credentials.
        ServiceClient.registerNewUser(email, com.ixdetro.transurfingfree.utils.AppUtil.stringToMd5("secret1"),
                preferences.getUserHash());
        ServiceClient.addFreeBookToMyBookInServer(preferences.getUserHash(), 1);
        MyBooksFragment myBooks = openMyBooks(host);
        MainActivity main = (MainActivity) myBooks.getActivity();

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be restored after the offline click.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        myBooks.getView().findViewById(R.id.btnRestorePurchases).performClick();
        // With no active network, the restore click only shows the text_69 toast.
        assertEquals(app.getString(R.string.text_69), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        myBooks.getView().findViewById(R.id.btnRestorePurchases).performClick();
        // Idling the main looper lets the dialog transaction run before the dialog is looked up by
        // its class-name tag in the framework fragment manager.
        shadowOf(Looper.getMainLooper()).idle();
        RegisterOrAuthorizationDialog dialog = (RegisterOrAuthorizationDialog) main.getFragmentManager()
                .findFragmentByTag(RegisterOrAuthorizationDialog.class.getName());
        assertNotNull("asks to log in", dialog);
        ((EditText) dialog.getDialog().findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) dialog.getDialog().findViewById(R.id.editTextPass)).setText("secret1");
        // Logging in with the account registered above must lead to the server's book 1 being
        // listed as bought within 10 s.
        dialog.getDialog().findViewById(R.id.btnAuthorization).performClick();
        assertTrue("after logging in the user's book is listed", host.runUntil(
                () -> listShows(myBooks, catalogueBook(1).getName(), "Куплено"), 10000));
    }
}
