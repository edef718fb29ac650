/*
 * Exercises ActivityReader on epub books that ServiceClient downloads from the local server before
 * each test. It covers drawer chapters, vertical paging between chapters, bookmarks, font zoom,
 * the restored position, the demo cut and a failing extraction. The helpers at the end act for the
 * host: open builds the activity through the shared controller, frames runs its frames, drag sends
 * touch events to the chapter pager, and measure finishes a chapter's load and calls the
 * JavaScript interface method the chapter asked for with a content height. Tests that reopen a
 * book destroy the first activity through the controller, so the second open shows only what the
 * first one saved.
 */
package com.ixdetro.transurfingfree.readerfolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdetro.transurfingfree.AppHost;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.handlers.ServiceClient;
import com.ixdetro.transurfingfree.model.persistent.DBManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.epub.EpubReader;

/**
 * The reader's jobs on books the local server serves: chapters from the drawer and paging,
 * bookmarks, the font size and the saved position. The WebView renders nothing here, so a test
 * does the page's part: it finishes the load and answers the script the chapter asks for with a
 * content height, as the page would.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityReaderTest {

    @BeforeClass
    public static void startServer() {
        AppHost.server();
    }

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Book 1 has to be downloaded before the reader can open it.
        assertTrue(ServiceClient.loadBookById(app, 1));
    }

    @Test
    public void chapterChosenInTheDrawerShowsAndPagingTurnsChapters() {
        ActivityReader reader = open(1, true);
        reader.findViewById(R.id.toolbar_list).performClick();
        frames(reader);
        // Book 1 has six chapters, which is the count the percent examples below rely on.
        assertTrue(AppHost.texts(reader).containsAll(Arrays.asList(
                "Before Dawn", "The First Step", "A Quiet Street", "The Bridge", "Noon", "Looking Back")));

        ListView chapters = (ListView) drawerPage(reader, 0);
        // Position 3 is the fourth chapter, "The Bridge".
        chapters.performItemClick(null, 3, 3);
        frames(reader);
        assertFalse(reader.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(3, reader.mainViewPager.getCurrentItem());
        assertTrue(loaded(chapter(reader, 3)).contains("<h2>The Bridge</h2>"));

        // The pager scrolls vertically: dragging up 200 px turns to the next chapter.
        drag(reader.mainViewPager, -200);
        assertEquals(4, reader.mainViewPager.getCurrentItem());
        assertTrue(loaded(chapter(reader, 4)).contains("<h2>Noon</h2>"));
    }

    @Test
    public void imagesInTheBooksImagesFolderLoadFromTheBookFolder() {
        ActivityReader reader = open(1, true);
        // Chapter 3's data is replaced with an image path into ../images/ before the chapter is
        // shown.
        reader.tocReferences.get(3).getResource().setData("<img src=\"../images/bridge.png\"/>".getBytes());
        reader.findViewById(R.id.toolbar_list).performClick();
        frames(reader);
        ((ListView) drawerPage(reader, 0)).performItemClick(null, 3, 3);
        frames(reader);
        // The chapter is loaded with the ../images/ prefix removed, leaving the bare file name.
        assertEquals("<img src=\"bridge.png\"/>", loaded(chapter(reader, 3)));
    }

    @Test
    public void theShownChapterTappedInTheDrawerIsNotTurnedBackToOnALaterClose() {
        // Chapter 0 is tapped while it is already shown, and the test then pages on to chapter 1;
        // closing the drawer later with back must not return to chapter 0.
        ActivityReader reader = open(1, true);
        reader.findViewById(R.id.toolbar_list).performClick();
        frames(reader);
        ((ListView) drawerPage(reader, 0)).performItemClick(null, 0, 0);
        frames(reader);
        drag(reader.mainViewPager, -200);
        assertEquals(1, reader.mainViewPager.getCurrentItem());

        reader.findViewById(R.id.toolbar_list).performClick();
        frames(reader);
        reader.onBackPressed();
        frames(reader);
        assertFalse(reader.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(1, reader.mainViewPager.getCurrentItem());
    }

    @Test
    public void thePagesAnswerOnTheBridgesThreadIsAppliedOnTheMainThread() throws Exception {
        ActivityReader reader = open(1, true);
        FragmentChapter second = chapter(reader, 1);
        WebView page = second.getWebView();
        shadowOf(page).getWebViewClient().onPageFinished(page, "");
        Object android = shadowOf(page).getJavascriptInterface("Android");
        Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                android.getClass().getMethod("getHeightOnly", float.class).invoke(android, 3000f);
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        bridge.start();
        bridge.join();
        assertNull(thrown[0]);
        // Until the main looper runs, the height stays 0 and the page's parent stays transparent;
        // the answer has to be posted to the main thread.
        assertEquals("nothing is touched from the bridge's thread", 0, second.getContentHeight());
        assertEquals(0f, ((View) page.getParent()).getAlpha(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3000, second.getContentHeight());
        assertEquals(1f, ((View) page.getParent()).getAlpha(), 0);
    }

    @Test
    public void bookmarkAddedShowsInTheDrawerJumpsBackAndIsRemovedByItsIcon() throws Exception {
        ActivityReader reader = open(1, true);
        // The chapter has to be measured before the percent of a scroll position can be computed.
        measure(chapter(reader, 0), 3000);
        chapter(reader, 0).getWebView().scrollTo(0, 1000);
        // Tapping the empty icon adds a bookmark and swaps in the red icon.
        reader.findViewById(R.id.toolbar_bookmark_empty).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reader.findViewById(R.id.toolbar_bookmark_red).isShown());

        reader.findViewById(R.id.toolbar_list).performClick();
        frames(reader);
        // The second drawer tab, which is drawer page 1.
        click(reader, "Закладки");
        String date = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(new Date());
        RecyclerView list = (RecyclerView) drawerPage(reader, 1);
        assertEquals(1, list.getChildCount());
        List<String> row = texts(list.getChildAt(0));
        assertEquals("Before Dawn", row.get(0));
        // 1000 of 3000 is a third of chapter 0, which is a sixth of the book: 5.56%, stored as 5.5
        // and shown here as "5%".
        assertEquals("5%", row.get(1));
        assertTrue(row.get(2).startsWith(date));

        click(reader, "Содержание");
        ((ListView) drawerPage(reader, 0)).performItemClick(null, 4, 4);
        frames(reader);
        assertEquals(4, reader.mainViewPager.getCurrentItem());
        measure(chapter(reader, 4), 3000);
        // Chapter 4 has no bookmark, so the empty icon is shown.
        assertFalse(reader.findViewById(R.id.toolbar_bookmark_red).isShown());

        reader.findViewById(R.id.toolbar_list).performClick();
        frames(reader);
        click(reader, "Закладки");
        // Tapping the row jumps to chapter 0; the 1000 px offset is applied once the chapter is
        // measured.
        list.getChildAt(0).performClick();
        frames(reader);
        assertEquals(0, reader.mainViewPager.getCurrentItem());
        measure(chapter(reader, 0), 3000);
        assertEquals(1000, chapter(reader, 0).getWebView().getScrollY());
        assertTrue(reader.findViewById(R.id.toolbar_bookmark_red).isShown());

        // The red icon removes the bookmark from the list and from the database.
        reader.findViewById(R.id.toolbar_bookmark_red).performClick();
        frames(reader);
        assertEquals(0, list.getChildCount());
        assertTrue(reader.findViewById(R.id.toolbar_bookmark_empty).isShown());
        assertEquals(0, bookmarks(1).size());
    }

    @Test
    public void bookmarksComeBackWithTheirChaptersAndASwipeRemovesOne() throws Exception {
        ActivityReader reader = open(1, true);
        measure(chapter(reader, 0), 3000);
        chapter(reader, 0).getWebView().scrollTo(0, 1000);
        reader.findViewById(R.id.toolbar_bookmark_empty).performClick();
        drag(reader.mainViewPager, -200);
        measure(chapter(reader, 1), 2000);
        chapter(reader, 1).getWebView().scrollTo(0, 500);
        reader.findViewById(R.id.toolbar_bookmark_empty).performClick();
        // Destroyed so that the next open reads the two bookmarks back from the database.
        controller.pause().stop().destroy();

        reader = open(1, true);
        reader.findViewById(R.id.toolbar_list).performClick();
        frames(reader);
        click(reader, "Закладки");
        RecyclerView list = (RecyclerView) drawerPage(reader, 1);
        assertEquals(2, list.getChildCount());
        assertEquals("Before Dawn", texts(list.getChildAt(0)).get(0));
        assertEquals("5%", texts(list.getChildAt(0)).get(1));
        assertEquals("The First Step", texts(list.getChildAt(1)).get(0));
        // 500 of 2000 puts the place a quarter into chapter 1: (1 + 0.25) / 6 = 20.8%, rounded to
        // 21.
        assertEquals("21%", texts(list.getChildAt(1)).get(1));

        // The ItemTouchHelper is attached to the list as its first item decoration.
        assertEquals(reader.itemTouchHelper, list.getItemDecorationAt(0));
        // A left swipe on the first row is simulated through the callback, since dragging a row is
        // not simulated here.
        reader.simpleCallback.onSwiped(list.getChildViewHolder(list.getChildAt(0)), ItemTouchHelper.LEFT);
        frames(reader);
        assertEquals(1, list.getChildCount());
        assertEquals("The First Step", texts(list.getChildAt(0)).get(0));
        assertEquals(1, bookmarks(1).size());
        assertEquals(1, bookmarks(1).get(0).getChapter_number());
    }

    @Test
    public void aBookmarkJumpInTheShownChapterDoesNotCarryToTheNextChapter() throws Exception {
        ActivityReader reader = open(1, true);
        measure(chapter(reader, 0), 3000);
        measure(chapter(reader, 1), 3000);
        chapter(reader, 0).getWebView().scrollTo(0, 1000);
        reader.findViewById(R.id.toolbar_bookmark_empty).performClick();
        // The page moves away after bookmarking, so the jump back to 1000 shows in the assert
        // below.
        chapter(reader, 0).getWebView().scrollTo(0, 2000);

        reader.findViewById(R.id.toolbar_list).performClick();
        frames(reader);
        click(reader, "Закладки");
        ((RecyclerView) drawerPage(reader, 1)).getChildAt(0).performClick();
        frames(reader);
        assertEquals(1000, chapter(reader, 0).getWebView().getScrollY());

        drag(reader.mainViewPager, -200);
        assertEquals(1, reader.mainViewPager.getCurrentItem());
        // The next chapter opens at its top; the jump's offset applies only to the chapter it was
        // made in.
        assertEquals(0, chapter(reader, 1).getWebView().getScrollY());
    }

    @Test
    public void theFontSliderZoomsEveryChapterAndIsKeptForTheNextOpen() throws Exception {
        ActivityReader reader = open(1, true);
        reader.findViewById(R.id.fontImage).performClick();
        frames(reader);
        assertTrue(reader.listPopupWindow.isShowing());
        ListView popup = reader.listPopupWindow.getListView();
        android.widget.SeekBar slider = popup.getChildAt(0).findViewById(R.id.seekBar);
        // Zoom is 70 + 15 × progress: progress 2 is 100, 4 is 130 and 0 is 70, and every chapter
        // gets the same zoom.
        assertEquals(2, slider.getProgress());
        assertEquals(100, chapter(reader, 0).getWebView().getSettings().getTextZoom());

        slider.setProgress(4);
        assertEquals(130, chapter(reader, 0).getWebView().getSettings().getTextZoom());
        assertEquals(130, chapter(reader, 1).getWebView().getSettings().getTextZoom());
        slider.setProgress(0);
        assertEquals(70, chapter(reader, 0).getWebView().getSettings().getTextZoom());
        assertEquals(70, chapter(reader, 1).getWebView().getSettings().getTextZoom());
        controller.pause().stop().destroy();

        reader = open(1, true);
        assertEquals(70, chapter(reader, 0).getWebView().getSettings().getTextZoom());
    }

    @Test
    public void reopeningTheBookReturnsToTheSameChapterAndPlace() throws Exception {
        ActivityReader reader = open(1, true);
        reader.findViewById(R.id.toolbar_list).performClick();
        frames(reader);
        ((ListView) drawerPage(reader, 0)).performItemClick(null, 2, 2);
        frames(reader);
        // A scroll of 1000 in a 4000 px chapter is a quarter of it.
        measure(chapter(reader, 2), 4000);
        chapter(reader, 2).getWebView().scrollTo(0, 1000);
        controller.pause().stop().destroy();

        reader = open(1, true);
        assertEquals(2, reader.mainViewPager.getCurrentItem());
        // The place is kept as a share of the chapter, so it holds when the chapter's height
        // changes (another font size); the chapter before it opens at its end.
        measure(chapter(reader, 2), 2000);
        assertEquals(500, chapter(reader, 2).getWebView().getScrollY());
        measure(chapter(reader, 1), 3000);
        // The previous chapter opens at its end, so its scroll equals its measured height.
        assertEquals(3000, chapter(reader, 1).getWebView().getScrollY());
    }

    @Test
    public void percentIsRoundedToHalvesAndTheBookmarkIconMarksItsHalf() throws Exception {
        ActivityReader reader = open(1, true);
        measure(chapter(reader, 0), 3000);
        WebView page = chapter(reader, 0).getWebView();
        page.scrollTo(0, 1000);
        reader.findViewById(R.id.toolbar_bookmark_empty).performClick();
        // 1000 / 3000 / 6 × 100 = 5.56, rounded to the nearest half: 5.5.
        assertEquals(5.5, bookmarks(1).get(0).getBookPercent(), 0);

        // 1020 gives 5.67, which rounds to 5.5 and matches; 1040 gives 5.78, which rounds to 6.0;
        // 960 gives 5.33, which rounds to 5.5 and matches; 940 gives 5.22, which rounds to 5.0.
        int[] scrolls = {1020, 1040, 960, 940};
        boolean[] marked = {true, false, true, false};
        for (int i = 0; i < scrolls.length; i++) {
            page.scrollTo(0, scrolls[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("at " + scrolls[i], marked[i], reader.findViewById(R.id.toolbar_bookmark_red).isShown());
            assertEquals("at " + scrolls[i], !marked[i], reader.findViewById(R.id.toolbar_bookmark_empty).isShown());
        }
    }

    @Test
    public void theDemoKeepsAFifthOfTheChaptersCutsTheLastAndCountsTheWholeBook() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ServiceClient.loadBookById(app, 6));
        String second;
        // Chapter 1 is read straight from the downloaded epub, to compare with the reader's cut.
        try (FileInputStream in = new FileInputStream(new File(app.getFilesDir(), "epubBooks/6.epub"))) {
            Book book = new EpubReader().readEpub(in);
            second = new String(book.getTableOfContents().getTocReferences().get(1).getResource().getData());
        }

        // 7 chapters: 7 / 5 = 1.4, so chapter 0 stays whole and chapter 1 keeps its first 0.4.
        ActivityReader reader = open(6, false);
        assertEquals(2, reader.mainViewPagerAdapter.getCount());
        assertEquals(2, reader.getTitlesChapters().length);
        assertTrue(loaded(chapter(reader, 0)).contains("</body>"));
        String cut = reader.getHtmlTextForChapter(1);
        // 7 / 5.0 − 1 = 0.4 of the chapter's characters is kept: a 1000-character chapter keeps
        // 400, followed by "...".
        assertEquals(second.substring(0, (int) (second.length() * (7 / 5.0 - 1))) + "...", cut);

        measure(chapter(reader, 0), 3000);
        chapter(reader, 0).getWebView().scrollTo(0, 1500);
        // Half of chapter 0 in the whole 7-chapter book is 50 / 7 = 7.14, rounded to the nearest
        // half: 7.0.
        assertEquals(7.0, reader.bookPercent, 0);
    }

    @Test
    @Config(shadows = FailingExtraction.class, instrumentedPackages = "com.ixdetro.transurfingfree.readerfolder")
    public void aFailedExtractionLeavesTheDatabaseFree() throws Exception {
        try {
            open(1, true);
        } catch (IllegalStateException expected) {
            // the book does not open
        }
        // If open blocks, the thread is still alive after the 3 s join and the assert fails; as a
        // daemon it does not keep the JVM running.
        Thread other = new Thread(() -> {
            DBManager.getInstance(RuntimeEnvironment.getApplication()).open();
        });
        other.setDaemon(true);
        other.start();
        other.join(3000);
        assertFalse("the database can be opened again", other.isAlive());
    }

    /** The first open's extraction fails, as on a full or unreadable storage. */
    @Implements(ReaderAppUtil.class)
    public static class FailingExtraction {
        @Implementation
        public static void extractBookIfNeeded(Book book, int bookId) {
            throw new IllegalStateException("storage");
        }
    }

    // --- the host's part -------------------------------------------------------------------

    static ActivityController<ActivityReader> controller;

    static ActivityReader open(int bookId, boolean isFull) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityReader.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("isFull", isFull);
        // setup takes the activity through create, start and resume so that its views exist.
        controller = Robolectric.buildActivity(ActivityReader.class, intent).setup();
        ActivityReader reader = controller.get();
        frames(reader);
        return reader;
    }

    static FragmentChapter chapter(ActivityReader reader, int position) {
        // Fragments are indexed by pager position.
        return (FragmentChapter) reader.mainViewPagerAdapter.getAllFragments()[position];
    }

    static String loaded(FragmentChapter chapter) {
        // The HTML passed to the last loadDataWithBaseURL call.
        return shadowOf(chapter.getWebView()).getLastLoadDataWithBaseURL().data;
    }

    /**
     * The page finishes loading and runs the script the chapter asked for, with its height; the
     * chapter's answer then runs on the main thread.
     */
    static void measure(FragmentChapter chapter, float cssHeight) throws Exception {
        WebView webView = chapter.getWebView();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "");
        // After the load the chapter calls a "javascript:Android.<method>(...)" URL; the name
        // between the prefix and '(' is invoked by reflection with the height.
        String script = shadowOf(webView).getLastLoadedUrl();
        String method = script.substring("javascript:Android.".length(), script.indexOf('('));
        Object android = shadowOf(webView).getJavascriptInterface("Android");
        android.getClass().getMethod(method, float.class).invoke(android, cssHeight);
        // The chapter posts its answer to the main thread, so the looper has to run before the
        // height is used.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens and closes its own connection, so the reader's database use is left untouched.
     */
    static ArrayList<DataBookMark> bookmarks(int bookId) {
        DBManager db = DBManager.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        try {
            return db.getAllBookMarks(bookId);
        } finally {
            db.close();
        }
    }

    /**
     * Collects TextView texts depth-first, in child order.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** A tap on the shown text, then the frames that follow. */
    static void click(ActivityReader reader, String text) {
        View view = find(reader.getWindow().getDecorView(), text);
        assertTrue("shown: " + text, view != null);
        view.performClick();
        frames(reader);
    }

    private static View find(View view, String text) {
        // Only shown views match, so a hidden tab or page with the same text is skipped.
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The drawer's page: 0 the table of contents, 1 the bookmarks. */
    static View drawerPage(ActivityReader reader, int page) {
        NavigationDrawerFragment.DrawerPagerAdapter adapter = (NavigationDrawerFragment.DrawerPagerAdapter)
                reader.mNavigationDrawerFragment.getViewpager().getAdapter();
        // The view of the fragment that the drawer's adapter returns for that page.
        return adapter.getItem(page).getView();
    }

    static void frames(ActivityReader reader) {
        AppHost.runFrames(reader);
    }

    /** A finger drags down the chapter pager by dy pixels (negative: up, to the next chapter). */
    static void drag(ViewPagerChapter pager, int dy) {
        // Ten moves 10 ms apart, each adding a tenth of dy, then an up at 110 ms; the pager's
        // context is the reader activity.
        long t = SystemClock.uptimeMillis();
        float x = pager.getWidth() / 2f;
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
        frames((ActivityReader) pager.getContext());
    }
}
