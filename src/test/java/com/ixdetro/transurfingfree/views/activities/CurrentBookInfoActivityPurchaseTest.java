/*
 * Drives the book page for paid books and audio books, against a local server and a billing client
 * whose owned purchases the tests fill in advance. ownOnPlay adds a purchase to
 * BillingClient.OWNED and, when told to, registers its token with the server as verified.
 * savedBook reads the local saved_books table and is also used by the free-book tests. The
 * assertions check that a purchase unlocks a book only when the server knows its token: the buy
 * button stays visible and the row stays unpurchased otherwise.
 */
package com.ixdetro.transurfingfree.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ixdetro.stubserver.LocalServer;
import com.ixdetro.transurfingfree.AppHost;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.handlers.LoadBookService;
import com.ixdetro.transurfingfree.handlers.UpdateMainDataService;
import com.ixdetro.transurfingfree.model.data.Book;
import com.ixdetro.transurfingfree.model.persistent.DBManager;
import com.ixdetro.transurfingfree.readerfolder.ActivityReader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Paid books and audio books on their page: the fragment opens the demo reader, Buy asks the
 * server for the key and starts the Play purchase flow, and only a purchase that the server
 * verifies unlocks the book.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrentBookInfoActivityPurchaseTest {

    /**
     * Product ids that the tests pair with book 2 for the text and with book 5 for the audio.
     */
    private static final String BOOK_SKU = "com.ixdetro.transurfingfree.b1";
    private static final String AUDIO_SKU = "com.ixdetro.transurfingfree.a1";

    /**
     * Kept static so the static helper ownOnPlay can register verified purchases with it.
     */
    private static LocalServer server;
    private AppHost host;

    @BeforeClass
    public static void startServer() {
        // Set once for the class, before the server is taken.
        AppHost.retrofitCallbacksOnMainThread();
        server = AppHost.server();
    }

    @Before
    public void setUp() {
        AppHost.reset();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host = new AppHost();
        host.runService(new Intent(app, UpdateMainDataService.class));
    }

    /** The saved_books row of the book, or null. */
    static Book savedBook(int id) {
        // The database is opened for each lookup and closed in the finally block, even when a
        // matching row returns early.
        DBManager db = DBManager.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        try {
            // Returns the first row whose id matches; the table is scanned in full when none does.
            for (Book book : db.getSavedBooks()) {
                if (book.getId() == id) {
                    return book;
                }
            }
            return null;
        } finally {
            db.close();
        }
    }

    /** Makes the billing stand-in answer paid for sku; verified says whether the server knows the purchase. */
    static void ownOnPlay(String sku, String token, boolean verified) throws Exception {
        // The JSON carries orderId, productId, purchaseToken and purchaseTime built from the
        // token, with a signature also derived from it; each call adds one more entry to the
        // static OWNED list.
        BillingClient.OWNED.add(new Purchase("{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + sku
                + "\",\"purchaseToken\":\"" + token + "\",\"purchaseTime\":1700000000000}", "signature-" + token));
        // An unverified purchase is owned on the billing side only, and the server never hears of
        // its token.
        if (verified) {
            server.addVerifiedPurchase(token, sku);
        }
    }

    @Test
    public void theFragmentOpensTheDemoReaderAndAnUnpaidBuyUnlocksNothing() {
        // Book 2 is a paid book with nothing in OWNED, so the page starts locked.
        CurrentBookInfoActivity page = host.openBookPage(2);
        page.findViewById(R.id.btnFragment).performClick();
        assertTrue("the reader opens", host.runUntil(() -> host.top() instanceof ActivityReader, 10000));
        Activity reader = host.top();
        // The default of true means a reader started without the extra fails the demo check.
        assertFalse("in demo mode", reader.getIntent().getBooleanExtra("isFull", true));

        // the reader's buy hands the purchase back to the book page
        reader.findViewById(R.id.toolbar_buy).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        // The page receives the reader's start intent back with RESULT_OK, as if the reader had
        // finished with it.
        shadowOf(page).receiveResult(reader.getIntent(), Activity.RESULT_OK, null);
        // The condition never holds, so this drives the host for a fixed three seconds.
        host.runUntil(() -> false, 3000);
        // The count of two includes the load that the fragment click started, so the buy accounts
        // for the second LoadBookService start.
        assertEquals("the buy asked the server for the key", 2, host.services.stream()
                .filter(s -> s.getComponent().getClassName().equals(LoadBookService.class.getName())).count());

        assertEquals(View.VISIBLE, page.findViewById(R.id.btnBuy).getVisibility());
        Book saved = savedBook(2);
        // A missing row passes too; only a row marked purchased fails.
        assertTrue("not bought", saved == null || !saved.isPurchased());
    }

    @Test
    public void aPurchaseTheServerVerifiesUnlocksTheBook() throws Exception {
        // The purchase is owned and verified before the page opens, so the buy click finds it at
        // once.
        ownOnPlay(BOOK_SKU, "token-b1", true);
        CurrentBookInfoActivity page = host.openBookPage(2);
        page.findViewById(R.id.btnBuy).performClick();
        assertTrue("the book is saved as bought", host.runUntil(
                () -> savedBook(2) != null && savedBook(2).isPurchased(), 10000));
        assertTrue("the page unlocks", host.runUntil(
                () -> ((Button) page.findViewById(R.id.btnFragment)).getText().toString().equals("Читать"), 5000));
        assertEquals(View.GONE, page.findViewById(R.id.btnBuy).getVisibility());
        // Checked without waiting: by the time the label changed, the page has already put the
        // full reader on top.
        assertTrue("the full book opens", host.top() instanceof ActivityReader
                && host.top().getIntent().getBooleanExtra("isFull", false));
    }

    @Test
    public void aPurchaseTheServerDoesNotKnowUnlocksNothing() throws Exception {
        // The token is owned on the billing side but never given to the server.
        ownOnPlay(AUDIO_SKU, "token-forged", false);
        CurrentBookInfoActivity page = host.openBookPage(5);
        page.findViewById(R.id.btnBuy2).performClick();
        // The condition never holds, so this drives the host for three seconds before the page is
        // checked.
        host.runUntil(() -> false, 3000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.btnBuy2).getVisibility());
        Book saved = savedBook(5);
        assertTrue("not bought", saved == null || !saved.isPurchasedAudio());
    }

    @Test
    public void aVerifiedAudioPurchaseUnlocksTheAudioBook() throws Exception {
        // Same setup as the book purchase, but for the audio product and book 5's second buy
        // button.
        ownOnPlay(AUDIO_SKU, "token-a1", true);
        CurrentBookInfoActivity page = host.openBookPage(5);
        page.findViewById(R.id.btnBuy2).performClick();
        assertTrue("the audio book is saved as bought", host.runUntil(
                () -> savedBook(5) != null && savedBook(5).isPurchasedAudio(), 10000));
        assertTrue("the page unlocks", host.runUntil(
                () -> page.findViewById(R.id.btnBuy2).getVisibility() == View.GONE, 5000));
        assertEquals("Слушать", ((Button) page.findViewById(R.id.btnFragment2)).getText().toString());
    }
}
