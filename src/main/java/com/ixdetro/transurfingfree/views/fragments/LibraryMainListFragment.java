/*
 * Shows the library home page: an image slider and three horizontal book rows (novelty, editors'
 * choice, bestsellers), filled from one LibraryMainListData loader. onViewCreated registers a
 * broadcast receiver and either starts the loader or waits for UpdateMainDataService to finish,
 * after which the receiver reloads without a new progress bar. mLoaderIsRunning survives
 * recreation through the saved state and decides whether a load is restarted or reattached. Slider
 * auto-advance is driven by a java.util.Timer whose ticks post mUpdateRunnable to mHandler, and
 * both of these are created by initSliderTimer at the end of onLoadFinished. The shared activity
 * FAB is shown, hidden or given an icon according to the stored icon preference.
 */
package com.ixdetro.transurfingfree.views.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.handlers.UpdateMainDataService;
import com.ixdetro.transurfingfree.model.data.Book;
import com.ixdetro.transurfingfree.model.data.LibraryMainListData;
import com.ixdetro.transurfingfree.model.data.LoaderIds;
import com.ixdetro.transurfingfree.model.data.OrderType;
import com.ixdetro.transurfingfree.model.data.Slider;
import com.ixdetro.transurfingfree.model.loaders.LibraryMainListDataLoader;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.utils.AppUtil;
import com.ixdetro.transurfingfree.views.activities.ListBooksByOrderActivity;
import com.ixdetro.transurfingfree.views.adapters.BookHorizontalListAdapter;
import com.ixdetro.transurfingfree.views.adapters.SliderImagesPagerAdapter;
import com.ixdetro.transurfingfree.views.custom.MyHorizontalLinearLayoutManager;
import com.ixdetro.transurfingfree.views.custom.ProgressIndicator;
import com.ixdetro.transurfingfree.views.custom.ScrollViewExt;
import com.ixdetro.transurfingfree.views.custom.SlidersViewPager;
import com.ixdetro.transurfingfree.views.custom.SpacesItemDecoration;
import com.ixdetro.transurfingfree.views.interfaces.FabListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LibraryMainListFragment extends LibraryBaseFragment implements FabListener,
        LoaderManager.LoaderCallbacks<LibraryMainListData> {

    /**
     * Bundle key that tells onCreateLoader whether to make the progress bar visible.
     */
    private static final String SHOW_PROGRESS_BAR_TAG = "show_progress_bar";

    /**
     * Milliseconds used both as the first delay and as the repeat period of the slider timer.
     */
    private static final int SLIDER_PERIOD = 5000;

    private RelativeLayout mLayoutAllData;

    private ProgressBar mProgressBar;

    private ScrollViewExt mScrollView;

    private RecyclerView mRecyclerViewNovelty;

    private RecyclerView mRecyclerViewEditorsChoice;

    private RecyclerView mRecyclerViewBestSeller;

    private FloatingActionButton mFab;

    /**
     * Set in onCreateLoader and cleared in onLoadFinished. It is saved in onSaveInstanceState, so
     * a recreated fragment can reattach to a load that is still running instead of starting
     * another one.
     */
    private boolean mLoaderIsRunning;

    public SlidersViewPager mSliderImages;

    private ProgressIndicator mProgressIndicator;

    /**
     * Created on the thread that runs initSliderTimer, which is onLoadFinished's thread. Timer
     * ticks post to it, so page changes happen there and not on the Timer thread.
     */
    private Handler mHandler;

    private Runnable mUpdateRunnable;

    /**
     * Replaced on every resetTimer, because a cancelled Timer cannot be scheduled again.
     */
    private Timer mTimer;

    /**
     * Number of slider pages from loaded data, not counting the purchase banners added afterwards.
     */
    private int mRealViewPagerCountFragments;

    private UpdateMainDataReceiver mUpdateMainDataReceiver;

    PreferencesManager mPreferencesManager;

    //Lifecycle methods


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.fragment_list_library, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the flag before restartLoaderIfNeed reads it below.
            mLoaderIsRunning = savedInstanceState.getBoolean(LibraryMainListDataLoader.LOADER_IS_RUNNING_TAG);
        }

        initViews(view);

        mUpdateMainDataReceiver = new UpdateMainDataReceiver();

        IntentFilter filter = new IntentFilter("com.ixdetro.transurfingfree.UpdateMainDataReceiverAction");
        // Registered per view and unregistered in onDestroyView, so the receiver lives only as
        // long as the view.
        getActivity().registerReceiver(mUpdateMainDataReceiver, filter);

        boolean needStartLoading = true;

        // While the update service runs, no load starts here. The progress bar stays visible until
        // the receiver sees the finish phase and triggers a load.
        if (AppUtil.isMyServiceRunning(UpdateMainDataService.class, getActivity())) {
            needStartLoading = false;
            mProgressBar.setVisibility(View.VISIBLE);
        }


        if (needStartLoading) {
            restartLoaderIfNeed(true);
        }
    }

    //Views actions

    public void initViews(View view) {
        mLayoutAllData = view.findViewById(R.id.mLayoutAllViews);
        mProgressBar = view.findViewById(R.id.progressBar);
        mProgressIndicator = view.findViewById(R.id.progressView);

        // Each "more" button opens the list of one book type under the given title.
        view.findViewById(R.id.btnMoreNovelty)
                .setOnClickListener(new OnMoreButtonClickListener(
                        Book.ACTION_NOVELTY_ID, getString(R.string.text_28)));

        view.findViewById(R.id.btnMoreBestsellers)
                .setOnClickListener(new OnMoreButtonClickListener(
                        Book.ACTION_BEST_SELLER_ID, getString(R.string.text_29)));


        view.findViewById(R.id.btnMoreAction)
                .setOnClickListener(new OnMoreButtonClickListener(
                        Book.ACTION_ID, getString(R.string.text_78)));

        int mainCellSpacing = getResources().getDimensionPixelSize(R.dimen.main_recycler_view_divider_width);

        mRecyclerViewNovelty = view.findViewById(R.id.recyclerViewNovelty);
        mRecyclerViewEditorsChoice = view.findViewById(R.id.recyclerViewEditorsChoice);
        mRecyclerViewBestSeller = view.findViewById(R.id.recyclerViewBestSeller);
        initRecyclerView(mRecyclerViewNovelty, mainCellSpacing);
        initRecyclerView(mRecyclerViewEditorsChoice, mainCellSpacing);
        initRecyclerView(mRecyclerViewBestSeller, mainCellSpacing);

        mSliderImages = (SlidersViewPager) view.findViewById(R.id.sliderViewPager);
        mSliderImages.addOnPageChangeListener(new OnSliderPageChangeListener());
        mSliderImages.setScrollDurationFactor(3);

        mPreferencesManager = new PreferencesManager(getActivity());
        // The FAB belongs to the host activity, not to this fragment's layout, so other fragments
        // change the same button.
        mFab = (FloatingActionButton) getActivity().findViewById(R.id.fab);

        // An empty icon preference hides the FAB. "book" and "audio" pick a drawable, and any
        // other value keeps the current image. Unlike showFab, this branch never calls show.
        if(mPreferencesManager.getIcon().equals("")){
            mFab.hide();
        }else {
           if(mPreferencesManager.getIcon().equals("book")){
               mFab.setImageResource(R.drawable.fab_icon);
           }else if(mPreferencesManager.getIcon().equals("audio")){
               mFab.setImageResource(R.drawable.back_to_audio);
           }
        }

        mScrollView = (ScrollViewExt) view.findViewById(R.id.scrollView);
        // The scroll view reports scrolling to this fragment, which acts as FabListener and gets
        // showFab and hideFab calls.
        mScrollView.setScrollViewListener(this);
    }

    /**
     * Gives one book row a horizontal layout manager and item spacing of mainCellSpacing pixels.
     */
    public void initRecyclerView(RecyclerView recyclerView, int mainCellSpacing) {
        recyclerView.setLayoutManager(new MyHorizontalLinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SpacesItemDecoration(mainCellSpacing));
        recyclerView.setHasFixedSize(true);
    }

    /**
     * A new load is forced when no loader exists yet or none is marked running. Otherwise
     * initLoader reattaches this fragment to the existing loader, so its pending result still
     * arrives in onLoadFinished. Passing null there does no harm, because the loader already
     * exists and onCreateLoader is not called.
     */
    public void restartLoaderIfNeed(boolean showProgressBar) {
        LoaderManager loaderManager = getActivity().getSupportLoaderManager();

        if (loaderManager.getLoader(LoaderIds.LIBRARY_MAIN_LIST_DATA_LOADER_ID) == null
                || !mLoaderIsRunning) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(SHOW_PROGRESS_BAR_TAG, showProgressBar);
            // forceLoad starts the new loader's work at once instead of relying on its start
            // behaviour.
            loaderManager.restartLoader(LoaderIds.LIBRARY_MAIN_LIST_DATA_LOADER_ID, bundle, this)
                    .forceLoad();
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            loaderManager.initLoader(LoaderIds.LIBRARY_MAIN_LIST_DATA_LOADER_ID, null, this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(LibraryMainListDataLoader.LOADER_IS_RUNNING_TAG, mLoaderIsRunning);
    }

    /**
     * Makes every direct child of the data container visible, one level deep only. It is called
     * once loaded data is in place.
     */
    public void showAllViews() {
        for (int i = 0; i < mLayoutAllData.getChildCount(); i++) {
            mLayoutAllData.getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    //FAB methods

    @Override
    public void showFab() {
    // Uses the same icon rules as initViews, but also shows the FAB whenever the preference is not
    // empty.
    if(mPreferencesManager.getIcon().equals("")){
        mFab.hide();
    }else {
        if(mPreferencesManager.getIcon().equals("book")){
            mFab.setImageResource(R.drawable.fab_icon);
        }else if(mPreferencesManager.getIcon().equals("audio")){
            mFab.setImageResource(R.drawable.back_to_audio);
        }
        mFab.show();
    }

    }

    @Override
    public void hideFab() {
        mFab.hide();
    }

    //Slider methods

    public void initSliderTimer() {
        // Must run after the pager has an adapter, because the runnable reads its page count. Each
        // call replaces the handler and runnable that resetTimer posts.
        mHandler = new Handler();
        mUpdateRunnable = new Runnable() {

            @Override
            public void run() {
                // Advances one page per run. After the last page it wraps to item 0. For example,
                // with 6 pages item 5 goes to 0, and item 1 goes to 2.
                int currentPos = mSliderImages.getCurrentItem();
                int pageCount = mSliderImages.getAdapter().getCount();

                if (currentPos == pageCount - 1) {
                    currentPos = -1;
                }

                mSliderImages.setCurrentItem(++currentPos, true);
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts auto-advance with a full SLIDER_PERIOD delay each time the fragment resumes.
        resetTimer();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (mSliderImages != null) {
                // mSliderImages being non-null means the view exists. The timer restarts only if
                // the pager already has page views, meaning data has loaded.
                mScrollView.setFabStateIsShowed();

                if (mSliderImages.getChildCount() > 0) {
                    resetTimer();
                }
            }
        }
    }

    public void resetTimer() {
        // Cancels the old timer first, so two timers never post page changes at the same time.
        if (mTimer != null) {
            mTimer.cancel();
        }

        mTimer = new Timer();

        // The first tick comes 5000 ms after the call, then one every 5000 ms. The task runs on
        // the Timer thread and only posts the runnable.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(mUpdateRunnable);
            }
        }, SLIDER_PERIOD, SLIDER_PERIOD);
    }

    //Loader methods

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.text_13);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further ticks once the fragment is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated.
        getActivity().unregisterReceiver(mUpdateMainDataReceiver);
    }

    @Override
    public Loader<LibraryMainListData> onCreateLoader(int id, Bundle args) {
        // args is never null here, because the only call that passes null is initLoader on a
        // loader that already exists, which does not reach this method.
        boolean showProgressBar = args.getBoolean(SHOW_PROGRESS_BAR_TAG);

        mLoaderIsRunning = true;
        if (showProgressBar) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        return new LibraryMainListDataLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<LibraryMainListData> loader, LibraryMainListData data) {
        // The load is over, so a later restartLoaderIfNeed starts a fresh load.
        mLoaderIsRunning = false;
        showAllViews();
        mProgressBar.setVisibility(View.GONE);

        BookHorizontalListAdapter noveltyAdapter
                = new BookHorizontalListAdapter(getActivity(), data.getNoveltyBooks());
        mRecyclerViewNovelty.setAdapter(noveltyAdapter);

        BookHorizontalListAdapter editorsChoiseAdapter
                = new BookHorizontalListAdapter(getActivity(), data.getEditorsChoiceBooks());
        mRecyclerViewEditorsChoice.setAdapter(editorsChoiseAdapter);

        BookHorizontalListAdapter bestSellerAdapter
                = new BookHorizontalListAdapter(getActivity(), data.getBestSellerBooks());
        mRecyclerViewBestSeller.setAdapter(bestSellerAdapter);

        final ArrayList<Slider> sliders = data.getSliders();

        mRealViewPagerCountFragments = sliders.size();

        // A new adapter is built on every load, replacing the previous slider pages.
        SliderImagesPagerAdapter pagerAdapter = new SliderImagesPagerAdapter(getChildFragmentManager(), sliders, getContext());
        mSliderImages.setAdapter(pagerAdapter);


        // Resets the indicator to the first dot and to the count of data slides before any banners
        // are added.
        mProgressIndicator.changeCurrentDisplayIndex(0);
        mProgressIndicator.changeCountPoints(mRealViewPagerCountFragments);

        // One banner is appended for each bundle not yet purchased. For example, 4 slides with
        // neither bundle bought give 6 pages and 6 dots.
        int countOfBanners = 0;

        if (!mPreferencesManager.isBundleBookPurchased()) {
            pagerAdapter.addBookBanner();
            ++countOfBanners;
        }

        if (!mPreferencesManager.isBundleAudioPurchased()) {
            pagerAdapter.addAudioBanner();
            ++countOfBanners;
        }

        mProgressIndicator.changeCountPoints(mRealViewPagerCountFragments + countOfBanners);

        // Done last so the runnable sees the final adapter, banners included.
        initSliderTimer();
    }

    @Override
    public void onLoaderReset(Loader<LibraryMainListData> loader) {

    }

    //ViewPager listeners

    public void removeBookBanner() {
        // Does nothing until a load has given the pager an adapter. Otherwise it drops the banner
        // page and one indicator dot together.
        if (mSliderImages == null || mSliderImages.getAdapter() == null) {
            return;
        }

        ((SliderImagesPagerAdapter) mSliderImages.getAdapter()).removeBookBanner();
        mProgressIndicator.decrimentCount();
    }

    public void removeAudioBanner() {
        if (mSliderImages == null || mSliderImages.getAdapter() == null) {
            return;
        }

        ((SliderImagesPagerAdapter) mSliderImages.getAdapter()).removeAudioBanner();
        mProgressIndicator.decrimentCount();
    }

    /**
     * Keeps the indicator dot on the selected page. It also pauses auto-advance while the user
     * drags and restarts the full period once scrolling settles.
     */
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
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                mTimer.cancel();
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                resetTimer();
            }
        }
    }

    //Click listeners

    class OnMoreButtonClickListener implements View.OnClickListener {
        /**
         * Book type id passed to the list screen. The fixed ordering is by book type id.
         */
        private int mBookTypeId;
        private String mTitle;

        public OnMoreButtonClickListener(int bookTypeId, String title) {
            mBookTypeId = bookTypeId;
            mTitle = title;
        }

        @Override
        public void onClick(View v) {
            // The empty string fills the third text argument of the list intent.
            Intent intent = ListBooksByOrderActivity.newIntent(v.getContext(), OrderType.BOOK_TYPE_ID,
                    mTitle, "", mBookTypeId);
            startActivity(intent);
        }

    }

    //Broadcast receiver

    class UpdateMainDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as phase 1. Only the finish phase reloads, and it does so
            // without forcing the progress bar on.
            int phaseId = intent.getIntExtra("current_phase_id", 1);

            if (phaseId == UpdateMainDataService.PHASE_FINISH_ID) {
                restartLoaderIfNeed(false);
            }
        }
    }

}
