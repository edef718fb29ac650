/*
 * Runs the main screen: a navigation drawer picks which page fragment fills the single container,
 * a toolbar holds refresh and search controls, and a floating button reopens the last book or
 * audio. Picking a drawer item only records the target page id. The page is swapped when the
 * drawer finishes closing, and that id survives recreation through the saved state. Account
 * requests from dialogs go to a background service, whose broadcasts refresh the drawer header,
 * while a second receiver stops the refresh spinner when the data-update service reports its last
 * phase. Billing callbacks find the attached library or tarot page and strip banners or items for
 * the bought product.
 */
package com.ixdetro.transurfingfree.views.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ixdetro.apidemo.custom.enums.ProfileFields;
import com.ixdetro.apidemo.data.OwlyPanelProfile;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.handlers.RegisterAuthorizationRestoreUserService;
import com.ixdetro.transurfingfree.handlers.RestorePurchasedService;
import com.ixdetro.transurfingfree.handlers.UpdateMainDataService;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.new_billing.BillingListener;
import com.ixdetro.transurfingfree.new_billing.TransBillingManager;
import com.ixdetro.transurfingfree.utils.AppUtil;
import com.ixdetro.transurfingfree.utils.ViewUtil;
import com.ixdetro.transurfingfree.views.fragments.CollectionsFragment;
import com.ixdetro.transurfingfree.views.fragments.LibraryFragment;
import com.ixdetro.transurfingfree.views.fragments.MyBooksFragment;
import com.ixdetro.transurfingfree.views.fragments.SettingsFragment;
import com.ixdetro.transurfingfree.views.fragments.TaroNavigationFragment;
import com.ixdetro.transurfingfree.views.fragments.dialogs.QuestionSignOutDialog;
import com.ixdetro.transurfingfree.views.fragments.dialogs.RegisterOrAuthorizationDialog;
import com.ixdetro.transurfingfree.views.fragments.dialogs.RestorePassDialog;
import com.ixdetro.transurfingfree.views.interfaces.RegisterOrAuthorizationDialogListener;
import com.ixdetro.transurfingfree.views.interfaces.RestorePassDialogListener;
import com.yandex.metrica.YandexMetrica;

import java.util.List;

/**
 * Implements the drawer, dialog and billing listener interfaces, so the drawer menu, the account
 * dialogs and the billing manager call straight into this activity.
 */
