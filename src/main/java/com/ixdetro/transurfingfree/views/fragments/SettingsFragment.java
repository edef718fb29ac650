/*
 * Builds the settings screen: buttons for technical support, rating the app and restoring
 * purchases, a logo that opens a website, and a strip of recommended apps fetched by a loader and
 * filled in onLoadFinished. The loader is started once per view creation. It reattaches instead of
 * restarting when the saved mLoaderIsRunning flag says a load was still pending. Two receivers
 * registered on the activity react to broadcasts: one shows a toast when the restore service
 * broadcasts, the other starts that service after a registration or authorization broadcast.
 * Clicks report analytics events through YandexMetrica, and the floating action button follows the
 * stored icon preference.
 */
package com.ixdetro.transurfingfree.views.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.TransurfingApplication;
import com.ixdetro.transurfingfree.handlers.RestorePurchasedService;
import com.ixdetro.transurfingfree.handlers.ServiceClient;
import com.ixdetro.transurfingfree.model.data.LoaderIds;
import com.ixdetro.transurfingfree.model.data.RecommendedApplication;
import com.ixdetro.transurfingfree.model.loaders.RecommendedApplicationsLoader;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.utils.AppUtil;
import com.ixdetro.transurfingfree.utils.ViewUtil;
import com.ixdetro.transurfingfree.views.custom.ScrollViewExt;
import com.ixdetro.transurfingfree.views.fragments.dialogs.RegisterOrAuthorizationDialog;
import com.ixdetro.transurfingfree.views.fragments.rate.EnterEmailDialog;
import com.ixdetro.transurfingfree.views.fragments.rate.RateAppDialog;
import com.ixdetro.transurfingfree.views.interfaces.FabListener;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import zendesk.commonui.UiConfig;
import zendesk.support.CustomField;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

public class SettingsFragment extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<RecommendedApplication>>, FabListener {
    /**
     * Bundle key for mLoaderIsRunning; each fragment reads only its own key.
     */
    public static final String LOADER_IS_RUNNING_TAG = "LOADER_IS_RUNNING";
    private LinearLayout mRecommendationAppsContainer;
    PreferencesManager mPreferencesManager;

    private RestorePurchasesReceiver mRestorePurchasesReceiver;
    private RegisterAuthorizationRestoreUserReceiver mRegisterAuthorizationRestoreUserReceiver;
    private FloatingActionButton mFab;

    ImageView imageView;
    /**
     * Rebuilt on every onLoadFinished and shared by all image requests of that pass.
     */
    private RequestOptions requestOptions;
    /**
     * True between onCreateLoader and onLoadFinished; saved in onSaveInstanceState so a recreated
     * view can reattach to a load that was still running.
     */
    private boolean mLoaderIsRunning;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //default initialization
        initViews(view);

        // Read after initViews but before the loader decision below, the only place that needs it.
        if (savedInstanceState != null)
            mLoaderIsRunning = savedInstanceState.getBoolean(LOADER_IS_RUNNING_TAG);

        LoaderManager loaderManager = getActivity().getSupportLoaderManager();
        Loader loader = loaderManager.getLoader(LoaderIds.RECOMMENDED_APPLICATIONS_LOADER_ID);

        // An existing loader with an unfinished load is reattached by initLoader; otherwise the
        // load is restarted and forceLoad starts it right away. Unlike MyBooksFragment, this runs
        // here and not in onResume, so the recommendations are not refetched on each resume.
        if (loader != null && mLoaderIsRunning) {
            loaderManager.initLoader(LoaderIds.RECOMMENDED_APPLICATIONS_LOADER_ID, null, this);
        } else {
            loaderManager.restartLoader(LoaderIds.RECOMMENDED_APPLICATIONS_LOADER_ID, null, this).forceLoad();
        }

        // Registered on the activity and unregistered from the same activity in onDestroyView.
        mRestorePurchasesReceiver = new RestorePurchasesReceiver();
        mRegisterAuthorizationRestoreUserReceiver = new RegisterAuthorizationRestoreUserReceiver();
        IntentFilter intentFilter = new IntentFilter(RestorePurchasedService.BROADCAST_ACTION_TAG);
        IntentFilter authorizationRegistrationFilter = new IntentFilter("com.ixdetro.transurfingfree.RegisterAuthorizationRestoreUserService");

