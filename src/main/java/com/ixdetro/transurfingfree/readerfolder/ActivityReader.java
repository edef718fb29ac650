/*
 * Shows an EPUB book with one chapter per page in a ViewPager, with a side drawer for the chapter
 * list and bookmarks, and keeps reading position and bookmarks in DBManager. Startup runs
 * onCreate, which wires views and listeners, then the permission check, which calls loadBook.
 * loadBook parses the book, cuts it down when isFull is false, restores the saved chapter and
 * installs the pager adapter. Chapter jumps from the drawer or from a bookmark go through
 * drawerTitleClicker, which records the target and closes the drawer; onDrawerClosed then switches
 * chapter or scrolls. Each page change recomputes the percent through the whole book, which picks
 * the bookmark icon and is the key that bookmarks are saved and matched under.
 */
package com.ixdetro.transurfingfree.readerfolder;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcel;
import android.preference.Preference;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.model.persistent.DBManager;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.readerfolder.Interfaces.BookMarkClick;
import com.ixdetro.transurfingfree.readerfolder.Interfaces.DisableMenuClick;
import com.ixdetro.transurfingfree.readerfolder.Interfaces.InterfaceChangeBookMarkIcon;
import com.ixdetro.transurfingfree.readerfolder.Interfaces.InterfaceChangeChapterViaDrawerChapters;
import com.ixdetro.transurfingfree.readerfolder.Interfaces.InterfaceCheckCurrentFragmentIsPrimary;
import com.ixdetro.transurfingfree.readerfolder.Interfaces.InterfaceDrawerChapterClick;
import com.ixdetro.transurfingfree.readerfolder.Interfaces.InterfaceFragmentBookmarksReady;
import com.ixdetro.transurfingfree.readerfolder.Interfaces.InterfaceGetBookMarks;
import com.ixdetro.transurfingfree.readerfolder.Interfaces.InterfaceGetMainViewPager;
import com.ixdetro.transurfingfree.readerfolder.Interfaces.InterfaceGetTocReference;
import com.ixdetro.transurfingfree.readerfolder.Interfaces.IsMenuClick;
import com.ixdetro.transurfingfree.utils.ViewUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.epub.EpubReader;

/**
 * Serves as the callback hub for its fragments and drawer: through the implemented interfaces,
 * chapter pages, the navigation drawer and the bookmark list read shared state (bookmarks, titles,
 * chapter text, the pager) or report clicks back here.
 */
