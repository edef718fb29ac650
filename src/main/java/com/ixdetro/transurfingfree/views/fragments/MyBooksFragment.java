/*
 * Shows the user's purchased books in a vertical grid, with a progress bar while loading and a
 * placeholder layout when the list is empty. A loader fetches the books on each resume.
 * mLoaderIsRunning is kept across saved state and decides whether to reattach to a load still in
 * progress or start a fresh one. The restore-purchases button checks connectivity and login, then
 * starts RestorePurchasedService. Two receivers registered on the activity react to broadcasts:
 * one reloads the list, the other starts the service after a registration or authorization
 * broadcast. The floating action button's image and visibility follow the stored icon preference.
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
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.handlers.RestorePurchasedService;
import com.ixdetro.transurfingfree.model.data.Book;
import com.ixdetro.transurfingfree.model.data.LoaderIds;
import com.ixdetro.transurfingfree.model.loaders.MyBooksLoader;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.utils.AppUtil;
import com.ixdetro.transurfingfree.utils.ViewUtil;
import com.ixdetro.transurfingfree.views.adapters.MyBooksVerticalListAdapter;
import com.ixdetro.transurfingfree.views.custom.MyRecyclerScrollListener;
import com.ixdetro.transurfingfree.views.custom.SpaceItemDecoration;
import com.ixdetro.transurfingfree.views.fragments.dialogs.RegisterOrAuthorizationDialog;
import com.ixdetro.transurfingfree.views.interfaces.FabListener;

import java.util.ArrayList;

public class MyBooksFragment extends Fragment implements FabListener, LoaderManager.LoaderCallbacks<ArrayList<Book>> {

    /**
     * Bundle key under which onSaveInstanceState stores mLoaderIsRunning and onViewCreated reads
     * it back.
     */
    public static final String LOADER_IS_RUNNING_TAG = "loader_is_running";
    private RecyclerView mRecyclerView;
    private View mLayoutNotBooks;
    private ProgressBar mProgressBar;
    PreferencesManager mPreferencesManager;

    private RestorePurchasesReceiver mRestorePurchasesReceiver;
    private RegisterAuthorizationRestoreUserReceiver mRegisterAuthorizationRestoreUserReceiver;
    private FloatingActionButton mFab;

    /**
     * True from onCreateLoader until onLoadFinished, so it marks a load that started but has not
     * delivered yet; restartLoaderIfNeed uses it to avoid restarting a load that survived view
     * recreation.
     */
    private boolean mLoaderIsRunning;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_books, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int columns = ViewUtil.getListCountColumns(getActivity());

        // Restored before any loader call so the first onResume can see that a load was still
        // pending.
        if (savedInstanceState != null)
            mLoaderIsRunning = savedInstanceState.getBoolean(LOADER_IS_RUNNING_TAG);

        //default initialization
        initViews(view, columns);

        // Both receivers are registered on the activity, so onDestroyView unregisters them from
        // the activity as well.
        mRestorePurchasesReceiver = new RestorePurchasesReceiver();
        mRegisterAuthorizationRestoreUserReceiver = new RegisterAuthorizationRestoreUserReceiver();
        IntentFilter intentFilter = new IntentFilter(RestorePurchasedService.BROADCAST_ACTION_TAG);
        IntentFilter authorizationRegistrationFilter = new IntentFilter("com.ixdetro.transurfingfree.RegisterAuthorizationRestoreUserService");

        getActivity().registerReceiver(mRestorePurchasesReceiver, intentFilter);
        getActivity().registerReceiver(mRegisterAuthorizationRestoreUserReceiver, authorizationRegistrationFilter);

        // Must run after initViews because it needs the progress bar, empty layout and grid that
        // initViews looks up; the loader result later hides the bar again.
        showProgressBar();
    }

    /**
     * define layout widgets and set default click logic
     * @param view fragment root view
     * @param columns - grid columns count by device layout
     */
    public void initViews(View view, int columns) {

        //tab selector on high level
        getActivity().findViewById(R.id.tabLayout).setVisibility(View.GONE);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columns);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);

        // indentation between items in grid
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(getActivity()));

        mPreferencesManager = new PreferencesManager(getActivity());

        // The button lives in the activity layout, not in this fragment's view.
        mFab = (FloatingActionButton) getActivity().findViewById(R.id.fab);

            // A stored icon of "" hides the button, "book" and "audio" each pick one of two
            // images, and any other value leaves the current image as it is.
            if(mPreferencesManager.getIcon().equals("")){
                mFab.hide();
            }
            else
                if(mPreferencesManager.getIcon().equals("book")){
                    mFab.setImageResource(R.drawable.fab_icon);
                }
                else
                    if(mPreferencesManager.getIcon().equals("audio"))
                    mFab.setImageResource(R.drawable.back_to_audio);

        /* the scroll listener shows and hides the fab through this fragment */
        mRecyclerView.addOnScrollListener(new MyRecyclerScrollListener(this));

        mLayoutNotBooks = view.findViewById(R.id.layoutNotBooks);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        Button buttonRestorePurchases = (Button) view.findViewById(R.id.btnRestorePurchases);

        //Make button text case not uppercase
        buttonRestorePurchases.setTransformationMethod(null);
        buttonRestorePurchases.setOnClickListener(new OnClickRestorePurchases());

    }

    @Override
    public void onResume() {
        super.onResume();

        // reload the book list each time the screen is resumed
        restartLoaderIfNeed();
    }

    /**
     * Reattaches to an existing loader only when the saved flag says its load never finished;
     * initLoader then keeps that load and delivers its result here. In every other case (first
     * visit, an earlier load already finished, or no loader with this id) the load is restarted
     * and forceLoad starts it at once.
     */
    public void restartLoaderIfNeed() {

        LoaderManager loaderManager = getActivity().getSupportLoaderManager();
        Loader loader = loaderManager.getLoader(LoaderIds.MY_BOOKS_LOADER_ID);

        if (loader != null && mLoaderIsRunning) {
            loaderManager.initLoader(LoaderIds.MY_BOOKS_LOADER_ID, null, this);
        } else {
            loaderManager.restartLoader(LoaderIds.MY_BOOKS_LOADER_ID, null, this).forceLoad();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(LOADER_IS_RUNNING_TAG, mLoaderIsRunning);
    }

    @Override
    public void showFab() {
        // Same icon rules as in initViews; show is then called for any non-empty value, including
        // values that set no image.
        if(mPreferencesManager.getIcon().equals("")){
            mFab.hide();
        }
            else
                if(mPreferencesManager.getIcon().equals("book")){
                mFab.setImageResource(R.drawable.fab_icon);
                }
                else
                    if(mPreferencesManager.getIcon().equals("audio"))
                        mFab.setImageResource(R.drawable.back_to_audio);
        if(!mPreferencesManager.getIcon().equals("")) mFab.show();
    }

    @Override
    public void hideFab() {
        mFab.hide();
    }

    /**
     * Used both on view creation and when a restore starts, so loading stays visible until the
     * next onLoadFinished.
     */
    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
        mLayoutNotBooks.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public Loader<ArrayList<Book>> onCreateLoader(int id, Bundle args) {
        // Set before the loader is returned so a state save during the load records it as pending.
        mLoaderIsRunning = true;
        return new MyBooksLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Book>> loader, ArrayList<Book> data) {
        mLoaderIsRunning = false;

        mProgressBar.setVisibility(View.GONE);

        // An empty result shows the no-books layout instead of the grid; a non-empty one gets a
        // fresh adapter on every load.
        if (data.size() > 0) {
            mRecyclerView.setAdapter(new MyBooksVerticalListAdapter(getActivity(), data));
            mRecyclerView.setVisibility(View.VISIBLE);
            mLayoutNotBooks.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mLayoutNotBooks.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered from the same activity they were registered on in onViewCreated, one pair
        // per view creation.
        getActivity().unregisterReceiver(mRestorePurchasesReceiver);
        getActivity().unregisterReceiver(mRegisterAuthorizationRestoreUserReceiver);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Book>> loader) {
    }

    /*
        Events
     */

    /**
     * Reloads the book list on a restore purchases broadcast
     */
    class RestorePurchasesReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Goes through restartLoaderIfNeed, so after a restore broadcast the list reloads and
            // its result replaces the progress bar shown by the click handler.
            restartLoaderIfNeed();
        }
    }

    /*Logic of restore purchases button click*/
    class OnClickRestorePurchases implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            FragmentActivity context = getActivity();

            // Offline gives only a toast. Online but not logged in opens the
            // registration/authorization dialog, after which a broadcast may reach
            // RegisterAuthorizationRestoreUserReceiver. Logged in shows progress and starts the
            // restore service.
            if (AppUtil.deviseIsOnline(context)) {
                PreferencesManager preferencesManager = new PreferencesManager(context);
                if (preferencesManager.userIsLogged()) {
                    showProgressBar();
                    RestorePurchasedService.startService(context);

                } else {
                    RegisterOrAuthorizationDialog.showDialog(context, true);
                }
            } else {
                ViewUtil.showToast(context, R.string.text_69);
            }
        }
    }

    /*
    Starts restoring purchases on a register / authorization broadcast
     */
    class RegisterAuthorizationRestoreUserReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts the restore when a broadcast with the registration/authorization action
            // arrives, continuing the flow the dialog began for a logged-out user.
            RestorePurchasedService.startService(getActivity());
        }
    }
}
