/*
 * Tests the tarot pager reached through the Taro item in MainActivity's drawer. openTaro returns
 * the ViewPager, showPage jumps to a page and returns the texts on screen, and shown reads a view
 * from the current page's fragment. Purchases are staged by ownOnPlay, which adds an owned
 * Purchase to BillingClient.OWNED and passes the token and sku to the shared server, while bought
 * reads a spread's stored purchase value from DBTaro. The tests cover the seven spreads plus the
 * bundle banner, which pages open TaroShowKolodaActivity, what a purchase changes and that it
 * lasts, and the guide button.
 */
package com.ixdetro.transurfingfree.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;
import com.ixdetro.stubserver.LocalServer;
import com.ixdetro.transurfingfree.AppHost;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.model.persistent.DBTaro;
import com.ixdetro.transurfingfree.readerfolder.ActivityReader;
import com.ixdetro.transurfingfree.views.activities.MainActivity;
import com.ixdetro.transurfingfree.views.activities.TaroShowKolodaActivity;
import com.ixdetro.transurfingfree.views.adapters.TaroKolodaFragmentPagerAdapterTaro;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The tarot screen from the drawer's Taro item, on the shipped taro.sqlite. */
@RunWith(RobolectricTestRunner.class)
public class TaroNavigationFragmentTest {

    /**
     * The spread titles, in pager order, so index i is page i. The pager's eighth page, index 7,
     * is the all-spreads banner.
     */
    private static final String[] SPREADS = {"Мгновенный расклад", "Общение", "Ромб", "Птица в полёте",
            "Ключ", "Зеркало", "Кельтский крест"};

    /**
     * Static because it is set in the BeforeClass method and shared by all the tests.
     */
    private static LocalServer server;
    private AppHost host;
    private MainActivity main;

    @BeforeClass
    public static void startServer() {
        AppHost.retrofitCallbacksOnMainThread();
        server = AppHost.server();
    }

    @Before
    public void setUp() {
        AppHost.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host = new AppHost();
        main = host.open(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // The condition never holds, so this just lets the host run for 300 ms after MainActivity
        // opens.
        host.runUntil(() -> false, 300);
    }

    /** Opens the drawer and picks its Taro item; the screen changes once the drawer has closed. */
    private ViewPager openTaro() {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // This helper opens the drawer with animation, so frames are run both before and after the
        // item is picked. By then the drawer must have closed.
        drawer.openDrawer(GravityCompat.START);
        AppHost.runFrames(main);
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.taro, 0);
        AppHost.runFrames(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        return main.findViewById(R.id.viewPager);
    }

    private List<String> showPage(ViewPager pager, int page) {
        // Passing false moves straight to the page without scrolling. The frames that follow put
        // its texts in the view tree.
        pager.setCurrentItem(page, false);
        AppHost.runFrames(main);
        return AppHost.texts(main);
    }

    /** The card of the page shown: its picture opens the spread or asks to buy it. */
    private View shown(ViewPager pager, int id) {
        TaroKolodaFragmentPagerAdapterTaro adapter = (TaroKolodaFragmentPagerAdapterTaro) pager.getAdapter();
        return adapter.getItem(pager.getCurrentItem()).getView().findViewById(id);
    }

    /**
     * Opens DBTaro, reads the purchase value for the spread id and closes the database in finally,
     * also when the read throws. The tests read 1 as bought and 0 as not bought.
     */
    private static int bought(int spreadId) throws Exception {
        DBTaro taro = DBTaro.getInstance(RuntimeEnvironment.getApplication());
        taro.open();
        try {
            return taro.getTaroPurch(spreadId);
        } finally {
            taro.close();
        }
    }

    private static void ownOnPlay(String sku, String token) throws Exception {
        // The purchase JSON holds orderId "GPA." plus the token, the sku as productId, the token
        // itself and a fixed purchase time; the signature is "signature-" plus the token. For
        // example, token-t1 gives orderId GPA.token-t1.
        BillingClient.OWNED.add(new Purchase("{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + sku
                + "\",\"purchaseToken\":\"" + token + "\",\"purchaseTime\":1700000000000}", "signature-" + token));
        server.addVerifiedPurchase(token, sku);
    }

    @Test
    public void theTaroItemListsTheSevenSpreadsAndTheAllSpreadsBanner() {
        ViewPager pager = openTaro();
        // Page 0 is free and shows no price. Pages 1 to 6 show "i+1 из 8" and a "Купить за … руб."
        // price, and page 7 shows the banner text.
        assertEquals(8, pager.getAdapter().getCount());
        assertTrue(showPage(pager, 0).contains(SPREADS[0]));
        assertFalse(shown(pager, R.id.price).isShown());
        for (int i = 1; i < SPREADS.length; i++) {
            List<String> texts = showPage(pager, i);
            assertTrue(SPREADS[i], texts.contains(SPREADS[i]));
            assertTrue(texts.contains((i + 1) + " из 8"));
            assertTrue(texts.stream().anyMatch(t -> t.startsWith("Купить за ") && t.endsWith(" руб.")));
        }
        assertTrue(showPage(pager, 7).contains("ВСЕ РАСКЛАДЫ ТАРО\nС 50% СКИДКОЙ "));
    }

    @Test
    public void theFreeSpreadOpensAndAnUnboughtOneStaysLockedWhenBillingAnswersUnpaid() throws Exception {
        ViewPager pager = openTaro();
        // The free page opens TaroShowKolodaActivity with id 0.
        shown(pager, R.id.koloda).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof TaroShowKolodaActivity, 5000));
        assertEquals(0, host.top().getIntent().getIntExtra("id", -1));

