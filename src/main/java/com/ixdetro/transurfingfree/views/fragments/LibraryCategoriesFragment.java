/*
 * Shows the library categories as a divided vertical list inside the library pager, loading them
 * with CategoriesLoader and showing a progress bar meanwhile. onViewCreated sets up the views and
 * registers a receiver for the main-data update broadcast. If UpdateMainDataService is running,
 * the load waits for its finish-phase broadcast. The mLoaderIsRunning flag, saved under this
 * class's own key, lets restartLoaderIfNeed reattach to a load begun before recreation instead of
 * starting another. Fab visibility follows list scrolling through a scroll listener, whose state
 * is reset whenever the page becomes visible.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.handlers.UpdateMainDataService;
import com.ixdetro.transurfingfree.model.data.Category;
import com.ixdetro.transurfingfree.model.data.LoaderIds;
import com.ixdetro.transurfingfree.model.loaders.CategoriesLoader;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.utils.AppUtil;
import com.ixdetro.transurfingfree.views.adapters.CategoriesAdapter;
import com.ixdetro.transurfingfree.views.custom.DividerDecor;
import com.ixdetro.transurfingfree.views.custom.MyRecyclerScrollListener;
import com.ixdetro.transurfingfree.views.interfaces.FabListener;

import java.util.ArrayList;

public class LibraryCategoriesFragment extends LibraryBaseFragment implements FabListener,
        LoaderManager.LoaderCallbacks<ArrayList<Category>> {

    private static final String SHOW_PROGRESS_BAR_TAG = "show_progress_bar";
    private static final String LOADER_IS_RUNNING_TAG = "loader_is_running";

    private RecyclerView mRecyclerView;
    /**
     * Set in onCreateLoader, cleared in onLoadFinished, and restored in onViewCreated from the
     * saved bundle.
     */
    private boolean mLoaderIsRunning;

    private ProgressBar mProgressBar;

    /**
     * Kept as a field because setUserVisibleHint needs it; it stays null until initViews runs.
     */
    private MyRecyclerScrollListener mMyRecyclerScrollListener;
    private UpdateMainDataReceiver mUpdateMainDataReceiver;

    private FloatingActionButton mFab;

    PreferencesManager preferencesManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_library_categories, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            mLoaderIsRunning = savedInstanceState.getBoolean(LOADER_IS_RUNNING_TAG);
        }
        initViews(view);
        mUpdateMainDataReceiver = new UpdateMainDataReceiver();
        IntentFilter filter = new IntentFilter("com.ixdetro.transurfingfree.UpdateMainDataReceiverAction");
        // Paired with the unregister call in onDestroyView, so each created view holds one
        // registration.
        getActivity().registerReceiver(mUpdateMainDataReceiver, filter);

        // While the service runs, only the progress bar is shown; the receiver starts the load
        // when the service reports the finish phase.
        if (!AppUtil.isMyServiceRunning(UpdateMainDataService.class, getActivity())) {
            restartLoaderIfNeed(true);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("ConstantConditions")
    public void initViews(View view) {

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mRecyclerView.setHasFixedSize(true);
        // The divider drawable separates rows, unlike the spacing decoration used for collections.
        mRecyclerView.addItemDecoration(new DividerDecor(getActivity(), R.drawable.divider));

        preferencesManager = new PreferencesManager(getActivity());
        mFab = (FloatingActionButton) getActivity().findViewById(R.id.fab);

        // An empty preference hides the fab, "book" and "audio" choose its image, and other values
        // leave it unchanged; the button is not shown here.
        if (preferencesManager.getIcon().equals("")) {
            mFab.hide();
        } else {
            if (preferencesManager.getIcon().equals("book")) {
                mFab.setImageResource(R.drawable.fab_icon);
            } else if (preferencesManager.getIcon().equals("audio")) {
                mFab.setImageResource(R.drawable.back_to_audio);
            }
        }

        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mMyRecyclerScrollListener = new MyRecyclerScrollListener(this);
        mRecyclerView.addOnScrollListener(mMyRecyclerScrollListener);
    }

    /**
     * Restarts with forceLoad when no loader exists for the ID or none is marked running.
     * Otherwise the progress bar is shown and initLoader hooks these callbacks to the loader
     * already working, so onCreateLoader is not called and its missing bundle is never read.
     */
    public void restartLoaderIfNeed(boolean show) {
        LoaderManager loaderManager = getActivity().getSupportLoaderManager();
        Loader loader = loaderManager.getLoader(LoaderIds.CATEGORIES_LOADER_ID);
        if (loader == null || !mLoaderIsRunning) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(SHOW_PROGRESS_BAR_TAG, show);
            loaderManager.restartLoader(LoaderIds.CATEGORIES_LOADER_ID, bundle, this).forceLoad();
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            loaderManager.initLoader(LoaderIds.CATEGORIES_LOADER_ID, null, this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(LOADER_IS_RUNNING_TAG, mLoaderIsRunning);

    }

    @Override
    public String getTitle(Context context) {
        // Used as this page's tab title by the library pager.
        return context.getString(R.string.text_12);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The null check covers a visibility hint that arrives before initViews has created the
        // listener; on becoming visible, the listener is told the fab is in its shown state.
        if (isVisibleToUser) {
            if (mMyRecyclerScrollListener != null) {
                mMyRecyclerScrollListener.setFabStateIsShowed();
            }
        }
    }

    @Override
    public void showFab() {
        // Same icon choice as initViews, but a non-empty preference also shows the button.
        if (preferencesManager.getIcon().equals("")) {
            mFab.hide();
        } else {
            if (preferencesManager.getIcon().equals("book")) {
                mFab.setImageResource(R.drawable.fab_icon);
            } else if (preferencesManager.getIcon().equals("audio")) {
                mFab.setImageResource(R.drawable.back_to_audio);
            }
            mFab.show();
        }
    }

    @Override
    public void hideFab() {
        mFab.hide();
    }

    @Override
    public Loader<ArrayList<Category>> onCreateLoader(int id, Bundle args) {
        // True on a normal start, and false from the update broadcast, where onViewCreated already
        // showed the bar.
        boolean show = args.getBoolean(SHOW_PROGRESS_BAR_TAG);
        mLoaderIsRunning = true;
        if (show) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        return new CategoriesLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Category>> loader, ArrayList<Category> data) {
        mLoaderIsRunning = false;
        mProgressBar.setVisibility(View.GONE);
        // A new adapter is created for every finished load, replacing the previous list wholesale.
        CategoriesAdapter categoriesAdapter = new CategoriesAdapter(data, getActivity());
        mRecyclerView.setAdapter(categoriesAdapter);

    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Category>> loader) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mUpdateMainDataReceiver);
    }

    class UpdateMainDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 1; any phase other than PHASE_FINISH_ID is ignored.
            int updateDataPhaseId = intent.getIntExtra("current_phase_id", 1);
            if (updateDataPhaseId == UpdateMainDataService.PHASE_FINISH_ID) {
                restartLoaderIfNeed(false);
            }
        }
    }
}
