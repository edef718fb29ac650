/*
 * Shows a grid of books for one order, either a collection or another order type, chosen by intent
 * extras, with a header row, an auto-advancing banner slider and a floating button. onCreate reads
 * the extras, builds the ListHeader, sets up the grid, and starts or reattaches a
 * BooksByOrderLoader. onLoadFinished fills the grid, rebuilds the slider with one banner per
 * unpurchased bundle, and starts the slide timer. A java.util.Timer fires every five seconds on
 * its own thread and posts mUpdateRunnable through mHandler, so the slider moves on the main
 * thread; initSliderTimer must run before resetTimer. Dragging the slider cancels the timer and
 * going idle restarts it, and purchases reported to onPurchased remove the matching banner and
 * shrink the page indicator.
 */
package com.ixdetro.transurfingfree.views.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.model.data.Book;
import com.ixdetro.transurfingfree.model.data.ListHeader;
import com.ixdetro.transurfingfree.model.data.LoaderIds;
import com.ixdetro.transurfingfree.model.data.OrderType;
import com.ixdetro.transurfingfree.model.loaders.BooksByOrderLoader;
import com.ixdetro.transurfingfree.model.persistent.DBManager;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.new_billing.BillingListener;
import com.ixdetro.transurfingfree.utils.ViewUtil;
import com.ixdetro.transurfingfree.views.adapters.BookVerticalListAdapter;
import com.ixdetro.transurfingfree.views.adapters.SliderImagesPagerAdapter;
import com.ixdetro.transurfingfree.views.custom.MyRecyclerScrollListener;
import com.ixdetro.transurfingfree.views.custom.ProgressIndicator;
import com.ixdetro.transurfingfree.views.custom.SlidersViewPager;
import com.ixdetro.transurfingfree.views.custom.SpaceItemDecoration;
import com.ixdetro.transurfingfree.views.interfaces.FabListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements loader callbacks for the book list, FabListener for showFab and hideFab, and
 * BillingListener for onPurchased.
 */
public class ListBooksByOrderActivity extends BaseActivity  implements LoaderManager.LoaderCallbacks<ArrayList<Book>>, FabListener, BillingListener {
    public static final String TITLE_TAG = "title";
    public static final String DATA_ID_TAG = "data_id";
    public static final String CREATED_DATE_TAG = "created_date";

    public SlidersViewPager mSliderImages;

    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private ProgressBar mProgressBar;
    private FloatingActionButton mFloatingActionButton;
    private ListHeader mListHeader;
    private ProgressIndicator mProgressIndicator;
    PreferencesManager preferencesManager;

    private Timer mTimer;
    private Handler mHandler;
    private Runnable mUpdateRunnable;

    /**
     * Five seconds, used both as the first delay and as the repeat interval of the slider timer.
     */
    private static final int SLIDER_PERIOD = 5*1000;

    /**
     * Builds the launch intent; the order type goes under the literal key "order_type_tag", which
     * onCreate and the loader bundle read back, so all three spellings must stay identical.
     */
    public static Intent newIntent(Context context, int orderType, String title, String created, int dataId) {
        Intent intent = new Intent(context, ListBooksByOrderActivity.class);
        intent.putExtra("order_type_tag", orderType);
        intent.putExtra(TITLE_TAG, title);
        intent.putExtra(CREATED_DATE_TAG, created);
        intent.putExtra(DATA_ID_TAG, dataId);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_book_by_order);
        preferencesManager = new PreferencesManager(this);
        Intent intent = getIntent();
        // Missing extras fall back to a collection order and data id 0.
        int orderType = intent.getIntExtra("order_type_tag", OrderType.COLLECTION_ID);
        String title = intent.getStringExtra(TITLE_TAG);
        String createdDate = intent.getStringExtra(CREATED_DATE_TAG);
        int dataId = intent.getIntExtra(DATA_ID_TAG, 0);

        //Обработка тестовой подборки: получение title и created_date из бд.
        if (title.equals("Тест")) {
            // Replaces title and date from the database: index 0 of the array from getCollection
            // becomes the title and index 1 the created date, with open and close bracketing the
            // single query.
            DBManager dbManager = DBManager.getInstance(this);
            dbManager.open();
            String[] infoOfCollection = dbManager.getCollection(String.valueOf(dataId));
            dbManager.close();
            title = infoOfCollection[0];
            createdDate = infoOfCollection[1];
        }