        getActivity().registerReceiver(mRestorePurchasesReceiver, intentFilter);
        getActivity().registerReceiver(mRegisterAuthorizationRestoreUserReceiver, authorizationRegistrationFilter);


    }

    public void initViews(View view){
        //tab selector on high level
        getActivity().findViewById(R.id.tabLayout).setVisibility(View.GONE);

        mPreferencesManager = new PreferencesManager(getActivity());
        // The button belongs to the activity layout; the chain below hides it for an empty stored
        // icon, sets one of two images for "book" or "audio", and leaves any other value
        // untouched.
        mFab = (FloatingActionButton) getActivity().findViewById(R.id.fab);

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

        view.findViewById(R.id.btnTechnicalSupport).setOnClickListener(new OnClickTechnicalSupportListener());
        view.findViewById(R.id.btnRateThisApp).setOnClickListener(new RateClicke());

        view.findViewById(R.id.btnRestorePurchases).setOnClickListener(new OnClickRestorePurchasesListener());

        mRecommendationAppsContainer = (LinearLayout) view.findViewById(R.id.recommendationAppsContainer);

        ScrollViewExt scrollViewExt = (ScrollViewExt) view.findViewById(R.id.scrollViewExt);
        scrollViewExt.setScrollViewListener(SettingsFragment.this);

        view.findViewById(R.id.owly).setOnClickListener(new LogoClick());
    }
    @Override
    public Loader<ArrayList<RecommendedApplication>> onCreateLoader(int id, Bundle args) {
        mLoaderIsRunning = true;
        return new RecommendedApplicationsLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<RecommendedApplication>> loader, ArrayList<RecommendedApplication> data) {
        mLoaderIsRunning = false;

        LayoutInflater inflat = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ImageView imageApp;
        // Cleared first so a repeated load replaces the strip rather than appending a second copy.
        mRecommendationAppsContainer.removeAllViews();

        ViewUtil.getDisplaySize(getActivity()).getWidth();

        int placeholder_color = ContextCompat.getColor(getActivity(), android.R.color.white);
        // The white placeholder shows until each image arrives; fitCenter scales the image to fit
        // inside its view.
        requestOptions = new RequestOptions()
                .placeholder(new ColorDrawable(placeholder_color))
                .fitCenter();

        // One inflated item per app, in list order; an empty list leaves the container empty. Each
        // image view gets its own click listener holding that app's link.
        for (RecommendedApplication appItem : data) {
            View v = inflat.inflate(R.layout.item_recommendation_app, mRecommendationAppsContainer, false);
            imageApp = (ImageView) v.findViewById(R.id.imageApp);
            imageApp.setOnClickListener(new OnClickItemRecommendationApp(appItem.getLinkUrl()));

            Glide.with(getActivity())
                    .load(ServiceClient.server("http://app.studio.example/" + appItem.getImageUrl()))
                    .apply(requestOptions)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageApp);

            mRecommendationAppsContainer.addView(v);
        }
    }

    @Override
    public void showFab() {
            // An empty icon hides the button and nothing else runs; every other value shows the
            // button after the image chain, which changes the image only for "book" or "audio".
            if(mPreferencesManager.getIcon().equals("")){
                mFab.hide();
            }
            else {
            if(mPreferencesManager.getIcon().equals("book")){
                mFab.setImageResource(R.drawable.fab_icon);
            }
            else
            if(mPreferencesManager.getIcon().equals("audio"))
                mFab.setImageResource(R.drawable.back_to_audio);
            mFab.show();
        }

    }

    @Override
    public void hideFab() {
        mFab.hide();
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<RecommendedApplication>> loader) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(LOADER_IS_RUNNING_TAG, mLoaderIsRunning);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registrations in onViewCreated and uses the same activity those receivers
        // were registered on.
        getActivity().unregisterReceiver(mRestorePurchasesReceiver);
        getActivity().unregisterReceiver(mRegisterAuthorizationRestoreUserReceiver);
    }

    /**
     * Обратная связь
     */
    class OnClickTechnicalSupportListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Reported on every click, before the email check.
            YandexMetrica.reportEvent("Страница Настройки", "{\"Техническая поддержка\":\"Техническая поддержка\"}");

            // A non-empty authorized email opens the support request list; otherwise the user is
            // asked for an email first.
            if (!mPreferencesManager.getAuthorizedUserEmail().equals("")) {
                // The three custom fields attach the device name, the Android release and API
                // level in the form "Android <release> API <level>", and a fixed app version
                // string; Locale.US keeps the formatting independent of the device language.
                CustomField deviceCustomField = new CustomField(0L, TransurfingApplication.getInstance().getDeviceName());
                CustomField androidVersionCustomField = new CustomField(1L, String.format(Locale.US, "Android %s API %s", android.os.Build.VERSION.RELEASE, android.os.Build.VERSION.SDK_INT));
                CustomField appVersionCustomField = new CustomField(2L, String.format(Locale.US, "Example %s", "3.7"));

                UiConfig viewCfg = RequestActivity.builder()
                        .withRequestSubject(getString(R.string.zendesk_ticket_subject))
                        .withTags("android")
                        .withCustomFields(Arrays.asList(deviceCustomField, androidVersionCustomField, appVersionCustomField))
                        .config();

                // Opens the list of the user's support requests, passing the request config built
                // above with its preset subject, the "android" tag and the custom fields.
                RequestListActivity.builder()
                        .show(requireActivity(), viewCfg);

            } else {
                EnterEmailDialog.show(getChildFragmentManager());
            }

        }
    }


    /**
     * Opens one recommended app's link with whatever handles ACTION_VIEW for that URI; mUrl is
     * fixed when the item is inflated.
     */
    class OnClickItemRecommendationApp implements View.OnClickListener {
        String mUrl;

        public OnClickItemRecommendationApp(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View v) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));

            YandexMetrica.reportEvent("Страница Настройки", "{\"Баннеры рекомендуем\":\"Баннеры рекомендуем\"}");

            startActivity(browserIntent);
        }
    }

    /**
     * Receive events whats sends RestorePurchasedService
     */
    class RestorePurchasesReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Fires for every broadcast from the restore service; this screen only shows a toast
            // and reloads nothing.
            Toast.makeText(context, getString(R.string.text_62), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Launch restore purchases service
     */
    class OnClickRestorePurchasesListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // If the restore service is already running, the click only reports the analytics
            // event. Otherwise, offline gives a toast, a logged-out user gets the
            // registration/authorization dialog, and a logged-in user starts the service.
            if (!AppUtil.isMyServiceRunning(RestorePurchasedService.class, v.getContext())) {
                if (AppUtil.deviseIsOnline(getActivity())) {
                    PreferencesManager preferencesManager = new PreferencesManager(getActivity());
                    if (preferencesManager.userIsLogged()) {
                        RestorePurchasedService.startService(getActivity());
                    } else {
                        RegisterOrAuthorizationDialog.showDialog(getActivity(), true);
                    }
                } else {
                    ViewUtil.showToast(getActivity(), R.string.text_69);
                }
            }

            // Reported whether or not a restore was started.
            YandexMetrica.reportEvent("Страница Настройки", "{\"Восстановить покупки\":\"Восстановить покупки\"}");
        }
    }

    /*
    Starts restoring purchases on a register / authorization broadcast
     */
    class RegisterAuthorizationRestoreUserReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts the restore after a registration or authorization broadcast, continuing the
            // flow begun by the dialog shown to logged-out users.
            RestorePurchasedService.startService(getActivity());
        }
    }
    class LogoClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            Intent browserIntent = new Intent();
            browserIntent.setAction(Intent.ACTION_VIEW);
            // CATEGORY_BROWSABLE limits the match to activities that accept links from a browser.
            browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            browserIntent.setData(Uri.parse("http://www.studio.example"));

            YandexMetrica.reportEvent("Страница Настройки", "{\"Сделано в Example Studio\":\"Сделано в Example Studio\"}");

            startActivity(browserIntent);
        }
    }
    class RateClicke implements View.OnClickListener { //RateThisApp
        @Override
        public void onClick(View v) {
            // Shown with the child fragment manager, so the dialog is tied to this fragment.
            RateAppDialog.show(getChildFragmentManager());


        }
    }
}
