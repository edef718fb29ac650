/*
 * Drives TransBillingManager through MainActivity. Purchases are placed in the billing stub and,
 * when they should be verified, registered on the local server. One test taps the bundle banners
 * on the library slider and waits for the saved books and the bundle preferences to change. The
 * other lets the purchase history restored at start route each sku to a book, an audio book or a
 * tarot spread, and checks that unverified purchases change nothing. The server starts once per
 * class; before each test the host is reset and the catalogue update runs again.
 */
package com.ixdetro.transurfingfree.new_billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ixdetro.stubserver.LocalServer;
import com.ixdetro.transurfingfree.AppHost;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.handlers.UpdateMainDataService;
import com.ixdetro.transurfingfree.model.data.TaroKoloda;
import com.ixdetro.transurfingfree.model.persistent.DBTaro;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.views.activities.MainActivity;
import com.ixdetro.transurfingfree.views.fragments.LibraryFragment;
import com.ixdetro.transurfingfree.views.fragments.LibraryMainListFragment;
import com.ixdetro.transurfingfree.views.fragments.slider.AudioBundleFragment;
import com.ixdetro.transurfingfree.views.fragments.slider.BundleBookFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * Where TransBillingManager sends each Play purchase: bundles, books, audio books, tarot spreads.
 * Only a purchase that the server verifies changes anything.
 */
@RunWith(RobolectricTestRunner.class)
public class TransBillingManagerTest {

    /**
     * Kept so that ownOnPlay can register verified tokens on it.
     */
    private static LocalServer server;
    private AppHost host;
    private Context app;

    @BeforeClass
    public static void startServer() {
        // Set before the server starts, so the server's answers reach the billing code on the main
        // thread that the test drives.
        AppHost.retrofitCallbacksOnMainThread();
        server = AppHost.server();
    }

    @Before
    public void setUp() {
        AppHost.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new PreferencesManager(app).setCheckedAlertRestore("пройдено2");
        host = new AppHost();
        host.runService(new Intent(app, UpdateMainDataService.class));
    }

    /**
     * Adds the purchase to BillingClient.OWNED as order JSON with a fixed purchase time. Only when
     * verified is the token registered with its sku on the server, so an unverified one is a
     * purchase the server does not confirm.
     */
    private static void ownOnPlay(String sku, String token, boolean verified) throws Exception {
        BillingClient.OWNED.add(new Purchase("{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + sku
                + "\",\"purchaseToken\":\"" + token + "\",\"purchaseTime\":1700000000000}", "signature-" + token));
        if (verified) {
            server.addVerifiedPurchase(token, sku);
        }
    }

    /**
     * Returns the kupil flag of the spread whose purchase key equals the sku, or -1 if no spread
     * has that key. It opens and closes its own DBTaro so the test holds no connection between
     * checks.
     */
    private int taroBought(String sku) throws Exception {
        DBTaro taro = DBTaro.getInstance(app);
        taro.open();
        try {
            for (TaroKoloda koloda : taro.getAllKoloda()) {
                if (sku.equals(koloda.getPur_key())) {
                    return koloda.getKupil();
                }
            }
            return -1;
        } finally {
            taro.close();
        }
    }

