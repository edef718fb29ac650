/*
 * Shows a vertical list of collections loaded in the background by CollectionsLoader, with a
 * progress bar during loading and the activity's shared floating action button. onViewCreated
 * builds the views and registers a receiver for the main-data update broadcast. It then either
 * starts a load or, while UpdateMainDataService runs, only shows the progress bar and lets the
 * finish-phase broadcast start the load. The mLoaderIsRunning flag is set in onCreateLoader,
 * cleared in onLoadFinished and kept across recreation through onSaveInstanceState, and it decides
 * whether restartLoaderIfNeed starts a fresh load or reattaches to one still in flight.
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

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.handlers.UpdateMainDataService;
import com.ixdetro.transurfingfree.model.data.Collection;
import com.ixdetro.transurfingfree.model.data.LoaderIds;
import com.ixdetro.transurfingfree.model.loaders.CollectionsLoader;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.utils.AppUtil;
import com.ixdetro.transurfingfree.views.adapters.CollectionAdapter;
import com.ixdetro.transurfingfree.views.custom.MyRecyclerScrollListener;
import com.ixdetro.transurfingfree.views.custom.SpaceItemDecoration;
import com.ixdetro.transurfingfree.views.interfaces.FabListener;

import java.util.ArrayList;

public class CollectionsFragment extends Fragment implements FabListener, LoaderManager.LoaderCallbacks<ArrayList<Collection>> {

    private static final String SHOW_PROGRESS_BAR_TAG = "show_progress_bar";

    /**
     * True from onCreateLoader until onLoadFinished, and restored from saved state so a recreated
     * fragment knows a load was in progress.
     */
    private boolean mLoaderIsRunning;

    private RecyclerView mRecyclerView;

    private ProgressBar mProgressBar;

    private UpdateMainDataReceiver mUpdateMainDataReceiver;

    private FloatingActionButton mFab;

    PreferencesManager preferencesManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_collections, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            mLoaderIsRunning = savedInstanceState.getBoolean(CollectionsLoader.LOADER_IS_RUNNING_TAG);
        }

        initViews(view);

        mUpdateMainDataReceiver = new UpdateMainDataReceiver();
        IntentFilter filter = new IntentFilter("com.ixdetro.transurfingfree.UpdateMainDataReceiverAction");
        // Registered on every view creation and unregistered in onDestroyView, so the two calls
        // stay paired per view.
        getActivity().registerReceiver(mUpdateMainDataReceiver, filter);

        // While the update service runs, no load starts here and only the progress bar is shown;
        // UpdateMainDataReceiver starts the load once the service reports its finish phase.
        if (!AppUtil.isMyServiceRunning(UpdateMainDataService.class, getActivity())) {
            restartLoaderIfNeed(true);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("ConstantConditions")
    public void initViews(View view) {
        // The tab strip lives in the activity and LibraryFragment makes it visible, so it is
        // hidden again on this tabless screen.
        getActivity().findViewById(R.id.tabLayout).setVisibility(View.GONE);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        int marginTop = getResources().getDimensionPixelSize(R.dimen.top_sales_recycler_margin_top);
        int marginBetween = getResources().getDimensionPixelSize(R.dimen.item_collections_margin_vertical_between);
        SpaceItemDecoration decoration = new SpaceItemDecoration(marginTop, marginBetween, 0, 1);
        mRecyclerView.addItemDecoration(decoration);

        preferencesManager = new PreferencesManager(getActivity());
        mFab = (FloatingActionButton) getActivity().findViewById(R.id.fab);

        // The fab icon follows the saved preference: empty hides the button, "book" and "audio"
        // pick their drawables, and any other value keeps the current image; unlike showFab,
        // nothing here shows the button.
        if (preferencesManager.getIcon().equals("")) {
            mFab.hide();
        } else {
            if (preferencesManager.getIcon().equals("book")) {
                mFab.setImageResource(R.drawable.fab_icon);
            } else if (preferencesManager.getIcon().equals("audio")) {
                mFab.setImageResource(R.drawable.back_to_audio);
            }
        }

        // The listener receives this fragment as its FabListener, which is how showFab and hideFab
        // are reached.
        MyRecyclerScrollListener myRecyclerScrollListener = new MyRecyclerScrollListener(this);
        mRecyclerView.addOnScrollListener(myRecyclerScrollListener);
    }

    /**
     * A fresh forced load starts when no loader exists for the ID or no load is marked running.
     * Otherwise an earlier load is still in flight, so initLoader reattaches these callbacks to
     * the existing loader, and the null bundle never reaches onCreateLoader. Example: after a
     * rotation mid-load, mLoaderIsRunning is restored as true and the loader still exists, so the
     * else branch is taken.
     */
    public void restartLoaderIfNeed(boolean show) {
        LoaderManager loaderManager = getActivity().getSupportLoaderManager();
        Loader loader = loaderManager.getLoader(LoaderIds.COLLECTIONS_LOADER_ID);
        if (loader == null || !mLoaderIsRunning) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(SHOW_PROGRESS_BAR_TAG, show);
            loaderManager.restartLoader(LoaderIds.COLLECTIONS_LOADER_ID, bundle, this).forceLoad();
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            loaderManager.initLoader(LoaderIds.COLLECTIONS_LOADER_ID, null, this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(CollectionsLoader.LOADER_IS_RUNNING_TAG, mLoaderIsRunning);

    }

    @Override
    public Loader<ArrayList<Collection>> onCreateLoader(int id, Bundle args) {
        // The broadcast path passes false because the bar was already made visible in
        // onViewCreated; a normal start passes true.
        boolean show = args.getBoolean(SHOW_PROGRESS_BAR_TAG);
        mLoaderIsRunning = true;
        if (show) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        return new CollectionsLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Collection>> loader, ArrayList<Collection> data) {
        mLoaderIsRunning = false;
        mProgressBar.setVisibility(View.GONE);
        // Each finished load sets a new adapter, so the list is fully replaced with the delivered
        // data.
        CollectionAdapter collectionAdapter = new CollectionAdapter(getActivity(), data);
        mRecyclerView.setAdapter(collectionAdapter);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Collection>> loader) {

    }

    @Override
    public void showFab() {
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
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mUpdateMainDataReceiver);
    }

    class UpdateMainDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 1. Only the finish phase reloads, without re-showing the
            // bar, which onLoadFinished then hides.
            int updateDataPhaseId = intent.getIntExtra("current_phase_id", 1);
            if (updateDataPhaseId == UpdateMainDataService.PHASE_FINISH_ID) {
                restartLoaderIfNeed(false);
            }
        }
    }
}
