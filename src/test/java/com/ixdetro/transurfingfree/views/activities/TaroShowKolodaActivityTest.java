/*
 * Checks the tarot spread screen and the card page it opens. openSpread starts
 * TaroShowKolodaActivity with the spread's place in the list and a title. dealt then reads back
 * the card numbers from the drawable resources behind the card slots. The tests cover three
 * things: each spread deals its count of distinct cards, a new deal gives a different result, and
 * card 1 can be dealt. A tapped card opens TaroCardActivity, whose texts are compared with that
 * card's row in the bundled database.
 */
package com.ixdetro.transurfingfree.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.transurfingfree.AppHost;
import com.ixdetro.transurfingfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** A spread dealt on its screen, and a dealt card's page. */
@RunWith(RobolectricTestRunner.class)
public class TaroShowKolodaActivityTest {

    /** Cards each spread deals, by the spread's place in the list (the "id" its page sends). */
    private static final int[] CARDS = {1, 4, 5, 7, 8, 12, 10};

    /**
     * Set afresh in setUp, so each test opens its screens on a new host after the reset.
     */
    private AppHost host;

    @Before
    public void setUp() {
        AppHost.reset();
        host = new AppHost();
    }

    /**
     * The two extras are the only inputs the spread screen gets here: "id" picks the spread and
     * "title" is shown in its bar.
     */
    private TaroShowKolodaActivity openSpread(int id, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaroShowKolodaActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        return host.open(TaroShowKolodaActivity.class, intent);
    }

    /** The card numbers shown, read from the taro_N pictures of the slots. */
    private static List<Integer> dealt(TaroShowKolodaActivity spread, int slots) {
        List<Integer> cards = new ArrayList<>();
        for (int i = 1; i <= slots; i++) {
            // Slot views are looked up by name, taro_card1 up to taro_card<slots>. An id missing
            // from the layout would yield no view.
            View slot = spread.findViewById(spread.getResources().getIdentifier("taro_card" + i, "id", spread.getPackageName()));
            // The shadow remembers the resource id the background was built from, which gives its
            // entry name. For example, a background from taro_17 yields card 17.
            String name = spread.getResources().getResourceEntryName(shadowOf(slot.getBackground()).getCreatedFromResId());
            assertTrue(name, name.matches("taro_\\d+"));
            cards.add(Integer.parseInt(name.substring("taro_".length())));
        }
        return cards;
    }

    @Test
    public void theMirrorDealsTwelveDistinctCardsAndDealsAgainOnRequest() throws Exception {
        TaroShowKolodaActivity spread = openSpread(5, "Зеркало");
        assertTrue(AppHost.texts(spread).contains("Зеркало"));
        List<Integer> first = dealt(spread, 12);
        // A set of twelve means no card was dealt twice in one spread.
        assertEquals(12, new HashSet<>(first).size());

        Thread.sleep(5);
        spread.findViewById(R.id.topbar_new).performClick();
        List<Integer> second = dealt(spread, 12);
        assertEquals(12, new HashSet<>(second).size());
        // The deals are compared as ordered lists. The same cards in a different order already
        // count as a new deal.
        assertNotEquals(first, second);
    }

    @Test
    public void everySpreadDealsItsCountOfDistinctCardsFromTheWholeDeck() throws Exception {
        // Spread id runs from 0 to 6. Each id is dealt with the count that CARDS gives at that
        // index, so for example id 3 must show 7 distinct cards.
        for (int id = 0; id < CARDS.length; id++) {
            List<Integer> cards = dealt(openSpread(id, ""), CARDS[id]);
            assertEquals(CARDS[id], new HashSet<>(cards).size());
            for (int card : cards) {
                // Every card number must fall within 1 to 78.
                assertTrue(card >= 1 && card <= 78);
            }
        }
        // The first card of the deck is dealt as well as any other.
        TaroShowKolodaActivity spread = openSpread(5, "");
        boolean firstCardSeen = false;
        // Deals again up to 150 times and stops at the first deal that contains card 1. The loop
        // ends early once it is seen.
        for (int deal = 0; deal < 150 && !firstCardSeen; deal++) {
            Thread.sleep(1);
            spread.findViewById(R.id.topbar_new).performClick();
            firstCardSeen = dealt(spread, 12).contains(1);
        }
        assertTrue("card 1 is dealt", firstCardSeen);
    }

    @Test
    public void aDealtCardShowsItsPictureTextsAndThePositionsLabel() {
        TaroShowKolodaActivity spread = openSpread(1, "Общение");
        // Index 1 is the card in the second slot, the same slot clicked on the next line.
        int card = dealt(spread, 4).get(1);
        spread.findViewById(R.id.taro_card2).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof TaroCardActivity, 5000));
        TaroCardActivity page = (TaroCardActivity) host.top();

        String[] row = new String[4];
        // Opens the database file the page itself uses, read-only, and closes it in the finally
        // block even if an assertion fails.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(page.getDatabasePath("taro.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Selects the four text columns for the dealt card's id. The column order fixes which row
        // index holds which text.
        try (Cursor c = db.rawQuery("SELECT title_one, title_two, declaration, explanation FROM taro_cards WHERE id = ?",
                new String[] {String.valueOf(card)})) {
            assertTrue(c.moveToFirst());
            for (int i = 0; i < 4; i++) {
                row[i] = c.getString(i);
            }
        } finally {
            db.close();
        }
        List<String> texts = AppHost.texts(page);
        assertEquals(row[0], ((TextView) page.findViewById(R.id.topbar_title)).getText().toString());
        assertEquals(row[1], ((TextView) page.findViewById(R.id.title2)).getText().toString());
        assertEquals(row[3], ((TextView) page.findViewById(R.id.textdesc)).getText().toString());
        // The declaration column holds HTML. It is compared as rendered plain text among all shown
        // texts, not through a view id.
        assertTrue(texts.contains(android.text.Html.fromHtml(row[2]).toString()));
        // The position label for the second slot is entry 1 of taro_align2.
        assertEquals(page.getResources().getStringArray(R.array.taro_align2)[1],
                ((TextView) page.findViewById(R.id.title1)).getText().toString());
        assertEquals("taro_" + card, page.getResources().getResourceEntryName(
                shadowOf(((ImageView) page.findViewById(R.id.pic_ad)).getDrawable()).getCreatedFromResId()));

        // The one-card spread has no position label.
        TaroShowKolodaActivity instant = openSpread(0, "");
        instant.findViewById(R.id.taro_card1).performClick();
        // The extra check against page makes the wait end only when the new card page is on top,
        // not the one opened earlier.
        assertTrue(host.runUntil(() -> host.top() instanceof TaroCardActivity && host.top() != page, 5000));
        assertFalse(host.top().findViewById(R.id.title1).isShown());
    }
}