        int headerType;
        // Collections show title and date in the header; every other order type shows only the
        // title.
        if (orderType == OrderType.COLLECTION_ID) {
            headerType = ListHeader.TITLE_AND_DATE;
        } else {
            headerType = ListHeader.ONLY_TITLE_ID;
        }
        mListHeader = new ListHeader(headerType, title, createdDate);

        // initViews must run before the loader is started, because the else branch below and
        // onCreateLoader both use mProgressBar.
        initViews();

        LoaderManager lm = getSupportLoaderManager();
        Bundle booksLoaderArgs = new Bundle();
        booksLoaderArgs.putInt("order_type_tag", orderType);
        booksLoaderArgs.putInt(DATA_ID_TAG, dataId);

        // With no existing loader, restartLoader creates one through onCreateLoader, which shows
        // the progress bar, and forceLoad starts it at once. After a configuration change the
        // loader survives, so initLoader reattaches to it without calling onCreateLoader; that is
        // why the progress bar is made visible here by hand, and onLoadFinished hides it again.
        if (lm.getLoader(LoaderIds.BOOKS_BY_ORDER_LOADER_ID) == null) {
            lm.restartLoader(LoaderIds.BOOKS_BY_ORDER_LOADER_ID, booksLoaderArgs, ListBooksByOrderActivity.this).forceLoad();
        } else {
            lm.initLoader(LoaderIds.BOOKS_BY_ORDER_LOADER_ID, booksLoaderArgs, ListBooksByOrderActivity.this);
            mProgressBar.setVisibility(View.VISIBLE);
        }