    /**
     * Returns null until the activity has built the library page and its view, so callers poll
     * with runUntil.
     */
    private static LibraryMainListFragment libraryList(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LibraryFragment) {
                for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                    if (page instanceof LibraryMainListFragment && page.getView() != null) {
                        return (LibraryMainListFragment) page;
                    }
                }
            }
        }
        return null;
    }

    /** The slider's pages whose item id marks a banner of the kind (100s books, 200s audio). */
    private static int banners(ViewPager slider, int kind) {
        int count = 0;
        for (int i = 0; slider.getAdapter() != null && i < slider.getAdapter().getCount(); i++) {
            long id = ((androidx.fragment.app.FragmentPagerAdapter) slider.getAdapter()).getItemId(i);
            if (id - i == kind) {
                count++;
            }
        }
        return count;
    }

    /** Pages the slider to the banner of the kind and taps its buy view. */
    private static void tapBanner(LibraryMainListFragment list, ViewPager slider, int kind, Class<?> banner) {
        // If several pages match, the last one wins; idling the looper afterwards lets the pager
        // create that page's fragment.
        for (int i = 0; i < slider.getAdapter().getCount(); i++) {
            if (((androidx.fragment.app.FragmentPagerAdapter) slider.getAdapter()).getItemId(i) - i == kind) {
                slider.setCurrentItem(i, false);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : list.getChildFragmentManager().getFragments()) {
            // Only a banner fragment whose view exists can be tapped.
            if (banner.isInstance(page) && page.getView() != null) {
                page.getView().findViewById(R.id.buy).performClick();
                return;
            }
        }
        throw new AssertionError("no " + banner.getSimpleName() + " on the slider");
    }

    @Test
    public void theBundleBannersBuyAllBooksAndAllAudioAndGo() throws Exception {
        MainActivity main = host.open(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // Polls for up to 10 s until each banner appears exactly once.
        assertTrue("the library shows both banners", host.runUntil(() -> {
            LibraryMainListFragment list = libraryList(main);
            return list != null && banners(list.getView().findViewById(R.id.sliderViewPager), 100) == 1
                    && banners(list.getView().findViewById(R.id.sliderViewPager), 200) == 1;
        }, 10000));
        LibraryMainListFragment list = libraryList(main);
        ViewPager slider = list.getView().findViewById(R.id.sliderViewPager);
        PreferencesManager preferences = new PreferencesManager(app);
        // bought after the start, so the flow and not the restored history buys them
        ownOnPlay("com.ixdetro.transurfingfree.allbooks", "token-allbooks", true);
        ownOnPlay("com.ixdetro.transurfingfree.allaudio", "token-allaudio", true);

        tapBanner(list, slider, 100, BundleBookFragment.class);
        // savedBooks maps a book id to flags {book, audio}; the book bundle must set flag 0 for
        // book 3.
        assertTrue("all books are bought", host.runUntil(() -> preferences.isBundleBookPurchased()
                && AppHost.savedBooks().containsKey(3) && AppHost.savedBooks().get(3)[0], 10000));
        // The banner leaves the slider once its bundle is bought.
        assertTrue("the book banner goes", host.runUntil(() -> banners(slider, 100) == 0, 5000));
        assertEquals("text books only", false, AppHost.savedBooks().containsKey(5));

        tapBanner(list, slider, 200, AudioBundleFragment.class);
        assertTrue("all audio books are bought", host.runUntil(() -> preferences.isBundleAudioPurchased()
                && AppHost.savedBooks().containsKey(5) && AppHost.savedBooks().get(5)[1], 10000));
        assertTrue("the audio banner goes", host.runUntil(() -> banners(slider, 200) == 0, 5000));
    }

    @Test
    public void eachVerifiedPurchaseGoesToItsPlaceAndTheOthersNowhere() throws Exception {
        // A b sku is a book, a is an audio book, t is a tarot spread and allaudio is the audio
        // bundle; b17 keeps the older transurfing prefix. The numbers are not book ids: b1 is book
        // 2, a2 is book 6 and b17 is book 8.
        ownOnPlay("com.ixdetro.transurfingfree.b1", "token-b1", true);
        ownOnPlay("com.ixdetro.transurfingfree.a2", "token-a2", true);
        ownOnPlay("com.ixdetro.transurfing.b17", "token-b17", true);
        ownOnPlay("com.ixdetro.transurfingfree.t2", "token-t2", true);
        // These three are never registered on the server, so verification fails for each of them.
        ownOnPlay("com.ixdetro.transurfingfree.t3", "token-t3", false);
        ownOnPlay("com.ixdetro.transurfingfree.allaudio", "token-allaudio-forged", false);
        ownOnPlay("com.ixdetro.transurfingfree.b2", "token-b2-forged", false);

        // MainActivity's billing manager restores the Play purchase history on start
        host.open(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // Waits up to 20 s for the three books and the t2 spread; the exception from taroBought is
        // rethrown unchecked because the lambda cannot throw a checked one.
        assertTrue("the verified purchases are restored", host.runUntil(() -> {
            Map<Integer, boolean[]> saved = AppHost.savedBooks();
            try {
                // the spread is saved on its own answer, which may come after the books'
                return saved.containsKey(2) && saved.containsKey(6) && saved.containsKey(8)
                        && taroBought("com.ixdetro.transurfingfree.t2") == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 20000));
        // Runs one more second with nothing awaited, so that an unverified purchase that was
        // wrongly accepted would have time to show up before the negative checks.
        host.runUntil(() -> false, 1000);

        Map<Integer, boolean[]> saved = AppHost.savedBooks();
        assertTrue("b1 is the book of 2", saved.get(2)[0] && !saved.get(2)[1]);
        assertTrue("a2 is the audio of 6", !saved.get(6)[0] && saved.get(6)[1]);
        assertTrue("the old b17 key is the book of 8", saved.get(8)[0]);
        assertEquals("a tarot spread", 1, taroBought("com.ixdetro.transurfingfree.t2"));

        assertEquals("an unverified spread stays locked", 0, taroBought("com.ixdetro.transurfingfree.t3"));
        assertFalse("an unverified bundle buys nothing", new PreferencesManager(app).isBundleAudioPurchased());
        assertFalse("an unverified book stays out", saved.containsKey(3));
        // Exactly books 2, 6 and 8 are saved.
        assertEquals(3, saved.size());
    }
}