        // The number of activities the host has seen so far. It lets the test show that clicking
        // an unbought page starts none within 2 s, keeps the price shown and leaves database
        // spread 2 at 0.
        int opened = host.activities.size();
        showPage(pager, 1);
        shown(pager, R.id.koloda).performClick();
        host.runUntil(() -> false, 2000);
        assertEquals("nothing opens", opened, host.activities.size());
        assertTrue(shown(pager, R.id.price).isShown());
        assertEquals(0, bought(2));
    }

    @Test
    public void aPaidSpreadOpensAndStaysBoughtAndTheBundleOpensAll() throws Exception {
        ViewPager pager = openTaro();
        showPage(pager, 1);
        // Page 1 maps to database spread 2 but to intent id 1. Buying it therefore sets bought(2)
        // to 1, leaves bought(3) at 0, and opens the spread with id 1.
        ownOnPlay("com.ixdetro.transurfingfree.t1", "token-t1");
        shown(pager, R.id.price).performClick();
        assertTrue("the spread is bought", host.runUntil(() -> !shown(pager, R.id.price).isShown(), 10000));
        assertEquals(1, bought(2));
        assertEquals(0, bought(3));
        shown(pager, R.id.koloda).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof TaroShowKolodaActivity, 5000));
        assertEquals(1, host.top().getIntent().getIntExtra("id", -1));

        showPage(pager, 7);
        // Buying the bundle on page 7 removes the banner, so 8 pages become 7, and all seven
        // database spreads become 1. Page 6 then opens with id 6.
        ownOnPlay("com.ixdetro.transurfingfree.alltaro", "token-all");
        shown(pager, R.id.price).performClick();
        assertTrue("the banner goes", host.runUntil(() -> pager.getAdapter().getCount() == 7, 10000));
        for (int id = 1; id <= 7; id++) {
            assertEquals(1, bought(id));
        }
        int opened = host.activities.size();
        showPage(pager, 6);
        shown(pager, R.id.koloda).performClick();
        assertTrue(host.runUntil(() -> host.activities.size() > opened, 5000));
        assertEquals(6, host.top().getIntent().getIntExtra("id", -1));

        // kept for the next visit: no banner and no price
        ViewPager again = reopenTaro();
        assertEquals(7, again.getAdapter().getCount());
        assertFalse(shown(again, R.id.price).isShown());
    }

    private ViewPager reopenTaro() {
        // Opens a new MainActivity through the host and waits 300 ms, as setUp does, before going
        // back to the tarot pager.
        main = host.open(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        host.runUntil(() -> false, 300);
        return openTaro();
    }

    @Test
    public void theGuideButtonOpensTheTarotGuideInTheReader() {
        openTaro();
        // The brief button must open ActivityReader with four chapters, the first titled "О
        // разделе Таро", and with the chapter-list toolbar shown.
        main.findViewById(R.id.brief).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof ActivityReader, 5000));
        ActivityReader reader = (ActivityReader) host.top();
        assertEquals(4, reader.getTitlesChapters().length);
        assertEquals("О разделе Таро", reader.getTitlesChapters()[0]);
        assertTrue(reader.findViewById(R.id.toolbar_list).isShown());
    }
}
