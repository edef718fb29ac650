/*
 * Shows the top-sales books as a vertical grid filled by a TopSalesLoader. Its flow matches the
 * main list fragment: onViewCreated registers a receiver for the update service's broadcast, then
 * loads now or waits for that service to finish. mLoaderIsRunning is saved across recreation and
 * decides whether a load is restarted or reattached. A scroll listener on the grid calls showFab
 * and hideFab, which drive the activity's shared FAB from the stored icon preference.
 */
package com.ixdetro.transurfingfree.views.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.handlers.UpdateMainDataService;
import com.ixdetro.transurfingfree.model.data.Book;
import com.ixdetro.transurfingfree.model.data.ListHeader;
import com.ixdetro.transurfingfree.model.data.LoaderIds;
import com.ixdetro.transurfingfree.model.loaders.TopSalesLoader;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.utils.AppUtil;
import com.ixdetro.transurfingfree.utils.ViewUtil;
import com.ixdetro.transurfingfree.views.adapters.BookVerticalListAdapter;
import com.ixdetro.transurfingfree.views.custom.MyRecyclerScrollListener;
import com.ixdetro.transurfingfree.views.custom.SpaceItemDecoration;
import com.ixdetro.transurfingfree.views.interfaces.FabListener;

import java.util.ArrayList;

public class LibraryTopSalesFragment extends LibraryBaseFragment implements FabListener,
        LoaderManager.LoaderCallbacks<ArrayList<Book>> {

    /**
     * Key under which mLoaderIsRunning is saved and restored.
     */
    public final static String LOADER_IS_RUNNING_TAG = "loader_is_running";
    private static final String SHOW_PROGRESS_BAR_TAG = "show_progress_bar";


    private ProgressBar mProgressBar;

    private RecyclerView mRecyclerView;

    private FloatingActionButton mFab;

    private UpdateMainDataReceiver mUpdateMainDataReceiver;

    /**
     * True from onCreateLoader until onLoadFinished. This decides whether restartLoaderIfNeed
     * reattaches or starts over.
     */
    private boolean mLoaderIsRunning;

    /**
     * Created in initViews, so it is null until the view exists, which setUserVisibleHint checks.
     */
    private MyRecyclerScrollListener mMyRecyclerScrollListener;

    PreferencesManager mPreferencesManager;

    //Lifecycle methods

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.fragment_top_sales, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            // Restored before restartLoaderIfNeed reads it in this same method.
            mLoaderIsRunning = savedInstanceState.getBoolean(LOADER_IS_RUNNING_TAG);
        }

        initViews(view);

        mUpdateMainDataReceiver = new UpdateMainDataReceiver();

        IntentFilter filter = new IntentFilter("com.ixdetro.transurfingfree.UpdateMainDataReceiverAction");
        // Unregistered in onDestroyView, so it lives only as long as the view.
        getActivity().registerReceiver(mUpdateMainDataReceiver, filter);

        boolean needStartLoading = true;

        // While the update service runs, loading waits for its finish broadcast and the progress
        // bar stays visible until then.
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
        mProgressBar = view.findViewById(R.id.progressBar);
        mRecyclerView = view.findViewById(R.id.recyclerView);

        // Column count comes from ViewUtil for the current activity.
        int countListColumns = ViewUtil.getListCountColumns(getActivity());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), countListColumns);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(getActivity());
        mRecyclerView.addItemDecoration(spaceItemDecoration);

        mPreferencesManager = new PreferencesManager(getActivity());
        mFab = (FloatingActionButton) getActivity().findViewById(R.id.fab);

            // An empty icon preference hides the FAB, and "book" or "audio" choose its drawable.
            // No show call is made here.
            if(mPreferencesManager.getIcon().equals("")){
                mFab.hide();
            }else {
                if(mPreferencesManager.getIcon().equals("book")){
                    mFab.setImageResource(R.drawable.fab_icon);
                }else if(mPreferencesManager.getIcon().equals("audio")){
                    mFab.setImageResource(R.drawable.back_to_audio);
                }

            }

        // Scrolling the grid reports to this fragment as FabListener.
        mMyRecyclerScrollListener = new MyRecyclerScrollListener(this);
        mRecyclerView.addOnScrollListener(mMyRecyclerScrollListener);
    }

    public void restartLoaderIfNeed(boolean showProgressBar) {
        LoaderManager loaderManager = getActivity().getSupportLoaderManager();

        // A fresh forced load runs when no loader exists or none is marked running. Otherwise
        // initLoader reattaches and delivers the pending result.
        if (loaderManager.getLoader(LoaderIds.TOP_SALES_LOADER_ID) == null
                || !mLoaderIsRunning) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(SHOW_PROGRESS_BAR_TAG, showProgressBar);

            loaderManager.restartLoader(LoaderIds.TOP_SALES_LOADER_ID, bundle, this)
                    .forceLoad();
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            loaderManager.initLoader(LoaderIds.TOP_SALES_LOADER_ID, null, this);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(LibraryTopSalesFragment.LOADER_IS_RUNNING_TAG, mLoaderIsRunning);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && mMyRecyclerScrollListener != null) {
            // Resets the listener's FAB state whenever this page becomes visible after its view
            // was built.
            mMyRecyclerScrollListener.setFabStateIsShowed();
        }
    }

    //Abstract methods


    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.text_14);
    }

    @Override
    public void showFab() {
            // Any non-empty preference shows the FAB. Values other than "book" or "audio" keep the
            // current image.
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

    //Loader methods

    @Override
    public Loader<ArrayList<Book>> onCreateLoader(int id, Bundle args) {
        // args is non-null here, because initLoader with null args is called only when the loader
        // already exists.
        if (args.getBoolean(SHOW_PROGRESS_BAR_TAG)) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        mLoaderIsRunning = true;

        return new TopSalesLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Book>> loader, ArrayList<Book> data) {
        mLoaderIsRunning = false;
        // Hides the bar whether it was shown by onCreateLoader, by restartLoaderIfNeed or by
        // onViewCreated.
        mProgressBar.setVisibility(View.GONE);

        // Header built with the void title id and empty texts. A new adapter replaces the old list
        // on every load.
        ListHeader listHeader = new ListHeader(ListHeader.VOID_TITLE_ID, "", "");
        BookVerticalListAdapter adapter = new BookVerticalListAdapter(
                getActivity(), data, true, listHeader);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Book>> loader) {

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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated.
        getActivity().unregisterReceiver(mUpdateMainDataReceiver);
    }
}