        mSliderImages = (SlidersViewPager)findViewById(R.id.sliderViewPager);
        mProgressIndicator = (ProgressIndicator) findViewById(R.id.progressView);
        // The listener keeps the page indicator in step with the selected page and pauses the
        // auto-advance while the user drags.
        mSliderImages.addOnPageChangeListener(new OnSliderPageChangeListener());

    }

    @Override
    public void onPurchased(String sku) {
        // The first SKU removes the book banner and the second the audio banner; any other SKU is
        // ignored.
        if(sku.equals("com.ixdetro.transurfingfree.allbooks")){
            removeBookBanner();
        }
        else
            if (sku.equals("com.ixdetro.transurfingfree.allaudio")){
                removeAudioBanner();
            }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Stops the timer thread so it does not outlive the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Cancels any running timer first so only one timer posts slides at a time, then schedules a
     * fresh one. The TimerTask runs on the timer's background thread, so it only posts
     * mUpdateRunnable to mHandler, which runs it on the thread that created the handler; mHandler
     * and mUpdateRunnable must already be set by initSliderTimer.
     */
    public void resetTimer(){
        if (mTimer!= null){
            mTimer.cancel();
        }

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                mHandler.post(mUpdateRunnable);
                            }
                        },
                SLIDER_PERIOD,
                SLIDER_PERIOD);
    }

    /**
     * Called from onLoadFinished on the main thread, so the Handler created here binds to the main
     * looper.
     */
    public void initSliderTimer(){
        mHandler = new Handler();
        mUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                int pageOfSlider = mSliderImages.getCurrentItem();
                // Wraps from the last page to the first: with two banners, page 1 becomes -1 and
                // then 0; any other page moves one forward with animation.
                if (pageOfSlider == mSliderImages.getAdapter().getCount() - 1) {
                    pageOfSlider = -1;
                }
                mSliderImages.setCurrentItem(pageOfSlider + 1, true);
            }
        };
    }

    /**
     * Does nothing until onLoadFinished has set the slider adapter; otherwise drops the banner
     * from the adapter and one point from the indicator so both counts stay equal.
     */
    public void removeBookBanner(){
        if(mSliderImages!=null && mSliderImages.getAdapter()!=null) {
            ((SliderImagesPagerAdapter) mSliderImages.getAdapter()).removeBookBanner();
            mProgressIndicator.decrimentCount();
        }
    }

    public void removeAudioBanner(){
        if(mSliderImages!=null && mSliderImages.getAdapter()!=null) {
            ((SliderImagesPagerAdapter) mSliderImages.getAdapter()).removeAudioBanner();
            mProgressIndicator.decrimentCount();
        }
    }


    public void initViews()
    {
        ViewUtil.initDefaultToolbar("", this,true);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // The column count comes from ViewUtil; the span lookup below lets header rows take the
        // whole width.
        int countColumn = ViewUtil.getListCountColumns(ListBooksByOrderActivity.this);
        mLayoutManager = new GridLayoutManager(this, countColumn);
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(ListBooksByOrderActivity.this));

        mFloatingActionButton = (FloatingActionButton) findViewById(R.id.fab);

        // An empty icon preference hides the button; "book" and "audio" choose its image, and any
        // other value keeps the image from the layout.
        if(preferencesManager.getIcon().equals("")){
            mFloatingActionButton.hide();
        }
        else if (preferencesManager.getIcon().equals("book")){
            mFloatingActionButton.setImageResource(R.drawable.fab_icon);
        }
        else if (preferencesManager.getIcon().equals("audio")){
            mFloatingActionButton.setImageResource(R.drawable.back_to_audio);
        }
        MyRecyclerScrollListener listener = new MyRecyclerScrollListener(this);
        mRecyclerView.addOnScrollListener(listener);

        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header positions span every column, e.g. all 3 in a 3-column grid, while each
                // book item takes one.
                boolean isHeader = BookVerticalListAdapter.isPositionHeader(position);
                return isHeader ? mLayoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes the activity.
        if(item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<ArrayList<Book>> onCreateLoader(int id, Bundle args) {
        // Only called when a new loader is created; the progress bar stays visible until
        // onLoadFinished.
        mProgressBar.setVisibility(View.VISIBLE);
        int orderType =  args.getInt("order_type_tag");
        int dataId = args.getInt(DATA_ID_TAG);
        return  new BooksByOrderLoader(ListBooksByOrderActivity.this, orderType, dataId);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Book>> loader, ArrayList<Book> data) {
            mRecyclerView.setAdapter(new BookVerticalListAdapter(ListBooksByOrderActivity.this, data, true, mListHeader));
            mProgressBar.setVisibility(View.GONE);
        // Each load rebuilds the slider from an empty adapter and resets the indicator to zero
        // points before any banners are added.
        SliderImagesPagerAdapter adapter = new SliderImagesPagerAdapter(getSupportFragmentManager(), new ArrayList<>(), this);
        mSliderImages.setAdapter(adapter);
        mProgressIndicator.changeCurrentDisplayIndex(0);
        mProgressIndicator.changeCountPoints(0);
        int count = 0;
        // One banner per bundle not yet purchased, so count ends as 0, 1 or 2 and becomes the
        // number of indicator points.
        if(!preferencesManager.isBundleBookPurchased()){
            count++;
            adapter.addBookBanner();
        }
        if (!preferencesManager.isBundleAudioPurchased()){
            count++;
            adapter.addAudioBanner();
        }
        mProgressIndicator.changeCountPoints(count);
        // The handler and runnable must exist before resetTimer schedules posts to them.
        initSliderTimer();
        resetTimer();
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Book>> loader) {

    }

    class OnSliderPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            mProgressIndicator.changeCurrentDisplayIndex(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Dragging cancels the auto-advance so it does not fight the user; returning to idle
            // starts a new five-second cycle.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                mTimer.cancel();
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                resetTimer();
            }
        }
    }


    //Обработчик для fab
    public void onClickFab(View view){
        ViewUtil.openLastReaderBook(this);
    }

    @Override
    public void showFab() {
        // Makes the same icon choice as initViews, but a non-empty icon also shows the button
        // again after hideFab.
        if(preferencesManager.getIcon().equals("")){
            mFloatingActionButton.hide();
        }
        else if (preferencesManager.getIcon().equals("book")){
            mFloatingActionButton.setImageResource(R.drawable.fab_icon);
        }
        else if (preferencesManager.getIcon().equals("audio")){
            mFloatingActionButton.setImageResource(R.drawable.back_to_audio);
        }
        if (!preferencesManager.getIcon().equals("")){
            mFloatingActionButton.show();
        }
    }

    @Override
    public void hideFab(){
        mFloatingActionButton.hide();
    }
}