public class MainActivity  extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,
        RegisterOrAuthorizationDialogListener, RestorePassDialogListener, BillingListener {
    public static List<String> arrayList;
    private FloatingActionButton mFab;
    private String PURCHASE_DATA_TAG = "purchaseData";
    private String DATA_SIGNATURE_TAG = "dataSignature";
    /**
     * Created in initViews. onCreate, initViews and onNavigationItemSelected read preferences
     * through this instance, while the other methods use mPreferencesManager, a second instance
     * made in onCreate.
     */
    PreferencesManager preferencesManager;

    @Override
    public void onPurchased(String productId) {
        // Three bundle ids are matched exactly. After them, any id containing the single-tarot
        // prefix is handled by the last branch, so one tarot item is removed by its own product
        // id.
        if (productId.equals("com.ixdetro.transurfingfree.allbooks")) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager != null) {
                // Only the first attached fragment of the matching type is changed before
                // returning. If that page isn't attached, the purchase leaves the UI as it is.
                for (Fragment fragment : fragmentManager.getFragments()) {
                    if (fragment instanceof LibraryFragment) {
                        ((LibraryFragment) fragment).removeBookBanner();
                        return;
                    }
                }
            }

        } else if (productId.equals("com.ixdetro.transurfingfree.allaudio")) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager != null) {
                for (Fragment fragment : fragmentManager.getFragments()) {
                    if (fragment instanceof LibraryFragment) {
                        ((LibraryFragment) fragment).removeAudioBanner();
                        return;
                    }
                }
            }
        } else if (productId.equals("com.ixdetro.transurfingfree.alltaro")) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager != null) {
                for (Fragment fragment : fragmentManager.getFragments()) {
                    if (fragment instanceof TaroNavigationFragment) {
                        // The tarot page is changed only while resumed. The return sits outside
                        // the if, so a paused tarot page still ends the search untouched.
                        if (fragment.isResumed())
                            ((TaroNavigationFragment) fragment).deleteBunner();
                        return;
                    }
                }
            }
        } else if (productId.contains("com.ixdetro.transurfingfree.t")) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager != null) {
                for (Fragment fragment : fragmentManager.getFragments()) {
                    if (fragment instanceof TaroNavigationFragment) {
                        if (fragment.isResumed())
                            ((TaroNavigationFragment) fragment).removeSku(productId);
                        return;
                    }
                }
            }
        }
    }

    public static final String CURRENT_FRAGMENT_ID_TAG = "current_fragment_id";
    private int mNextFragmentId;
    private int mCurrentFragmentId;
    private DrawerLayout mDrawer;
    private TextView mTextTitle;
    private TextView mTextEmail;
    private ImageView mImageRefresh;
    private UpdateMainDataReceiver mUpdateMainDataReceiver;
    private RegisterAuthorizationRestoreUserReceiver mRegisterAuthorizationRestoreUserReceiver;
    private View mViewSearch;
    AlertDialog alertDialog;
    private boolean mMainDataIsLoading;
    private PreferencesManager mPreferencesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. initViews must run before replaceCurrentFragment, which sets the
        // search icon and title, and before the notice block, which reads the preferencesManager
        // that initViews creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The returned instance is not kept. onDestroy obtains it again through the same call to
        // stop its service connection.
        TransBillingManager.getInstance();
        mPreferencesManager = new PreferencesManager(this);
        initViews();

        // On first launch the library page is shown. After recreation the fragment manager has
        // already restored the page, so replacing it here would throw the restored one away.
        if (savedInstanceState == null) {
            mNextFragmentId = R.id.navLibrary;
            replaceCurrentFragment();
        }

        mRegisterAuthorizationRestoreUserReceiver = new RegisterAuthorizationRestoreUserReceiver();
        mUpdateMainDataReceiver = new UpdateMainDataReceiver();
        IntentFilter intentFilter = new IntentFilter("com.ixdetro.transurfingfree.UpdateMainDataReceiverAction");

        // This receiver lives from onCreate to onDestroy, not onStart to onStop, so the finish
        // broadcast can stop the spinner even while the screen is hidden.
        registerReceiver( mUpdateMainDataReceiver , intentFilter);

        // The returned token is ignored here.
        FirebaseInstanceId.getInstance().getToken();

        // The notice appears once per marker value. The marker is stored right after show(), which
        // returns at once, so it counts as seen even if no button is tapped. Storing a different
        // marker value would show a new notice to every user.
        if (!preferencesManager.getCheckedAlertRestore().equals("пройдено2")) {
            alertDialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle("Уважаемый Трансерфер!")
                    .setMessage("В новой версии приложения мы добавили новую аудиокнигу Тафти Жрица!\n\n" +
                            "Пожалуйста, поддержите приложение положительными отзывами и оценками, " +
                            "мы будем без устали усовершенствовать Трансерфинг Реальности!")
                    .setPositiveButton("Оставить отзыв", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Opens the app's store page through a VIEW intent marked browsable,
                            // so a browser or store app can handle it.
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ixdetro.transurfingfree"));
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("Закрыть", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .show();
            preferencesManager.setCheckedAlertRestore("пройдено2");
        }


        // One-time migration step. A logged-in user's stored email is pushed to the profile when
        // online, and a logged-out user is simply marked done. Nothing here sets the flag for
        // logged-in users, so this block runs on every onCreate while the flag stays unset.
        if (!preferencesManager.isUpdateTo_3_2_finished()) {
            if (preferencesManager.userIsLogged()) {

                if (AppUtil.deviseIsOnline(this)) {
                    new OwlyPanelProfile.Builder()
                            .setField(ProfileFields.email, preferencesManager.getAuthorizedUserEmail()).save();
                }
            } else {
                preferencesManager.set_update_to_3_2_finished();

            }

        }
    }

    /**
     * Binds the views and wires the listeners. It also creates preferencesManager, so it must run
     * before any code that reads that field.
     */
    public void initViews() {
        ViewUtil.initDefaultToolbarAndTabs("", this);
        mImageRefresh = findViewById(R.id.imageRefresh);
        mTextTitle = findViewById(R.id.textTitle);

        preferencesManager = new PreferencesManager(this);
        mFab = findViewById(R.id.fab);

        // The stored icon key picks the button image: empty hides it, and book or audio choose a
        // drawable. Any other value leaves the button as the layout defines it. Unlike onResume,
        // show() isn't called here.
        if (preferencesManager.getIcon().equals("")) {
            mFab.hide();
        } else if (preferencesManager.getIcon().equals("book")) {
            mFab.setImageResource(R.drawable.fab_icon);
        } else if (preferencesManager.getIcon().equals("audio")) {
            mFab.setImageResource(R.drawable.back_to_audio);
        }

        mViewSearch = findViewById(R.id.imageSearch);
        mDrawer = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);

        mImageRefresh.setOnClickListener(new OnClickRefresh());
        mViewSearch.setOnClickListener(new OnClickSearch());

        // A custom toggle is used so that closing the drawer triggers the pending page swap.
        // syncState draws the toolbar icon to match the drawer's current state.
        DrawerToggle toggle = new DrawerToggle(this, mDrawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(this);
        View headerView = navigationView.getHeaderView(0);
        mTextEmail = headerView.findViewById(R.id.textEmail);
        // If an update service is already running when the views are built, for example after
        // rotation, the spinner and loading flag are restored so they match it.
        if (AppUtil.isMyServiceRunning(UpdateMainDataService.class, this)) {
            startAnimationRunningService();
        }

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int versionCode = pInfo.versionCode;

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The account receiver is registered only between onStart and onStop. updateMenuHeader
        // runs here so the header catches any login change made while the screen was stopped.
        IntentFilter intentFilter = new IntentFilter("com.ixdetro.transurfingfree.RegisterAuthorizationRestoreUserService");
        registerReceiver(mRegisterAuthorizationRestoreUserReceiver,  intentFilter);
        updateMenuHeader();
    }

    @Override
    public void restorePassOnClickBack() {
        RegisterOrAuthorizationDialog.showDialog(this, true);
    }

    @Override
    public void onClickRestorePass( String email) {
        // A tap is ignored while an account request is running, so at most one register, login or
        // restore request is in flight. registerNewUser and loginUser use the same guard.
        if (!AppUtil.isMyServiceRunning(RegisterAuthorizationRestoreUserService.class, this)) {
            // 3: restore password request
            startService(RegisterAuthorizationRestoreUserService.getIntent(this,
                    RegisterAuthorizationRestoreUserService.RESTORE_PASSWORD_TASK_ID, email, ""));
        }
    }

    /**
     * Called when the update service broadcasts its finish phase. Clearing the flag lets the
     * refresh button start a new update.
     */
    public void serviceRunningFinished() {
        mMainDataIsLoading = false;
        mImageRefresh.clearAnimation();
    }

    /**
     * A logged-in user sees the email, aligned to the start. Otherwise an underlined sign-in
     * prompt is shown centered. The gravity is written into the text view's own layout params
     * object.
     */
    public void updateMenuHeader() {
        boolean userIsLogged = mPreferencesManager.userIsLogged();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mTextEmail.getLayoutParams();
        if (userIsLogged) {
            mTextEmail.setText(mPreferencesManager.getAuthorizedUserEmail());
            layoutParams.gravity = Gravity.START;
        } else {
            // The span covers the whole string, from index 0 to its length, so the full prompt is
            // underlined.
            SpannableString content = new SpannableString(getString(R.string.text_9));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            mTextEmail.setText(content);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        }
    }

    @Override
    public void registerNewUser( String email, String password) {
        if (!AppUtil.isMyServiceRunning(RegisterAuthorizationRestoreUserService.class, this)) {
            // 2: registration request
            startService(RegisterAuthorizationRestoreUserService.getIntent(this,
                    RegisterAuthorizationRestoreUserService.REGISTER_NEW_USER_TASK_ID, email, password));
        }
    }

    @Override
    public void loginUser(String email, String password) {
        if (!AppUtil.isMyServiceRunning(RegisterAuthorizationRestoreUserService.class, this)) {
            // 4: login request
            startService(RegisterAuthorizationRestoreUserService.getIntent(this,
                    RegisterAuthorizationRestoreUserService.AUTHORIZATION_USER_TASK_ID, email, password));
        }
    }

    @Override
    public void showDialogRestorePassword( String email) {
        RestorePassDialog restorePassDialog = RestorePassDialog.newInstance(email);
        // Shown through the platform fragment manager, not the support one that holds the pages.
        restorePassDialog.show(getFragmentManager(), RestorePassDialog.class.getName());
    }

    @Override
    public void clickSkipRegistration() {
        // Unless the first flag is "yes", skipping registration starts restoring purchases when
        // online or shows the offline toast. clickCloseRegistration behaves the same way.
        if (!mPreferencesManager.getFirst().equals("yes")) {
            if (AppUtil.deviseIsOnline(this)) {
                RestorePurchasedService.startService(this);
            } else ViewUtil.showToast(this, R.string.text_69);
        }
    }

    @Override
    public void clickCloseRegistration() {
        if (!mPreferencesManager.getFirst().equals("yes")) {
            if (AppUtil.deviseIsOnline(this)) {
                RestorePurchasedService.startService(this);
            } else ViewUtil.showToast(this, R.string.text_69);
        }
    }

    public void onClickFab(View view) {
        ViewUtil.openLastReaderBook(this);
    }

    /**
     * Reports a search-tap analytics event, then opens the search screen.
     */
    class OnClickSearch implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            YandexMetrica.reportEvent("Страница Библиотека", "{\"Поиск *тап\":\"Поиск *тап\"}");

            Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void signOut() {
        // Clearing the flag and the stored email turns the header back into the sign-in prompt.
        mPreferencesManager.setUserIsLogged(false);
        mPreferencesManager.setAuthorizedUserEmail("");
        updateMenuHeader();
    }

    class OnClickRefresh implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The loading flag blocks repeated taps while an update runs. The spinner starts
            // before the service so the flag is set at once. When offline, a toast is shown and no
            // service starts.
            if (!mMainDataIsLoading) {
                if (AppUtil.deviseIsOnline(MainActivity.this)) {
                    startAnimationRunningService();
                    Intent intent = new Intent(v.getContext(), UpdateMainDataService.class);
                    startService(intent);
                } else Toast.makeText(MainActivity.this, getString(R.string.text_69), Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // Repeats the icon choice from initViews but also calls show(). A button hidden earlier
        // therefore reappears once a book or audio icon key is stored, such as after returning
        // from another screen.
        if (mPreferencesManager.getIcon().equals("")) mFab.hide();
        else
            if (mPreferencesManager.getIcon().equals("book")) {
                mFab.setImageResource(R.drawable.fab_icon);
                mFab.show();
            } else if (mPreferencesManager.getIcon().equals("audio")) {
                mFab.setImageResource(R.drawable.back_to_audio);
                mFab.show();
            }

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The rotation repeats forever. Only clearAnimation in serviceRunningFinished stops it,
     * together with clearing the flag.
     */
    public void startAnimationRunningService() {
        mMainDataIsLoading = true;
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_animation);
        anim.setRepeatCount(Animation.INFINITE);
        mImageRefresh.startAnimation(anim);
    }

    @Override
    public boolean onNavigationItemSelected( MenuItem item) {
        mNextFragmentId = item.getItemId();

        mDrawer.closeDrawer(GravityCompat.START);

        // Updates the button image from preferencesManager without calling show(), so a hidden
        // button stays hidden until onResume.
        if (preferencesManager.getIcon().equals("")) mFab.hide();
        else
        if (preferencesManager.getIcon().equals("book")) {
            mFab.setImageResource(R.drawable.fab_icon);
        } else if (preferencesManager.getIcon().equals("audio")) {
            mFab.setImageResource(R.drawable.back_to_audio);
        }
        return true;
    }

    /**
     * Example: picking Settings sets mNextFragmentId to nav_settings. When the drawer closes, this
     * method builds a SettingsFragment, hides search and sets the title from text_8.
     */
    public void replaceCurrentFragment() {
        Fragment fragment = null;

        // The current id takes the new value before it is checked, so an unknown id is stored even
        // though the final else returns before any transaction.
        mCurrentFragmentId = mNextFragmentId;
        if (mCurrentFragmentId == R.id.navLibrary) {
            YandexMetrica.reportEvent("Страница Библиотека", "{\"Посещение страницы\":\"Посещение страницы\"}");
            fragment = new LibraryFragment();
            mViewSearch.setVisibility(View.VISIBLE);
        } else if (mCurrentFragmentId == R.id.nav_collection) {
            YandexMetrica.reportEvent("Страница Подборки", "{\"Посещение страницы\":\"Посещение страницы\"}");
            fragment = new CollectionsFragment();
            mViewSearch.setVisibility(View.GONE);
        } else if (mCurrentFragmentId == R.id.nav_my_books) {
            YandexMetrica.reportEvent("Страница Мои книги", "{\"Посещение страницы\":\"Посещение страницы\"}");
            fragment = new MyBooksFragment();
            mViewSearch.setVisibility(View.GONE);
        } else if (mCurrentFragmentId == R.id.nav_settings) {
            YandexMetrica.reportEvent("Страница Настройки", "{\"Посещение страницы\":\"Посещение страницы\"}");
            fragment = new SettingsFragment();
            mViewSearch.setVisibility(View.GONE);
        } else if (mCurrentFragmentId == R.id.taro){
            YandexMetrica.reportEvent("Страница Таро", "{\"Посещение страницы\":\"Посещение страницы\"}");
            fragment = new TaroNavigationFragment();
            mViewSearch.setVisibility(View.GONE);
        }
        else return;
        // commit is asynchronous, so the new fragment attaches on a later pass of the main thread
        // and not within this call.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer, fragment )
                .commit();

        updateTitleAndMenu(mCurrentFragmentId);
    }

    /**
     * Maps a page id to its title string. An id outside the five pages falls back to the library
     * title.
     */
    public void updateTitleAndMenu(int currentFragmentId) {
        String title;
        if (currentFragmentId == R.id.navLibrary) {
            title = getString(R.string.text_5);
        } else if (currentFragmentId == R.id.nav_collection) {
            title = getString(R.string.text_6);
        } else if (currentFragmentId == R.id.nav_my_books) {
            title = getString(R.string.text_7);
        } else if (currentFragmentId == R.id.nav_settings) {
            title = getString(R.string.text_8);
        } else if (currentFragmentId == R.id.taro)
            title = getString(R.string.taro);
        else title = getString(R.string.text_5);
        mTextTitle.setText(title);
    }

    @Override
    protected void onSaveInstanceState( Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved id is read back in onRestoreInstanceState after recreation.
        outState.putInt(CURRENT_FRAGMENT_ID_TAG, mCurrentFragmentId);
    }

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int currentFragmentId = savedInstanceState.getInt(CURRENT_FRAGMENT_ID_TAG);
        // The fragment manager restores the page itself; its id, the title and the search icon
        // are restored here, so choosing the shown page again changes nothing.
        mCurrentFragmentId = mNextFragmentId = currentFragmentId;
        mViewSearch.setVisibility(currentFragmentId == R.id.navLibrary ? View.VISIBLE : View.GONE);
        updateTitleAndMenu(currentFragmentId);
    }

    public void onClickLoginOrClose( View view) {
        // A logged-out user gets the register-or-login dialog. A logged-in user gets a sign-out
        // confirmation dialog instead.
        if (!mPreferencesManager.userIsLogged()) {
            RegisterOrAuthorizationDialog.showDialog(this, true);
        } else {
            QuestionSignOutDialog questionSignOutDialog = new QuestionSignOutDialog();
            questionSignOutDialog.show(getFragmentManager(), "");
        }
    }

    /**
     * Handles account-service results by refreshing the header first, then letting ViewUtil show
     * the message carried in the intent.
     */
    class RegisterAuthorizationRestoreUserReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context,  Intent intent) {
            updateMenuHeader();

            ViewUtil.showRegisterOrAuthorizationMessage(MainActivity.this, intent);
        }
    }

    class UpdateMainDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive( Context context,  Intent intent) {
            // A missing extra defaults to the library-loading phase, so only an explicit finish
            // phase stops the spinner.
            int currentPhaseId = intent.getIntExtra("current_phase_id", UpdateMainDataService.PHASE_LOADING_LIBRARY_ID);
            // phase 6 ends the data update
            if (currentPhaseId == UpdateMainDataService.PHASE_FINISH_ID) {
                serviceRunningFinished();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors the registration in onStart. Each start/stop pair registers and unregisters this
        // receiver once.
        unregisterReceiver(mRegisterAuthorizationRestoreUserReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onCreate, then fetches the billing instance again to stop
        // its service connection.
        unregisterReceiver(mUpdateMainDataReceiver);
        TransBillingManager transBillingManager = TransBillingManager.getInstance();
        transBillingManager.stopServiceConnection();
    }

    /**
     * Ties the toolbar icon to the drawer, and builds a new page only after the drawer has fully
     * closed.
     */
    class DrawerToggle extends ActionBarDrawerToggle {
        public DrawerToggle( Activity activity,  DrawerLayout drawerLayout,@Nullable  Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        @Override
        public void onDrawerClosed( View drawerView) {
            super.onDrawerClosed(drawerView);
            // Compares the recorded target with the shown page, so closing the drawer without a
            // new pick swaps nothing.
            if (mNextFragmentId != mCurrentFragmentId) {
                replaceCurrentFragment();
            }
        }
    }
}