public class ActivityReader extends AppCompatActivity implements View.OnClickListener, InterfaceDrawerChapterClick, InterfaceGetBookMarks,
        InterfaceFragmentBookmarksReady, InterfaceChangeBookMarkIcon, InterfaceGetMainViewPager, InterfaceGetTocReference, InterfaceChangeChapterViaDrawerChapters, InterfaceCheckCurrentFragmentIsPrimary, IsMenuClick, DisableMenuClick, BookMarkClick, GetTitleForNavBarChapters {

    /**
     * Font popup anchored to fontImage; built in onCreate and shown by showPopup.
     */
    ListPopupWindow listPopupWindow;

    NavigationDrawerFragment mNavigationDrawerFragment;
    DrawerLayout drawerLayout;
    ViewPagerAdapterChapter mainViewPagerAdapter;
    ViewPagerChapter mainViewPager;
    TextView drawerTitle;
    ImageView iconBookmarkEmpty, iconBookmarkRed, iconDrawer, fontImage;
    /**
     * Set to 1 by changeChapter and back to 0 by disableMenuClick; other code reads it through
     * isMenuClick.
     */
    int menuClick = 0;
    Button buyButton;
    /**
     * True from a drawer pick in drawerTitleClicker until changeChapter or onDrawerClosed consumes
     * it, so a drawer closed by back or by swipe does not switch chapters.
     */
    boolean drawerClodesByUser = false;
    public boolean isHasFocus;
    /**
     * Set once in onCreate when the activity starts in landscape; it gates reapplying immersive
     * mode on focus changes and popup dismissal.
     */
    boolean allowHideNavBar = false;
    ProgressBar progressBar;
    PreferencesManager preferencesManager;
    /**
     * Fraction of a chapter's content height to scroll to after a bookmark jump, from 0 to 1; -1
     * means no jump is pending.
     */
    float bookMarkScroll = -1;
    /**
     * Divisor for the demo cut: chapter count divided by it gives how much of the book is kept.
     */
    double demo_percent = 5.0;
    int bookId;
    boolean isFull;
    /**
     * Chapter count of the full book, taken before the demo cut, so percentages always refer to
     * the whole book.
     */
    int real_count;
    List<nl.siegmann.epublib.domain.TOCReference> tocReferences;
    String[] titles;
    ArrayList<DataBookMark> dataBookMarks = new ArrayList<>();
    int currentFragmentIndex = -1;
    int lastFragmentIndex = -1;
    /**
     * Chapter index picked in the drawer; read by onDrawerClosed and changeChapter. Starts at 0.
     */
    int selectedmenuItem;

    DBManager dbManager;

    boolean bookmarkFlag;

    /**
     * Last percent passed to changeBookMarkIcon; the toolbar uses it as the key when adding or
     * removing a bookmark, compared with exact ==.
     */
    double bookPercent;

    @Override
    public void onWindowFocusChanged(boolean b) {
        super.onWindowFocusChanged(b);
        // Focus may return after dialogs or popups have brought the system bars back, so immersive
        // flags are reapplied through the null path of changeOrientation.
        this.isHasFocus = b;
        changeOrientation(null);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            allowHideNavBar = true;

        setContentView(R.layout.reader_activity);
        // Must run before the popup is built, since the popup adapter takes mainViewPager and
        // preferencesManager, which initViews assigns.
        initViews();

        listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setAdapter(new CustomSpinnerAdapterNew(this, mainViewPager, preferencesManager));
        listPopupWindow.setWidth(ReaderAppUtil.dpToPx(290));
        listPopupWindow.setHeight(ReaderAppUtil.dpToPx(52));
        listPopupWindow.setAnchorView(fontImage);
        // Dismissing the font popup reapplies the landscape flags through the same null path used
        // for focus changes.
        listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeOrientation(null);
            }
        });

        fontImage.setOnClickListener(this);

        mainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // A slot in getAllFragments is null while the fragment for that position has not
                // been created; then nothing is computed or stored.
                if (mainViewPagerAdapter.getAllFragments()[position] != null) {

                    if (mainViewPagerAdapter.getAllFragments()[position].isResumed() && ((FragmentChapter) mainViewPagerAdapter.getAllFragments()[position]).getContentHeight() > 0) {
                        double currentScroll = ((FragmentChapter) mainViewPagerAdapter.getItem(position)).getWebView().getScrollY();
                        double contentHeight = ((FragmentChapter) mainViewPagerAdapter.getItem(position)).getContentHeight();
                        if (currentScroll == contentHeight)
                            currentScroll = currentScroll - ((FragmentChapter) mainViewPagerAdapter.getItem(position)).getWebView().getHeight();
                        // Example: chapter 2 scrolled 500 of 2000 px gives 0.25, so 2.25 of 12
                        // chapters is 18.75 percent before rounding by roundToHalf. If the scroll
                        // equals the content height, say 2000 with an 800 px view, 1200 is used
                        // instead, giving 0.6.
                        double currentVal = currentScroll / contentHeight;
                        double eachChapter = (Double.valueOf(String.valueOf(real_count)));
                        double fullPercent = Double.valueOf(String.valueOf(position)) + currentVal;
                        double lastCalc = (fullPercent / eachChapter) * 100;
                        changeBookMarkIcon(ReaderAppUtil.roundToHalf(lastCalc));

                        // A pending bookmark jump is applied right away when the page is resumed
                        // and measured.
                        if (bookMarkScroll != -1) {
                            ((FragmentChapter) mainViewPagerAdapter.getItem(position)).scrollWebView((int) (bookMarkScroll * ((FragmentChapter) mainViewPagerAdapter.getItem(position)).getContentHeight()));
                        }

                    } else {
                        if (mainViewPagerAdapter.getAllFragments()[position] != null) {
                            Fragment fragmentToUpdate = mainViewPagerAdapter.getItem(position);
                            Bundle arguments = fragmentToUpdate.getArguments();
                            // A fragment that is not resumed or not yet measured cannot be scrolled
                            // yet, so the target fraction travels in its arguments under
                            // "scroll_to". It can be -1 when no bookmark jump is pending.
                            arguments.putFloat("scroll_to", bookMarkScroll);
                        }
                    }

                }
                // Cleared after every page selection, whether the jump was applied directly or
                // left in the fragment's arguments.
                bookMarkScroll = -1;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {


            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // If the chosen chapter is already showing, only a pending bookmark scroll is
                // applied and the click is spent. Otherwise the pager switches chapters once the
                // drawer has finished closing.
                if (selectedmenuItem == mainViewPager.getCurrentItem()) {
                    drawerClodesByUser = false;
                    if (bookMarkScroll != -1) {
                        ((FragmentChapter) mainViewPagerAdapter.getItem(selectedmenuItem)).scrollWebView((int) (bookMarkScroll * ((FragmentChapter) mainViewPagerAdapter.getItem(selectedmenuItem)).getContentHeight()));
                        bookMarkScroll = -1;
                    }
                } else {
                    changeChapter();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // Last step of onCreate: loads the book now, or after the permission dialog through
        // onRequestPermissionsResult.
        askForPermissionMarshmallow();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeOrientation(newConfig);
    }

    public void showPopup() {
        listPopupWindow.show();
    }


    /**
     * A null config means the call came from a focus change or popup dismissal; then immersive
     * mode is reapplied only in landscape-started activities that have focus. A real config picks
     * landscape or portrait flags from its orientation.
     */
    public void changeOrientation(Configuration newConfig) {

        if (newConfig == null) {
            if (isHasFocus && allowHideNavBar) {
                rotateLandscape();
            }
        } else {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rotateLandscape();
            } else
                rotatePortrait();
        }


    }


    public void rotateLandscape() {
        // From KitKat, IMMERSIVE_STICKY lets a swipe show the bars briefly without clearing the
        // hide flags; older versions get the plain hide flags.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    public void rotatePortrait() {
        // Only layout flags are set, so the hide flags are cleared and the bars come back while
        // content keeps its full-screen layout.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    public int isMenuClick() {
        return menuClick;
    }

    /**
     * Needs initViews to have set bookId, isFull and the views. Parses the book, trims it in demo
     * mode, fills titles and bookmarks, then creates the adapter and the drawer.
     */
    public void loadBook() {


        try {
            InputStream epubInputStream;
            // This bookId is read from the bundled asset; every other id is read from the
            // epubBooks folder under the app files directory.
            if (77112029 == bookId)
                epubInputStream = getAssets().open("101.epub");
            else {
                String path = getFilesDir().getAbsolutePath() + "/epubBooks/" + bookId + ".epub";
                epubInputStream = new FileInputStream(path);
            }
            Book book;
            // The stream is closed in the finally block whether parsing succeeds or throws.
            try {
                book = (new EpubReader()).readEpub(epubInputStream);
            } finally {
                epubInputStream.close();
            }
            book.getCoverImage();
            tocReferences = book.getTableOfContents().getTocReferences();
            // Counted before trimming; an empty table of contents returns early, leaving no
            // adapter and no drawer setup.
            real_count = tocReferences.size();
            if (real_count == 0) return;
            if (!isFull) {
                // Example: 12 chapters / 5.0 = 2.4, so chapter index 2 is cut to 40% of its
                // characters plus "..." and the 9 chapters after it are removed, leaving 3. With 3
                // chapters, 0.6 keeps 60% of chapter 0 only.
                double currentChapter = tocReferences.size() / demo_percent;
                int intActualSize = (int) currentChapter;
                currentChapter = currentChapter - intActualSize;
                try {
                    String html = new String(tocReferences.get(intActualSize).getResource().getData());
                    int htmlSize = html.length();
                    double extractDouble = htmlSize * currentChapter;
                    int extractedInt = (int) extractDouble;
                    String finalString = html.substring(0, extractedInt) + "...";
                    tocReferences.get(intActualSize).getResource().setData(finalString.getBytes());
                } catch (StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                // Removing at intActualSize + 1 each time works because the list shifts left after
                // each removal.
                int toRemove = tocReferences.size() - intActualSize - 1;
                for (int i = 0; i < toRemove; i++)
                    tocReferences.remove(intActualSize + 1);
                // Demo mode shows the buy button and hides the bookmark and chapter-list icons.
                buyButton.setVisibility(View.VISIBLE);
                iconBookmarkRed.setVisibility(View.GONE);
                iconBookmarkEmpty.setVisibility(View.GONE);
                iconDrawer.setVisibility(View.GONE);
            }
            // User swipes cannot open the drawer; openDrawer from the toolbar list icon still can.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            titles = new String[tocReferences.size()];
            for (int i = 0; i < tocReferences.size(); i++)
                titles[i] = tocReferences.get(i).getTitle();

            // Every exit from here on closes the database: the normal path after bookmarks load,
            // and the catch below before rethrowing.
            dbManager.open();

            // no saved position yet: extract the book and start at the first chapter
            if (dbManager.getWebViewPosition(bookId) == -1) {

                try {
                    // A RuntimeException during extraction closes the database before it
                    // propagates.
                    ReaderAppUtil.extractBookIfNeeded(book, bookId);
                } catch (RuntimeException e) {
                    dbManager.close();
                    throw e;
                }
                // First open of this book starts at chapter 0 with scroll fraction 0.
                dbManager.setBookChapter(bookId, 0, 0);
            }

            dataBookMarks = dbManager.getAllBookMarks(bookId);
            // Demo mode shows no bookmarks; clearing first makes the naming loop do nothing.
            if (!isFull) dataBookMarks.clear();
            for (DataBookMark dataBookMark : dataBookMarks) {
                // Each bookmark's chapter number indexes tocReferences, so its name is that
                // chapter's title.
                dataBookMark.setName(tocReferences.get(dataBookMark.getChapter_number()).getTitle());
            }
            dbManager.close();


            // The adapter gets the trimmed count as its page count and real_count as well.
            mainViewPagerAdapter = new ViewPagerAdapterChapter(getSupportFragmentManager(), tocReferences.size(), dbManager, progressBar, real_count, bookId);
            // Restored before setAdapter so the ViewPager holds the saved index and moves to it
            // when the adapter is attached.
            restoreMainViewPagerPosition();

            mainViewPager.setAdapter(mainViewPagerAdapter);

            mNavigationDrawerFragment = (NavigationDrawerFragment)
                    getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
            // Set up only after titles and bookmarks are filled, since the drawer reads them back
            // through this activity.
            mNavigationDrawerFragment.setUp();

        } catch (IOException e) {
            // An unreadable book only shows a toast; the pager keeps no adapter.
            ViewUtil.showToast(this, R.string.text_75);
        }
    }

    public void restoreMainViewPagerPosition(){
        // Builds a Parcel in the field order ViewPager.SavedState reads: an empty super state, the
        // current item index, then a null adapter state. Reading resets to position 0 before the
        // state is created from it.
        Parcel parcel= Parcel.obtain();
        parcel.writeParcelable( Preference.BaseSavedState.EMPTY_STATE,0);
        dbManager.open();
        parcel.writeInt(dbManager.getLastChapter(bookId));
        dbManager.close();
        parcel.writeParcelable(null,0);
        parcel.setDataPosition(0);
        ViewPager.SavedState savedState=ViewPager.SavedState.CREATOR.createFromParcel(parcel);
        mainViewPager.onRestoreInstanceState(savedState);
    }

    @Override
    public void onBackPressed() {

        // Back closes an open drawer first and only finishes the activity when it is closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else
            finish();
    }



    @Override
    public void onReady() {
        // Called when the bookmarks list is ready, so swipe-to-delete is attached only once its
        // RecyclerView exists.
        itemTouchHelper.attachToRecyclerView(mNavigationDrawerFragment.getViewpager().getFragmentNavBarBookmarks().getRecyclerView());
    }

    @Override
    public void onPause() {
        // Each check guards the next: no adapter, no pages, no fragment or no WebView means
        // nothing is saved.
        if (mainViewPagerAdapter != null)
            if (mainViewPagerAdapter.getCount() > 0)
                if (mainViewPagerAdapter.getItem(mainViewPager.getCurrentItem()) != null)
                    if (((FragmentChapter) mainViewPagerAdapter.getItem(mainViewPager.getCurrentItem())).getWebView() != null) {
                        dbManager.open();
                        double scroll = ((FragmentChapter) mainViewPagerAdapter.getItem(mainViewPager.getCurrentItem())).getWebView().getScrollY();
                        double height = ((FragmentChapter) mainViewPagerAdapter.getItem(mainViewPager.getCurrentItem())).getContentHeight();
                        // Example: scrollY 600 in content 2400 saves chapter index with fraction
                        // 0.25.
                        float valueToSet = (float) (scroll / height);
                        dbManager.setBookChapter(bookId, mainViewPager.getCurrentItem(), valueToSet);
                        dbManager.close();
                    }
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any result for request 113 loads the book, granted or not.
        if (requestCode == 113)
            loadBook();
    }

    public ProgressBar getProgressbar() {
        return progressBar;
    }

    /**
     * Swiping left or right deletes a bookmark; drag-to-move is turned off by returning false.
     */
    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            dbManager.open();
            // The database row is matched by chapter number and creation time.
            dbManager.removeBookmark(bookId, dataBookMarks.get(viewHolder.getAdapterPosition()).getChapter_number(), dataBookMarks.get(viewHolder.getAdapterPosition()).getTime());
            dbManager.close();
            // If the deleted bookmark matches the percent on screen, the toolbar icon goes back to
            // the empty one.
            if (dataBookMarks.get(viewHolder.getAdapterPosition()).getBookPercent() == bookPercent) {
                showHideRedBookMark(iconBookmarkRed, false);
            }
            // The list item is removed through the bookmarks fragment at the swiped position.
            mNavigationDrawerFragment.getViewpager().getFragmentNavBarBookmarks().removeElement(viewHolder.getAdapterPosition());
        }
    };

    /**
     * Declared after simpleCallback because field initializers run in textual order, so the
     * callback is already set here.
     */
    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);


    /**
     * Runtime permissions exist only from Marshmallow; older versions load at once.
     */
    public void askForPermissionMarshmallow() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 113);
            } else {
                loadBook();
            }
        } else {
            loadBook();

        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toobar_close:
                finish();
                break;
            case R.id.toolbar_bookmark_empty:
                // The icon turns red at once, before the bookmark is written.
                showHideRedBookMark(iconBookmarkEmpty, true);
                dbManager.open();
                if (mainViewPagerAdapter != null)
                    if (mainViewPagerAdapter.getCount() > 0) {
                        int CurrentPosition = mainViewPager.getCurrentItem();
                        if (mainViewPagerAdapter.getItem(CurrentPosition) != null) {
                            if (((FragmentChapter) mainViewPagerAdapter.getItem(CurrentPosition)).getWebView() != null) {
                                double scroll = ((FragmentChapter) mainViewPagerAdapter.getItem(CurrentPosition)).getWebView().getScrollY();
                                double height = ((FragmentChapter) mainViewPagerAdapter.getItem(CurrentPosition)).getContentHeight();
                                float valueToSet = (float) (scroll / height);
                                // The database gets the raw bookPercent; the in-memory bookmark
                                // gets it rounded by roundToHalf.
                                dbManager.setBookmarkBookChapter(bookId, CurrentPosition, bookPercent, valueToSet);
                                DataBookMark dataBookMark = new DataBookMark(CurrentPosition, ReaderAppUtil.roundToHalf(bookPercent), Calendar.getInstance().getTimeInMillis(), valueToSet);
                                dataBookMark.setName(tocReferences.get(CurrentPosition).getTitle());
                                // A bookmarks fragment that is attached gets the new item;
                                // otherwise it goes straight into dataBookMarks.
                                if (mNavigationDrawerFragment.getViewpager().getFragmentNavBarBookmarks().isAdded())
                                    mNavigationDrawerFragment.getViewpager().getFragmentNavBarBookmarks().addElement(dataBookMark);
                                else
                                    dataBookMarks.add(dataBookMark);
                            }
                        }
                    }
                dbManager.close();
                break;
            case R.id.toolbar_bookmark_red:
                showHideRedBookMark(iconBookmarkRed, false);
                dbManager.open();
                // Only the first bookmark whose percent equals bookPercent is removed; the break
                // stops the loop right after the list may have changed, so the iterator is not
                // advanced again.
                for (DataBookMark dataBookMark : dataBookMarks) {
                    if (dataBookMark.getBookPercent() == bookPercent) {
                        dbManager.removeBookmark(bookId, dataBookMark.getChapter_number(), dataBookMark.getTime());
                        if (mNavigationDrawerFragment.getViewpager().getFragmentNavBarBookmarks().isAdded())
                            mNavigationDrawerFragment.getViewpager().getFragmentNavBarBookmarks().removeElement(dataBookMarks.indexOf(dataBookMark));
                        else
                            dataBookMarks.remove(dataBookMark);
                        break;
                    }
                }

                dbManager.close();
                break;
            case R.id.toolbar_list:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.toolbar_buy:
                // RESULT_OK lets the calling screen react to the buy request after this one
                // closes.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.fontImage:
                showPopup();
                break;
            default:
                break;
        }
    }

    @Override
    public void drawerTitleClicker(int item) {
        // Does nothing unless the drawer is open; otherwise the selection is recorded and
        // onDrawerClosed acts once closing ends.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerClodesByUser = true;
            selectedmenuItem = item;
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    public void initViews() {
        preferencesManager = new PreferencesManager(this);
        dbManager = DBManager.getInstance(this);
        iconDrawer = (ImageView) findViewById(R.id.toolbar_list);
        drawerTitle = (TextView) findViewById(R.id.drawer_title);
        mainViewPager = (ViewPagerChapter) findViewById(R.id.viewPager);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        buyButton = (Button) findViewById(R.id.toolbar_buy);
        iconBookmarkRed = (ImageView) findViewById(R.id.toolbar_bookmark_red);
        iconBookmarkEmpty = (ImageView) findViewById(R.id.toolbar_bookmark_empty);
        ImageView iconClose = (ImageView) findViewById(R.id.toobar_close);
        iconClose.setOnClickListener(this);
        iconDrawer.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        iconBookmarkRed.setOnClickListener(this);
        iconBookmarkEmpty.setOnClickListener(this);
        // A missing bookId defaults to 1, and a missing isFull to demo mode.
        bookId = getIntent().getIntExtra("bookId", 1);
        isFull = getIntent().getBooleanExtra("isFull", false);
        fontImage = (ImageView) findViewById(R.id.fontImage);
    }


    /**
     * Hides the given icon and shows the other one, chosen by the given view's id; posted with
     * runOnUiThread so it can be called from any thread.
     */
    public void showHideRedBookMark(final View view, final boolean showRedBookMark) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                if (view.getId() == R.id.toolbar_bookmark_red)
                    iconBookmarkEmpty.setVisibility(View.VISIBLE);
                else
                    iconBookmarkRed.setVisibility(View.VISIBLE);


            }
        });
    }


    @Override
    public ArrayList<DataBookMark> getAllBookMarkData() {
        return dataBookMarks;
    }

    @Override
    public void changeBookMarkIcon(double bookPercent) {

        // Exact double comparison: a bookmark counts only if its stored percent equals the new
        // value.
        bookmarkFlag = false;

        for (DataBookMark dataBookMark : dataBookMarks) {
            if (dataBookMark.getBookPercent() == bookPercent) {
                bookmarkFlag = true;
                break;
            }
        }

        // With bookmarks present, the icon becomes red on a match and empty otherwise. With none,
        // demo mode hides both icons, and full mode leaves them as they are.
        if (dataBookMarks.size() > 0)
            if (bookmarkFlag)
                showHideRedBookMark(iconBookmarkEmpty, true);
            else
                showHideRedBookMark(iconBookmarkRed, false);
        else if (!isFull) {
            iconBookmarkEmpty.setVisibility(View.GONE);
            iconBookmarkRed.setVisibility(View.GONE);
        }

        // Stored after the icon choice; toolbar add and remove use this value.
        this.bookPercent = bookPercent;

    }

    @Override
    public ViewPagerChapter getMainViewPager() {
        return mainViewPager;
    }

    @Override
    public String getHtmlTextForChapter(int chapterId) {
        // An unreadable chapter returns empty text instead of throwing.
        String text = "";
        try {
            text = new String(tocReferences.get(chapterId).getResource().getData());
        } catch (IOException e) {
            // unreadable chapter: fall back to empty text
        }
        return text;
    }

    @Override
    public void changeChapter() {
        // Acts only on a drawer pick; the flag is cleared so one pick switches once.
        if (drawerClodesByUser) {
            drawerClodesByUser = false;
            menuClick = 1;

           // The target chapter's WebView is reset to the top if its fragment exists, before the
           // pager moves to it.
           if (mainViewPagerAdapter.getAllFragments()[selectedmenuItem] != null) {
                WebView chapterView = ((FragmentChapter) mainViewPagerAdapter.getAllFragments()[selectedmenuItem]).webView;
                chapterView.scrollTo(0, 0);
            }
            // Switches without animation.
            mainViewPager.setCurrentItem(selectedmenuItem, false);
        }
    }

    @Override
    public boolean fragmentIsCurrent(int chapterPosition) {
        if (getMainViewPager().getCurrentItem() == chapterPosition)
            return true;
        else
            return false;
    }

    @Override
    public void disableMenuClick() {
        menuClick = 0;
    }

    @Override
    public void bookmarkClick(int chapterPosition, float bookMarkScroll) {
        // The fraction is stored before the drawer flow starts, so onDrawerClosed or
        // onPageSelected can apply it.
        this.bookMarkScroll = bookMarkScroll;
        drawerTitleClicker(chapterPosition);
    }

    @Override
    public String[] getTitlesChapters() {
        // Stays null until loadBook fills it.
        return titles;
    }
}
