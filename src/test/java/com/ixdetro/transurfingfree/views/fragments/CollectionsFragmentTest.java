/*
 * Checks collections reached from the navigation drawer, and how a collection row's book covers
 * load. The first test opens the library through StoreHost and switches to collections through the
 * drawer menu. It waits for the server covers to replace the placeholders, then opens the first
 * collection's book list. The second test drives CollectionAdapter directly. It binds one holder
 * to a collection with books and then, before its covers arrive, to a collection without books. It
 * checks that the late covers do not land on the reused row.
 */
package com.ixdetro.transurfingfree.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.ixdetro.transurfingfree.AppHost;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.StoreHost;
import com.ixdetro.transurfingfree.model.data.Book;
import com.ixdetro.transurfingfree.model.data.Collection;
import com.ixdetro.transurfingfree.views.activities.ListBooksByOrderActivity;
import com.ixdetro.transurfingfree.views.activities.MainActivity;
import com.ixdetro.transurfingfree.views.adapters.CollectionAdapter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** Collections from the drawer: the list with covers, and a collection's books under its header. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp") // a tall screen: every list item is laid out
public class CollectionsFragmentTest {

    /**
     * Runs once before all tests of the class, ahead of the per-test reset.
     */
    @BeforeClass
    public static void startServer() {
        AppHost.server();
    }

    @Before
    public void setUp() {
        AppHost.reset();
    }

    @Test
    public void aCollectionFromTheDrawerOpensItsBooksUnderItsHeader() {
        AppHost host = new AppHost();
        MainActivity main = StoreHost.openLibrary(host);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_collection, 0);
        drawer.closeDrawer(GravityCompat.START, false); // the drawer's closing slide, done at once
        // The section title and two collection names must all be shown before the covers are
        // checked.
        assertTrue(host.runUntil(() -> AppHost.texts(main).containsAll(Arrays.asList("Подборки", "Start here", "Listen on the go")), 10000));

        // findViewById on the activity returns the first matching view in the hierarchy, so these
        // are the three covers of the first collection row.
        ImageView[] covers = {main.findViewById(R.id.imageFirstBook), main.findViewById(R.id.imageSecondBook),
                main.findViewById(R.id.imageThirdBook)};
        // Drawables are compared through their constant state. A cover still showing the
        // placeholder shares its state, and a loaded image does not.
        Drawable.ConstantState placeholder = main.getDrawable(R.drawable.book_placeholder).getConstantState();
        // Passes only when all three covers hold a drawable other than the placeholder, within 30
        // seconds.
        assertTrue("the covers come from the server", host.runUntil(() -> Arrays.stream(covers).allMatch(cover ->
                cover.getDrawable() != null && !placeholder.equals(cover.getDrawable().getConstantState())), 30000));

        // layoutParent is likewise taken from the first row, so the click opens the first
        // collection.
        main.findViewById(R.id.layoutParent).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof ListBooksByOrderActivity && AppHost.texts(host.top()).containsAll(
                Arrays.asList("Start here", "2024-03-01", "The Morning Road", "Small Steps Every Day", "A Field Guide to Calm")), 20000));
        // The list screen is started with order_type_tag 1. The fallback of 0 would show that the
        // extra was missing.
        assertEquals(1, ((ListBooksByOrderActivity) host.top()).getIntent().getIntExtra("order_type_tag", 0));
    }

    private static ImageView[] covers(RecyclerView.ViewHolder row) {
        return new ImageView[]{row.itemView.findViewById(R.id.imageFirstBook), row.itemView.findViewById(R.id.imageSecondBook),
                row.itemView.findViewById(R.id.imageThirdBook)};
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aRowReusedForACollectionWithoutBooksKeepsItsPlaceholders() {
        AppHost host = new AppHost();
        // A bare FragmentActivity is enough to host the adapter. No library screen or server list
        // is involved.
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Clears Glide's memory cache, so covers cannot come from an earlier test and must load
        // while the test watches.
        Glide.get(activity).clearMemory();
        ArrayList<Book> books = new ArrayList<>();
        for (int id : new int[]{3, 4, 8}) {
            books.add(new Book("uploads/covers/" + id + ".png"));
        }
        // Position 0 is a collection with the three books above, and position 1 is one built
        // without books.
        RecyclerView.Adapter adapter = new CollectionAdapter(activity, new ArrayList<>(Arrays.asList(
                new Collection(1, "Three", "", "", books, 0), new Collection(2, "None", "", ""))));
        FrameLayout parent = new FrameLayout(activity);
        // Two holders from the same adapter: shown keeps collection 0, and reused stands in for a
        // row that RecyclerView recycles.
        RecyclerView.ViewHolder shown = adapter.createViewHolder(parent, 0);
        RecyclerView.ViewHolder reused = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(shown, 0);
        // Binding reused to position 0 starts its cover loads. Binding it to position 1 straight
        // after leaves those loads pending for a row that now shows a collection without books.
        adapter.bindViewHolder(reused, 0);
        adapter.bindViewHolder(reused, 1); // before its covers have arrived

        Drawable.ConstantState placeholder = activity.getDrawable(R.drawable.book_placeholder).getConstantState();
        // The shown holder's covers arriving proves the loads for collection 0 have finished.
        assertTrue("the covers arrive", host.runUntil(() -> Arrays.stream(covers(shown)).allMatch(cover ->
                !placeholder.equals(cover.getDrawable().getConstantState())), 30000));
        // The condition is never true, so this only waits 500 ms for any late load to reach the
        // reused row.
        host.runUntil(() -> false, 500);
        for (ImageView cover : covers(reused)) {
            // Each cover of the reused row must still hold the placeholder state.
            assertEquals(placeholder, cover.getDrawable().getConstantState());
        }
    }
}
