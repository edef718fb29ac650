/*
 * Shows the detail page for one book, chosen by the "id_book" intent extra, and runs its read,
 * listen and buy actions. A BookAllInformationLoader fills the page; onLoadFinished sets
 * mCurrentBook and the free and purchased flags that the click handlers read, so those handlers
 * assume the load has finished. Book downloads go through LoadBookService, whose broadcast reaches
 * CurrentBookLoadReceiver while the activity is started. Audio track lists are fetched over HTTP
 * by AsyncFetch or AsyncFetch2, cached in DBManager and opened through endPlayer. Purchases start
 * in the billing manager and end in onPurchased or the purchase-check loaders, which switch the
 * buttons to their purchased state; PreferencesManager stores the last opened item, which also
 * picks the floating button's icon.
 */
package com.ixdetro.transurfingfree.views.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.handlers.LoadBookService;
import com.ixdetro.transurfingfree.handlers.RegisterAuthorizationRestoreUserService;
import com.ixdetro.transurfingfree.handlers.RestorePurchasedService;
import com.ixdetro.transurfingfree.handlers.ServiceClient;
import com.ixdetro.transurfingfree.model.data.AudioData;
import com.ixdetro.transurfingfree.model.data.Book;
import com.ixdetro.transurfingfree.model.data.BookAllInformation;
import com.ixdetro.transurfingfree.model.data.LoaderIds;
import com.ixdetro.transurfingfree.model.loaders.BookAllInformationLoader;
import com.ixdetro.transurfingfree.model.loaders.CheckThatAudioPurchased;
import com.ixdetro.transurfingfree.model.loaders.CheckThatBookPurchased;
import com.ixdetro.transurfingfree.model.persistent.DBManager;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.new_billing.BillingListener;
import com.ixdetro.transurfingfree.new_billing.TransBillingManager;
import com.ixdetro.transurfingfree.readerfolder.ActivityReader;
import com.ixdetro.transurfingfree.readerfolder.ReaderAppUtil;
import com.ixdetro.transurfingfree.utils.AppUtil;
import com.ixdetro.transurfingfree.utils.ViewUtil;
import com.ixdetro.transurfingfree.views.adapters.CoverBookHorizontalListAdapter;
import com.ixdetro.transurfingfree.views.custom.MyHorizontalLinearLayoutManager;
import com.ixdetro.transurfingfree.views.custom.ScrollViewExt;
import com.ixdetro.transurfingfree.views.custom.SpacesItemDecoration;
import com.ixdetro.transurfingfree.views.fragments.dialogs.QuestionSaveFragmentDialog;
import com.ixdetro.transurfingfree.views.fragments.dialogs.RegisterOrAuthorizationDialog;
import com.ixdetro.transurfingfree.views.fragments.dialogs.RestorePassDialog;
import com.ixdetro.transurfingfree.views.interfaces.FabListener;
import com.ixdetro.transurfingfree.views.interfaces.QuestionSaveFragmentDialogListener;
import com.ixdetro.transurfingfree.views.interfaces.RegisterOrAuthorizationDialogListener;
import com.ixdetro.transurfingfree.views.interfaces.RestorePassDialogListener;
import com.yandex.metrica.YandexMetrica;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the page loader callbacks, the activity answers the dialog, floating-button, billing and
 * Observer callbacks, so the dialogs and the billing manager call back into it directly.
 */
public class CurrentBookInfoActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<BookAllInformation>,
        FabListener, RegisterOrAuthorizationDialogListener, RestorePassDialogListener, QuestionSaveFragmentDialogListener, Observer, BillingListener {

    /**
     * Key used both for the intent extra and for the loader bundle entry that carries the
     * mustUpdate flag to BookAllInformationLoader.
     */
    public static String LOAD_PURCHASED_BOOK_TAG = "load_saved_books";
    /**
     * Folder under getFilesDir() and file extension that openReaderActivity joins with the book
     * id; for example, id 42 gives <files dir>/epubBooks/42.epub.
     */
    public static final String BOOK_FOLDER = "/epubBooks/";
    public static final String BOOK_FORMAT = ".epub";

    /**
     * Bundle keys that carry the purchase data and its signature into the purchase-check loaders.
     */
    private static String DATA_SIGNATURE_TAG = "dataSignature";
    private static String PURCHASE_DATA_TAG = "purchaseData";

    private View mLayoutBookInfo;
    private ProgressBar mProgressBarBookInfo;

    private ImageView mImageBookCover;
    private TextView mTextBookName, mTextBookAuthors, mTextBookType, mTextDescription, mTextReadMore, mTextReadBookIn;
    private TextView mTitleListMoreFromAuthor;
    private RecyclerView mListMoreFromAuthor, mListSimilarBooks;
    private ProgressBar mProgressBarBookLoad;
    /**
     * These static fields are reassigned in initViews each time an instance is created;
     * button_audio_buy is the audio buy button.
     */
    public static Button mBtnFirst, mBtnSecond, button_audio_buy;
    private FloatingActionButton mFloatingActionButton;

    /**
     * True while the description is cut to the short line count; OnClickReadMore flips it.
     */
    private boolean mDescriptionIsShort = true;
    private boolean stopLoad = false;

    /**
     * Both fields are registered in onStart and unregistered in onStop, so service results arrive
     * only while the activity is started.
     */
    private CurrentBookLoadReceiver mLoadBookReceiver;
    private BroadcastReceiver billingReceiver;
    private RegisterAuthorizationRestoreUserReceiver mRegisterAuthorizationRestoreUserReceiver;

    /**
     * These are set in onLoadFinished. The free flags come from a price string equal to "0", and
     * the purchased flags come from the loader result; updateStateToPurchased and
     * updateStateToPurchasedAudio later set the purchased flags to true.
     */
    private Book mCurrentBook;
    /**
     * mCurrentClickIsFragment tells LoadBookService and the handlers whether the current request
     * is for the sample fragment or for the full book.
     */
    private boolean mCurrentBookIsFree, mCurrentBookIsPurchased, mCurrentClickIsFragment;
    private boolean mCurrentAudioIsFree, mCurrentAudioIsPurchased;
    private PreferencesManager mPreferencesManager;
    /**
     * Matches the action LoadBookService broadcasts; onStart registers mLoadBookReceiver with it.
     */
    IntentFilter intentFilter = new IntentFilter(       LoadBookService.BROADCAST_ACTION_TAG);
    /**
     * Builds the intent that opens this page. idBook goes under "id_book" and mustUpdate under
     * LOAD_PURCHASED_BOOK_TAG, and onCreate copies both into the loader bundle.
     */
    public static Intent  getIntent(Context context, int idBook, boolean mustUpdate){
        Intent intent = new Intent(context, CurrentBookInfoActivity.class);
        intent.putExtra("id_book",idBook);
        intent.putExtra(LOAD_PURCHASED_BOOK_TAG, mustUpdate);
        return intent;
    }
    TransBillingManager transBillingManager;
    /**
     * Records the last buy path: 1 after the book buy button or a successful return from the
     * reader, 2 after the audio buy button.
     */
    int last_click=0;
    /**
     * Sets up the views and the audio button, then starts or reattaches the page loader. The page
     * content stays hidden behind a progress bar until onLoadFinished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_book_info);
        transBillingManager = TransBillingManager.getInstance();
        // This must be set before initViews, which reads the stored icon preference to choose the
        // floating button's image.
        mPreferencesManager = new PreferencesManager(this);
        initViews();
        billingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

            }
        };

        // A tap goes through AudioClick, which uses the cached track list when it has entries. A
        // long press fetches the list from the server through AsyncFetch2, which replaces the
        // cached list.
        button_audio = (Button) findViewById(R.id.btnFragment2);
        button_audio.setOnClickListener(new AudioClick());
        button_audio.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // This read only refreshes data; AsyncFetch2 rebuilds the list from the server
                // response whatever the cache held.
                DBManager db = DBManager.getInstance(CurrentBookInfoActivity.this);
                db.open();
                data = db.getAudioList(String.valueOf(audio_id));
                db.close();
                if(AppUtil.deviseIsOnline(CurrentBookInfoActivity.this)) {
                    new AsyncFetch2().execute();
                } else {
                   // Offline, the long press only shows text_69 and leaves the cache unchanged.
                   ViewUtil.showToast(CurrentBookInfoActivity.this, R.string.text_69);
                }
                return true;
            }
        });
        LoaderManager loaderManager = getSupportLoaderManager();
        // A missing extra defaults to id 0. The id as text also keys the audio track cache and the
        // audio request.
        int idBook = getIntent().getIntExtra("id_book",0);
        audio_id = String.valueOf(idBook);
        boolean mustUpdate = getIntent().getBooleanExtra(LOAD_PURCHASED_BOOK_TAG, false);

        Bundle bundle = new Bundle();
        bundle.putInt("id_book",idBook);
        bundle.putBoolean(LOAD_PURCHASED_BOOK_TAG,mustUpdate);

        // With no existing loader, restartLoader plus forceLoad starts a fresh load. If one
        // survives, for example after rotation, initLoader reattaches to it and delivers its
        // result again. In that case the progress view is shown here, because onCreateLoader is
        // not called.
        Loader loader = loaderManager.getLoader(LoaderIds.BOOK_ALL_INFORMATION_LOADER_ID);
        if(loader == null){
            loader = loaderManager.restartLoader(LoaderIds.BOOK_ALL_INFORMATION_LOADER_ID,bundle,this);
            loader.forceLoad();
        } else {
            loaderManager.initLoader(LoaderIds.BOOK_ALL_INFORMATION_LOADER_ID, bundle, this);
            changeVisibilityBookInfo(true);
        }

        mLoadBookReceiver = new CurrentBookLoadReceiver();
        mRegisterAuthorizationRestoreUserReceiver = new RegisterAuthorizationRestoreUserReceiver();

        // If a download started earlier is still running, the buttons go back to their loading
        // state. mCurrentBookIsFree is still false at this point, so the buy button is hidden as
        // well.
        if(AppUtil.isMyServiceRunning(LoadBookService.class,this)){
            changeVisibilityProgressBar(true);
        }

    }
    /**
     * Binds the views and click listeners. It reads mPreferencesManager, so onCreate must create
     * that first.
     */
    public void initViews(){
        ViewUtil.initDefaultToolbar("",this,true);

        mTextReadBookIn = findViewById(R.id.textReadBookIn);

        mTextDescription = findViewById(R.id.textDescription);
        mTextReadMore = findViewById(R.id.textReadMore);

        mLayoutBookInfo = findViewById(R.id.layoutAllData);
        mProgressBarBookInfo = findViewById(R.id.progressBarInfoLoad);
        mProgressBarBookLoad = findViewById(R.id.progressBarBookLoad);

        mImageBookCover = findViewById(R.id.imageBookCover);
        mTextBookName = findViewById(R.id.textBookName);
        mTextBookAuthors = findViewById(R.id.textBookAuthors);
        mTextBookType = findViewById(R.id.textBookType);

        mTitleListMoreFromAuthor = findViewById(R.id.titleListMoreFromAuthor);
        mBtnSecond = findViewById(R.id.btnBuy);
        mBtnFirst = findViewById(R.id.btnFragment);

        mTextReadMore.setOnClickListener(new OnClickReadMore());

        // Spacing in pixels, passed to SpacesItemDecoration for both horizontal lists.
        int sizeDecoration = getResources().getDimensionPixelSize(R.dimen.dimen_22);

        mListMoreFromAuthor = findViewById(R.id.recyclerMoreFromAuthor);
        mListSimilarBooks = findViewById(R.id.recyclerSimilarBooks);

        initRecyclerView(mListMoreFromAuthor,sizeDecoration);
        initRecyclerView(mListSimilarBooks,sizeDecoration);

        mFloatingActionButton = findViewById(R.id.fab);

        // The stored icon value picks the floating button's state: "audio" or "book" choose an
        // image, an empty value hides the button, and any other value leaves the layout default.
        if (mPreferencesManager.getIcon().equals("audio")) {
            mFloatingActionButton.setImageResource(R.drawable.back_to_audio);
        } else if (mPreferencesManager.getIcon().equals("book")) {
            mFloatingActionButton.setImageResource(R.drawable.fab_icon);

        } else if(mPreferencesManager.getIcon().equals("")) {
            mFloatingActionButton.hide();
        }



        ScrollViewExt scrollView = (ScrollViewExt)findViewById(R.id.scrollView);
        // Passes this activity to the custom scroll view as its listener.
        scrollView.setScrollViewListener(this);
        button_audio_buy = (Button)findViewById(R.id.btnBuy2);
        mBtnSecond.setOnClickListener(new OnClickLoadingFullBook());
        button_audio_buy.setOnClickListener(new OnClickLoadingFullBookAudio());
        mBtnFirst.setOnClickListener(new OnClickBtnFragment());
        // Opens the downloaded book in an external EPUB app. mCurrentBook must already be loaded,
        // and this link is made visible only once the book is readable.
        mTextReadBookIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final File bookFile = AppUtil.getPublicBookFileById(CurrentBookInfoActivity.this, mCurrentBook.getId());
                final Intent intent = new Intent(Intent.ACTION_VIEW);

                Uri tempUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tempUri = FileProvider.getUriForFile(CurrentBookInfoActivity.this, "com.ixdetro.transurfingfree.provider", bookFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    tempUri = Uri.fromFile(bookFile);
                }
                intent.setDataAndType(tempUri, "application/epub+zip");
                // Also grants read and write access on the URI to each app that resolves the
                // intent, in addition to the flags carried on the intent.
                List<ResolveInfo> resInfoList = getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, tempUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                // The start is posted to this thread's message queue. If no app can open EPUB, the
                // ActivityNotFoundException is caught and text_86 is shown.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ViewUtil.showToast(CurrentBookInfoActivity.this,R.string.text_86);
                        }
                    }
                });

            }});
    }
    /**
     * BUY_BOOKREQUES is the request code openReaderActivity uses, and onActivityResult handles it.
     */
    final int REQUEST_READ_CALL = 112;
    public static final int BUY_BOOKREQUES = 6677;
    final int REQUEST_STORAGE = 113;
    final int REQUEST_DOWNLOAD = 114;
    /**
     * Timeouts in milliseconds for the audio track list requests.
     */
    final int CONNECTION_TIMEOUT = 10000;
    final int READ_TIMEOUT = 15000;
    /**
     * Billing callback. A SKU containing the first prefix switches the audio section to purchased.
     * A SKU containing the second prefix, or equal to the listed string, switches the book
     * section. Any other SKU changes nothing. The checks use contains, so a match anywhere in the
     * string counts.
     */
    @Override
    public void onPurchased(String sku) {
        if (sku.contains("com.ixdetro.transurfingfree.a")) {
            updateStateToPurchasedAudio();
        } else if (sku.contains("com.ixdetro.transurfingfree.b")||sku.equals("com.ixdetro.transurfing.b17")) {
           updateStateToPurchased();
        }
    }
    /**
     * Asks LoadBookService to fetch the book with the current free, purchased and fragment flags;
     * the result comes back by broadcast to CurrentBookLoadReceiver. Offline, it only shows
     * text_69. mCurrentBook must already be set by onLoadFinished.
     */
    public void startLoadingBook(){
        if(AppUtil.deviseIsOnline(this)) {
            changeVisibilityProgressBar(true);
            Intent loadBook = LoadBookService.getIntent(this, mCurrentBook.getId(), mCurrentBookIsFree, mCurrentBookIsPurchased, mCurrentClickIsFragment);
            startService(loadBook);
        } else {
            ViewUtil.showToast(this,R.string.text_69);
        }
    }
    /**
     * Runs AudioBuy, which decides on a background thread whether to start a purchase, mark the
     * audio as owned or open the player.
     */
    public void startLoadingAudio(){
        AudioBuy audioBuy = new AudioBuy();
        audioBuy.execute();
    }

    /**
     * Only results from the reader started with BUY_BOOKREQUES are handled. RESULT_OK loads the
     * full book just as the buy button does. Any other result offers to save the fragment, but
     * only when the last opened book was a fragment and it is not already in the local my-books
     * table.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == BUY_BOOKREQUES) {
            if (resultCode == RESULT_OK) {
                mCurrentClickIsFragment = false;
                last_click = 1;
                startLoadingBook();
            } else if (mPreferencesManager.lastOpenBookIsFragment() && !isMyBookInDb()) {
                new QuestionSaveFragmentDialog().show(getFragmentManager(), QuestionSaveFragmentDialog.class.getName());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Starts the register task only when the service is not already running, so a second request
     * made while one is running is dropped. The outcome comes back through
     * RegisterAuthorizationRestoreUserReceiver.
     */
    @Override
    public void registerNewUser(String email, String password) {

        if(!AppUtil.isMyServiceRunning(RegisterAuthorizationRestoreUserService.class,this)) {
            Intent intent = RegisterAuthorizationRestoreUserService.getIntent(this, RegisterAuthorizationRestoreUserService.REGISTER_NEW_USER_TASK_ID, email, password);
            startService(intent);
        }
    }

    /**
     * Login follows the same single-request rule as registration and reports back through the same
     * receiver.
     */
    @Override
    public void loginUser(String email, String password) {
        if(!AppUtil.isMyServiceRunning(RegisterAuthorizationRestoreUserService.class,this)) {
            Intent intent = RegisterAuthorizationRestoreUserService.getIntent(this, RegisterAuthorizationRestoreUserService.AUTHORIZATION_USER_TASK_ID, email, password);
            startService(intent);
        }
    }

    /**
     * Each DB helper opens and closes the shared DBManager around a single call; is_buy is stored
     * with the book.
     */
    public void addMyBookToDb(boolean is_buy){
        DBManager db = DBManager.getInstance(this);
        db.open();
        db.addMyBook(mCurrentBook, is_buy);
        db.close();
    }
    /**
     * True when the current book is already in the local my-books table; mCurrentBook must be
     * loaded.
     */
    public boolean isMyBookInDb(){
        DBManager db = DBManager.getInstance(this);
        db.open();
        boolean saved = db.isMyBook(mCurrentBook.getId());
        db.close();
        return saved;
    }
    public void addMyBookToDbAudio(boolean is_buy){
        DBManager db = DBManager.getInstance(this);
        db.open();
        db.addMyBookAudio(mCurrentBook, is_buy);
        db.close();
    }

    /**
     * Checks a book purchase under loader id 8. The first call creates the loader and forces it to
     * load. A later call reattaches through initLoader, which keeps the existing loader and its
     * original bundle, and shows the page progress view.
     */
    public void startCheckPurchaseLoader(String purchaseData, String dataSignature){
        LoaderManager loaderManager = getSupportLoaderManager();
        Bundle bundle = new Bundle();
        bundle.putString(PURCHASE_DATA_TAG,purchaseData);
        bundle.putString(DATA_SIGNATURE_TAG,dataSignature);
        Loader loader = loaderManager.getLoader(8);
        if(loader == null){
            loader = loaderManager.restartLoader(8,bundle,new CheckPurchasedLoaderCallback());
            loader.forceLoad();
        } else {
            loader = loaderManager.initLoader(8,bundle,new CheckPurchasedLoaderCallback());
            changeVisibilityBookInfo(true);
        }
    }
    /**
     * Audio counterpart of the book purchase check, under loader id 10 so the two checks never
     * share a loader.
     */
    public void startCheckPurchaseLoaderAudio(String purchaseData, String dataSignature){
        LoaderManager loaderManager = getSupportLoaderManager();
        Bundle bundle = new Bundle();
        bundle.putString(PURCHASE_DATA_TAG,purchaseData);
        bundle.putString(DATA_SIGNATURE_TAG,dataSignature);
        Loader loader = loaderManager.getLoader(10);
        if(loader == null){
            loader = loaderManager.restartLoader(10,bundle,new CheckPurchasedLoaderCallbackAudio());
            loader.forceLoad();
        } else {
            loader = loaderManager.initLoader(10,bundle,new CheckPurchasedLoaderCallbackAudio());
            changeVisibilityBookInfo(true);
        }
    }

    /**
     * Callbacks for the book purchase check. A true result switches to the purchased state, which
     * also opens the reader; false shows text_76.
     */
    class CheckPurchasedLoaderCallback implements LoaderManager.LoaderCallbacks<Boolean> {

        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            String purchaseData = args.getString(PURCHASE_DATA_TAG);
            String dataSignature =args.getString(DATA_SIGNATURE_TAG);
            return new CheckThatBookPurchased(CurrentBookInfoActivity.this, mCurrentBook, purchaseData, dataSignature);
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean purchasedResult) {
            // The Boolean is unboxed here, so the loader must deliver a non-null value.
            if(purchasedResult){
                updateStateToPurchased();
            } else {
                ViewUtil.showToast(CurrentBookInfoActivity.this,R.string.text_76);
            }
       }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {

        }
    }
    /**
     * Callbacks for the audio purchase check. A true result switches the audio buttons to
     * purchased; false shows the same text_76 message as the book check.
     */
    class CheckPurchasedLoaderCallbackAudio implements LoaderManager.LoaderCallbacks<Boolean> {

        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            String purchaseData = args.getString(PURCHASE_DATA_TAG);
            String dataSignature =args.getString(DATA_SIGNATURE_TAG);
            return new CheckThatAudioPurchased(CurrentBookInfoActivity.this, mCurrentBook, purchaseData, dataSignature);
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean purchasedResult) {
            if(purchasedResult){
                updateStateToPurchasedAudio();
            } else {
                ViewUtil.showToast(CurrentBookInfoActivity.this,R.string.text_76);
            }
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {

        }
    }
    /**
     * Hides the buy button and its separator, turns the first button into a full-book read action
     * and shows the open-in-another-app link. It then opens the reader at once; openReaderActivity
     * only shows a toast if the file is not on disk yet.
     */
    public void updateStateToPurchased(){
        mCurrentBookIsPurchased = true;
        mBtnSecond.setVisibility(View.GONE);
        mBtnFirst.setText("Читать");
        mBtnFirst.setOnClickListener(new OnClickReadFullBook(false));
        View view = findViewById(R.id.separatorButtons);
        view.setVisibility(View.GONE);
        mTextReadBookIn.setVisibility(View.VISIBLE);
        openReaderActivity(false);
    }
    /**
     * Audio counterpart: hides the audio buy button and its separator and relabels the audio
     * button. Unlike the book version, it does not open the player.
     */
    public void updateStateToPurchasedAudio(){
        mCurrentAudioIsPurchased = true;
        button_audio_buy.setVisibility(View.GONE);
        button_audio.setText("Слушать");
        View view = findViewById(R.id.separatorButtons2);
        view.setVisibility(View.GONE);
    }

    /**
     * Hands each register, login or restore result intent to ViewUtil, which shows the matching
     * message.
     */
    class RegisterAuthorizationRestoreUserReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            ViewUtil.showRegisterOrAuthorizationMessage(CurrentBookInfoActivity.this,intent);
        }
    }
    /**
     * Reports on a background thread that the free book was added for the stored user hash; no
     * result is used.
     */
    class MyTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }
        @Override
        protected Void doInBackground(Void... params) {
            ServiceClient.addFreeBookToMyBookInServer(mPreferencesManager.getUserHash(),mCurrentBook.getId());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }
    /**
     * Handles the result LoadBookService broadcasts after a book download.
     */
    class CurrentBookLoadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.wtf("TAG","Tryin to open book from reciever");
            // Every broadcast ends the loading state first, so the buttons come back whatever the
            // result.
            changeVisibilityProgressBar(false);
            // A missing result_value counts as 2 and a missing fragment flag counts as true. Value
            // 1 means success. For a paid book it opens the reader on the fragment, switches to
            // the purchased state if the book is owned, or else stores the SKU from the intent and
            // starts the billing flow. For a free book it records the book on the server and
            // locally and makes the first button read the full book. Value 3 shows text_76, and
            // every other value shows text_75.
            int resultValue = intent.getIntExtra("result_value", 2);
            boolean thisAuditionLoading = intent.getBooleanExtra("this_loading_for_open_fragment", true);
            if (resultValue == 1) {
                if (!mCurrentBookIsFree) {
                    if (thisAuditionLoading) {
                        openReaderActivity(true);
                    } else if (mCurrentBookIsPurchased) {
                        updateStateToPurchased();
                    } else {
                        String sku = intent.getStringExtra("purchase_sku");
                        mCurrentBook.setBookSku(sku);
                        TransBillingManager.getInstance().initiatePurchaseFlow(CurrentBookInfoActivity.this, sku, null, "inapp");
                        YandexMetrica.reportEvent("Тап Купить книгу/аудио");
                    }
                } else {
                    MyTask t = new MyTask();
                    t.execute();
                    addMyBookToDb(true);
                    mBtnFirst.setText("Читать");

                    mBtnFirst.setOnClickListener(new OnClickReadFullBook(true));
                    mTextReadBookIn.setVisibility(View.VISIBLE);
                }
            } else if (resultValue == 3) {
                ViewUtil.showToast(context, R.string.text_76);
            } else {
                ViewUtil.showToast(context, R.string.text_75);
            }
        }
    }

    /**
     * Gives each list a horizontal layout manager and item spacing. setHasFixedSize declares that
     * the list's own size does not depend on its contents.
     */
    public void initRecyclerView(RecyclerView recyclerView, int sizeDecoration){
        MyHorizontalLinearLayoutManager linearHorizontalManager = new MyHorizontalLinearLayoutManager(this);
        recyclerView.setLayoutManager(linearHorizontalManager);
        recyclerView.addItemDecoration(new SpacesItemDecoration(sizeDecoration));
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Swaps the first button, and its separator if the layout has one, for the download progress
     * bar. The buy button is toggled only for paid books, because free books keep it hidden after
     * onLoadFinished.
     */
    public void changeVisibilityProgressBar(boolean showProgressBar){
        mProgressBarBookLoad.setVisibility(showProgressBar ? View.VISIBLE : View.GONE);
        mBtnFirst.setVisibility(showProgressBar ? View.GONE : View.VISIBLE);
        View view = findViewById(R.id.separatorButtons);
        if(view != null){
            view.setVisibility(showProgressBar ? View.GONE : View.VISIBLE);
        }
        if(!mCurrentBookIsFree){
            mBtnSecond.setVisibility(showProgressBar ? View.GONE : View.VISIBLE);
        }

    }
    /**
     * Switches between the page progress bar and the page content; true shows the progress bar.
     */
    public void changeVisibilityBookInfo(boolean showProgressBar){
        mProgressBarBookInfo.setVisibility(showProgressBar ? View.VISIBLE : View.GONE);
        mLayoutBookInfo.setVisibility(showProgressBar ? View.GONE : View.VISIBLE);
    }



    /**
     * Registers both receivers for the started period. The register and login receiver uses the
     * service's class name as its action.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("com.ixdetro.transurfingfree.RegisterAuthorizationRestoreUserService");
        registerReceiver(mRegisterAuthorizationRestoreUserReceiver,filter);
        registerReceiver(mLoadBookReceiver,intentFilter);
    }

    /**
     * Unregisters the same two receivers that onStart registered.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mRegisterAuthorizationRestoreUserReceiver);
        unregisterReceiver(mLoadBookReceiver);
    }

    /**
     * Replaces the current dialog flow with the restore-password dialog for the given email.
     */
    @Override
    public void showDialogRestorePassword(String email) {
        RestorePassDialog.newInstance(email).show(getFragmentManager(),RestorePassDialog.class.getName());
    }

    /**
     * When the stored first flag is not "yes", starts restoring purchases if the device is online
     * and shows text_69 if it is not. Closing the dialog runs the same logic.
     */
    @Override
    public void clickSkipRegistration() {

        if (!mPreferencesManager.getFirst().equals("yes")) {
            if (AppUtil.deviseIsOnline(this)) {
                RestorePurchasedService.startService(this);
            } else {
                ViewUtil.showToast(this, R.string.text_69);
            }
        }
    }

    @Override
    public void clickCloseRegistration() {

        if (!mPreferencesManager.getFirst().equals("yes")) {
            if (AppUtil.deviseIsOnline(this)) {
                RestorePurchasedService.startService(this);
            } else {
                ViewUtil.showToast(this, R.string.text_69);
            }
        }
    }

    /**
     * Only clears the stored login flag and email; no service is called.
     */
    @Override
    public void signOut() {
        mPreferencesManager.setUserIsLogged(false);
        mPreferencesManager.setAuthorizedUserEmail("");
    }

    /**
     * Goes back from the restore-password dialog to the register dialog, passing the opposite of
     * mCurrentClickIsFragment.
     */
    @Override
    public void restorePassOnClickBack() {
        RegisterOrAuthorizationDialog.showDialog(this, !mCurrentClickIsFragment);
    }

    /**
     * Starts the password-restore task with an empty password, unless the service is already
     * running.
     */
    @Override
    public void onClickRestorePass(String email) {
        if(!AppUtil.isMyServiceRunning(RegisterAuthorizationRestoreUserService.class,this)) {
            Intent intent = RegisterAuthorizationRestoreUserService.getIntent(this, RegisterAuthorizationRestoreUserService.RESTORE_PASSWORD_TASK_ID, email, "");
            startService(intent);

        }
    }

    /**
     * Reopens the last reader book through ViewUtil.
     */
    public void onClickFab(View view) {
        ViewUtil.openLastReaderBook(this);
    }

    /**
     * Answer from the save-fragment dialog: stores the book locally with is_buy set to false.
     */
    @Override
    public void onClickYesSaveFragment() {
        addMyBookToDb(false);
    }

    /**
     * Listeners for buttons
     */

    class OnClickReadFullBook implements View.OnClickListener{
        //boolean for check click in free book
        boolean mCurrentClickOpenFreeBook;

        /**
         * isFree is true when the book is free.
         */
        public OnClickReadFullBook(boolean isFree){
            this.mCurrentClickOpenFreeBook = isFree;
        }

        /**
         * A free book needs a logged-in user, so the register dialog opens instead. Purchased
         * books, and free books with a logged-in user, open in the reader as the full book.
         */
        @Override
        public void onClick(View v) {
            if(mCurrentClickOpenFreeBook && !mPreferencesManager.userIsLogged()){
                RegisterOrAuthorizationDialog.showDialog(CurrentBookInfoActivity.this,false);
            } else {
                openReaderActivity(false);
            }
        }
    }
    /**
     * Uses the cached track list for audio_id when it has entries and goes straight to endPlayer.
     * With an empty cache it fetches the list through AsyncFetch, which stores it and then calls
     * endPlayer. Offline, it shows text_69.
     */
    class AudioClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            DBManager db = DBManager.getInstance(CurrentBookInfoActivity.this);
            db.open();
            data = db.getAudioList(String.valueOf(audio_id));
            db.close();
            if(data.size()==0){
                if(AppUtil.deviseIsOnline(CurrentBookInfoActivity.this)) {
                    new AsyncFetch().execute();
                } else {
                    ViewUtil.showToast(CurrentBookInfoActivity.this,R.string.text_69);
                }
            } else {
                endPlayer();
            }
        }
    }

    class OnClickReadMore implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The flag flips first, so the first tap expands the text: short becomes false, giving
            // unlimited lines and the text_52 label.
            mDescriptionIsShort = !mDescriptionIsShort;
            if(mDescriptionIsShort) {
                mTextDescription.setMaxLines(getResources().getInteger(R.integer.short_count_text_lines));
                mTextReadMore.setText(getString(R.string.text_51));
            } else {
                mTextDescription.setMaxLines(Integer.MAX_VALUE);
                mTextReadMore.setText(getString(R.string.text_52));
            }

        }
    }

    /**
     * audio_id holds the book id as text, set in onCreate, and keys both the track cache and the
     * audio request.
     */
    String audio_id = "";
    Button button_audio;
    /**
     * Full-book download. It is also reached through the first button when a free or purchased
     * book's file is missing.
     */
    class OnClickLoadingFullBook implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            mCurrentClickIsFragment = false;
            last_click=1;
            startLoadingBook();
        }
    }
    /**
     * Audio buy path: clears the fragment flag so AudioBuy takes the purchase branch instead of
     * opening the sample player.
     */
    class OnClickLoadingFullBookAudio implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            last_click=2;
            mCurrentClickIsFragment = false;
            startLoadingAudio();
        }
    }

    /**
     * Sample download: LoadBookService fetches the fragment, and the receiver then opens the
     * reader on it for paid books.
     */
    class OnClickBtnFragment implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mCurrentClickIsFragment = true;
            startLoadingBook();
        }
    }


    /**
     * Shows the page progress bar and builds the loader from the bundle made in onCreate.
     */
    @Override
    public Loader<BookAllInformation> onCreateLoader(int id, Bundle args) {
        changeVisibilityBookInfo(true);
        int idBook = args.getInt("id_book");
        boolean mustUpdate = args.getBoolean(LOAD_PURCHASED_BOOK_TAG);
        return new BookAllInformationLoader(this,idBook,mustUpdate);
    }

    /**
     * Fills the whole page from the loaded data and sets the state the click handlers depend on,
     * then reveals the content at the end.
     */
    @Override
    public void onLoadFinished(Loader<BookAllInformation> loader, BookAllInformation data) {
        // A book that is neither saved nor in the catalog has no page to show.
        if (data == null) {
            finish();
            return;
        }
        mCurrentBook = data.getCurrentBook();
        // Book type 0 hides the audio row, 1 hides the book row, and any other value keeps both.
        // The same values choose which prices count for the analytics event below.
        int bookTypeId =  mCurrentBook.getBookTypeId();
        LinearLayout line_book = (LinearLayout)findViewById(R.id.linebook);
        LinearLayout line_audio = (LinearLayout)findViewById(R.id.lineaudio);
        if(bookTypeId==0) {
            line_audio.setVisibility(View.GONE);
        } else if(bookTypeId==1) {
            line_book.setVisibility(View.GONE);
        }
        mCurrentBookIsPurchased = data.currentBookIsPurchased();
        mCurrentAudioIsPurchased = data.currentAudioIsPurchased();
        int currentBookActionName = mCurrentBook.getActionNameId();
        // The action label is empty when the book carries the default resource id; otherwise it is
        // that string resource.
        String currentActionName = currentBookActionName != Book.DEFAULT_RESOURCE_ID ? getString(currentBookActionName) : "";
        ArrayList<Book> authorBooks = data.getBooksAuthor();
        ArrayList<Book> similarBooks = data.getSimilarBooks();
        // An empty related list hides its title, separator and list instead of showing an empty
        // strip.
        if(authorBooks.size() > 0){
            mListMoreFromAuthor.setAdapter(new CoverBookHorizontalListAdapter(this, authorBooks));
            mTitleListMoreFromAuthor.setText(getString(R.string.text_54, mCurrentBook.getAuthorsString()));
        } else {
            findViewById(R.id.separatorMoreFromAuthor).setVisibility(View.GONE);
            mTitleListMoreFromAuthor.setVisibility(View.GONE);
            mListMoreFromAuthor.setVisibility(View.GONE);
        }
        if(similarBooks.size() > 0){
            mListSimilarBooks.setAdapter(new CoverBookHorizontalListAdapter(this, similarBooks));
        } else {
            findViewById(R.id.titleListSimilarBooks).setVisibility(View.GONE);
            findViewById(R.id.separatorSimilarBooks).setVisibility(View.GONE);
            mListSimilarBooks.setVisibility(View.GONE);
        }


        float mWidthImage = getResources().getDimension(R.dimen.book_width);
        float density = getResources().getDisplayMetrics().density;

        // Uses a placeholder while the cover loads, then fits it to the centre with corners
        // rounded by 2 dp converted to pixels.
        RequestOptions imageLoadParams = new RequestOptions()
                .placeholder(R.drawable.book_placeholder)
                .fitCenter()
                .transform(new FitCenter(), new RoundedCorners(ReaderAppUtil.dpToPx(2)));

        // Glide ties the request to this activity's lifecycle and cross-fades the cover in.
        Glide.with(this)
                .load(mCurrentBook.getImageUrl())
                .apply(imageLoadParams)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(mImageBookCover);

        mTextBookAuthors.setText(mCurrentBook.getAuthorsString());
        mTextBookName.setText(mCurrentBook.getName());
        mTextBookType.setText(currentActionName);

        // Puts the action icon to the left of the label, with the colour from
        // getTextBookTypeColor.
        mTextBookType.setCompoundDrawablesWithIntrinsicBounds(mCurrentBook.getCurrentBookActionImageId(),0,0,0);
        mTextBookType.setTextColor(getTextBookTypeColor(mCurrentBook.getActionId()));

        String bookPriceString = mCurrentBook.getFormattedBookUsingPrice();
        String audioPriceString = mCurrentBook.getAudioBookUsingPrice();

        // A price counts as free only when its formatted string is exactly "0"; for example,
        // "0.00" would count as paid.
        mCurrentBookIsFree = bookPriceString.equals("0");
        mCurrentAudioIsFree = audioPriceString.equals("0");
        // Reports the paid-details event to YandexMetrica when the shown part is paid: the book
        // price for type 0, the audio price for type 1, and either one for type 2.
        if(bookTypeId==0) {
            if (!mCurrentBookIsFree) {
                YandexMetrica.reportEvent("Страница Библиотека","{\"Детали платной книги\":\"Детали платной книги\"}");
            }
        }else if(bookTypeId==1){
            if (!mCurrentAudioIsFree) {
                YandexMetrica.reportEvent("Страница Библиотека","{\"Детали платной книги\":\"Детали платной книги\"}");
            }
        }
        else if(bookTypeId==2){
            if((!mCurrentBookIsFree)||(!mCurrentAudioIsFree)){
                YandexMetrica.reportEvent("Страница Библиотека","{\"Детали платной книги\":\"Детали платной книги\"}");
            }
        }
        // Free or owned book: the buy button is removed. The first button reads the book if its
        // file is on disk; otherwise it downloads the full book first.
        if(mCurrentBookIsFree || mCurrentBookIsPurchased){
            mBtnSecond.setVisibility(View.GONE);
            findViewById(R.id.separatorButtons).setVisibility(View.GONE);

            if(data.isCurrentBookFileIsExist()){
                mBtnFirst.setText("Читать");
                mBtnFirst.setOnClickListener(new OnClickReadFullBook(mCurrentBookIsFree));
                mTextReadBookIn.setVisibility(View.VISIBLE);
            } else {
                mBtnFirst.setText("Читать");
                mBtnFirst.setOnClickListener(new OnClickLoadingFullBook());
            }

        } else {
            // Paid book that is not owned: the buy button shows the price through text_56, and the
            // first button keeps the fragment listener set in initViews.
            mBtnSecond.setText(getString(R.string.text_56, bookPriceString));
        }

        // Free or owned audio loses its buy button and gets the listen label; otherwise the audio
        // buy button shows the audio price.
        if(mCurrentAudioIsFree || mCurrentAudioIsPurchased ){
            button_audio_buy.setVisibility(View.GONE);
            findViewById(R.id.separatorButtons2).setVisibility(View.GONE);
            button_audio.setText("Слушать");


        } else {
            button_audio_buy.setText(getString(R.string.text_56, audioPriceString));
        }
        // The description is HTML. Without one, the read-more link and its separator are hidden.
        String bookDescription = data.getCurrentBookDescription();
        if(!TextUtils.isEmpty(bookDescription)){
            mTextDescription.setText(Html.fromHtml(bookDescription));
        } else {

            mTextReadMore.setVisibility(View.GONE);
            findViewById(R.id.separatorDescription).setVisibility(View.GONE);
        }


        // The content is revealed only now, after every view has its data.
        changeVisibilityBookInfo(false);
    }

    @Override
    public void onLoaderReset(Loader<BookAllInformation> loader) {

    }

    /**
     * Picks the icon from the stored value and shows the button unless that value is empty.
     */
    @Override
    public void showFab() {
        if (mPreferencesManager.getIcon().equals("audio")) {
            mFloatingActionButton.setImageResource(R.drawable.back_to_audio);
        } else if (mPreferencesManager.getIcon().equals("book")){
            mFloatingActionButton.setImageResource(R.drawable.fab_icon);
        }
        if (!mPreferencesManager.getIcon().equals("")) {
            mFloatingActionButton.show();
        }
    }

    @Override
    public void hideFab() {
        mFloatingActionButton.hide();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps the action id to a colour. ACTION_ID and any unknown id both give red.
     */
    public int getTextBookTypeColor(int actionId){
        int id = R.color.colorRed;

        if (actionId == Book.ACTION_ID) {
            id = R.color.colorRed;
        } else if (actionId == Book.ACTION_NOVELTY_ID) {
            id = R.color.colorYellow2;
        } else if (actionId == Book.ACTION_BEST_SELLER_ID) {
            id = R.color.colorBlue3;
        }
        return ContextCompat.getColor(this,id);
    }


    /**
     * Opens the audio player for the current book. Free audio with no logged-in user shows the
     * register dialog instead. Otherwise the preferences are set so that audio is the last opened
     * item, and the player starts with proba set to true when the audio is neither free nor
     * purchased.
     */
    public void endPlayer() {
        boolean f = mCurrentAudioIsFree;
        boolean r = mPreferencesManager.userIsLogged();
        // Uses the non-short-circuit & on two booleans, which gives the same result as && here.
        if (f & !r) {
            RegisterOrAuthorizationDialog.showDialog(this,false);
        } else {
            // For free audio, AudioBuy also runs; its result 1 with free audio stores the book in
            // the local audio table.
            if (f) startLoadingAudio();
            mFloatingActionButton.setImageResource(R.drawable.back_to_audio);
            // Stored as a fragment unless the audio is free or purchased, the same condition that
            // sets proba below.
            mPreferencesManager.setLastOpenBookIsFragment(mCurrentAudioIsFree || mCurrentAudioIsPurchased ? false : true);
            mPreferencesManager.setLastOpenBookId(mCurrentBook.getId());
            mPreferencesManager.setLAST_OPEN_BOOK_AUTHOR(mCurrentBook.getAuthorsString());
            mPreferencesManager.setLAST_OPEN_BOOK_NAME(mCurrentBook.getName());
            mPreferencesManager.setOperation(false);

            mPreferencesManager.setICON("audio");
            Intent Audio_intent = new Intent(this, Audio.class);

            boolean proba = (mCurrentAudioIsFree || mCurrentAudioIsPurchased) ? false : true;
            if(proba){
                YandexMetrica.reportEvent("Страница Библиотека","{\"Начать слушать *тап \":\"Начать слушать *тап \"}");
            }
            // The id is read back from the preference just set, so it equals mCurrentBook.getId().
            Audio_intent.putExtra("id", mPreferencesManager.getLastOpenBookId());
            Audio_intent.putExtra("avtor", mCurrentBook.getAuthorsString());
            Audio_intent.putExtra("kniga",  mCurrentBook.getName());
            Audio_intent.putExtra("proba", proba );
            Audio_intent.putExtra("imageUrl", mCurrentBook.getImageUrl());
            startActivity(Audio_intent);
        }
    }

    /**
     * Records the book as the last opened item, then starts ActivityReader for result with
     * BUY_BOOKREQUES, so returning from the reader goes through onActivityResult. isFragment
     * chooses between the sample (isFull false) and the full book. If the file is missing, only a
     * toast with its path appears, but the preferences are still updated.
     */
    public void openReaderActivity(boolean isFragment){

        mFloatingActionButton.setImageResource(R.drawable.fab_icon);
        mPreferencesManager.setLastOpenBookId(mCurrentBook.getId());
        mPreferencesManager.setLastOpenBookIsFragment(isFragment);
        mPreferencesManager.setOperation(true);
        mPreferencesManager.setICON("book");
        String dirPath = getFilesDir().getAbsolutePath() + BOOK_FOLDER;
        File bookFile = new File(dirPath, mCurrentBook.getId() + BOOK_FORMAT);
        if (bookFile.exists()) {
            if(!isFragment){
                YandexMetrica.reportEvent("Страница Библиотека","{\"Читалка\":\"полная\"}");
            } else {
                YandexMetrica.reportEvent("Страница Библиотека","{\"Читалка\":\"демо\"}");
            }
            Intent intent = new Intent(this, ActivityReader.class);
            intent.putExtra("bookId", mCurrentBook.getId());
            intent.putExtra("isFull", !isFragment);
            startActivityForResult(intent, BUY_BOOKREQUES);
        } else {
            Toast.makeText(this, "File not exist "+bookFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Refreshes the floating button's icon each time the page comes back to the foreground,
     * because another screen may have changed the stored value. Unlike showFab, it never calls
     * show() for a non-empty value.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mPreferencesManager.getIcon().equals("")) {
            mFloatingActionButton.hide();
        } else if (mPreferencesManager.getIcon().equals("book")) {
            mFloatingActionButton.setImageResource(R.drawable.fab_icon);
        } else if (mPreferencesManager.getIcon().equals("audio")) {
            mFloatingActionButton.setImageResource(R.drawable.back_to_audio);
        }
    }
    /**
     * Downloads the track list for audio_id with the user hash, caches it and opens the player.
     * During the request, the audio button is replaced by a progress bar.
     */
    private class AsyncFetch extends AsyncTask<String, String, String> {

        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            button_audio.setVisibility(View.GONE);
            ProgressBar progressBarBookLoad = (ProgressBar)findViewById(R.id.progressBarBookLoad2);
            progressBarBookLoad.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                PreferencesManager preferences = new PreferencesManager(CurrentBookInfoActivity.this);
                String userHash = preferences.getUserHash();
                // The request address goes through ServiceClient.server and carries audio_id, a
                // fixed app id and the stored user hash as query parameters.
                url = new URL(ServiceClient.server("https://api.audiobooks.example/api4/audio?id="+audio_id+"&app_id=51&hash="+userHash));
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return e.toString();
            }
            try {
                // openConnection does not contact the server yet; the timeouts apply to the
                // connect and read done by getResponseCode.
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setConnectTimeout(CONNECTION_TIMEOUT);


            } catch (IOException e1) {
                e1.printStackTrace();
                return e1.toString();
            }
            try {

                // A non-200 response returns "unsuccessful", and an IO error returns the exception
                // text. Either one then fails JSON parsing in onPostExecute and shows text_75.
                int response_code = conn.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;
                    // Line breaks are dropped while joining, which the JSON array does not need.
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    return (result.toString());
                } else {
                    return ("unsuccessful");
                }
            }  catch (IOException er) {
                er.printStackTrace();
                return er.toString();
            } finally {
                conn.disconnect();
            }
        }
        @Override
        protected void onPostExecute(String result) {
            // data is replaced by a new list before parsing; if the first element fails, it stays
            // empty.
            data   = new ArrayList<>();
            ProgressBar progressBarBookLoad = (ProgressBar)findViewById(R.id.progressBarBookLoad2);
            progressBarBookLoad.setVisibility(View.GONE);
            button_audio.setVisibility(View.VISIBLE);
            try {
                // Each element needs an int id, string section, string duration and int size. A
                // missing or mistyped field throws JSONException, so nothing is cached and the
                // player does not open.
                JSONArray jArr = new JSONArray(result);
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject jAud = jArr.getJSONObject(i);
                    AudioData wp = new AudioData(
                            jAud.getInt("id"),
                            jAud.getString("section"),
                            jAud.getString("duration"),
                            jAud.getInt("size"));
                    data.add(wp);

                }
                // Tracks are cached under audio_id, so the next tap finds them in AudioClick and
                // skips the network.
                DBManager db = DBManager.getInstance(CurrentBookInfoActivity.this);
                db.open();
                db.insertAudio(String.valueOf(audio_id), data);
                db.close();
                endPlayer();
            } catch (JSONException e) {
                e.printStackTrace();
                ViewUtil.showToast(CurrentBookInfoActivity.this, R.string.text_75);
            }
        }
    }
    /**
     * Same request and parsing as AsyncFetch, used by the long press. It deletes the cached tracks
     * for audio_id before inserting, so the cache is replaced rather than added to.
     */
    private class AsyncFetch2 extends AsyncTask<String, String, String> {

        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            button_audio.setVisibility(View.GONE);
            ProgressBar progressBarBookLoad = (ProgressBar)findViewById(R.id.progressBarBookLoad2);
            progressBarBookLoad.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                PreferencesManager preferences = new PreferencesManager(CurrentBookInfoActivity.this);
                String userHash = preferences.getUserHash();
                url = new URL(ServiceClient.server("https://api.audiobooks.example/api4/audio?id="+audio_id+"&app_id=51&hash="+userHash));
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return e.toString();
            }
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setConnectTimeout(CONNECTION_TIMEOUT);


            } catch (IOException e1) {
                e1.printStackTrace();
                return e1.toString();
            }
            try {

                int response_code = conn.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    return (result.toString());
                } else {
                    return ("unsuccessful");
                }
            }  catch (IOException er) {
                er.printStackTrace();
                return er.toString();
            } finally {
                conn.disconnect();
            }
        }
        @Override
        protected void onPostExecute(String result) {
            data   = new ArrayList<>();
            ProgressBar progressBarBookLoad = (ProgressBar)findViewById(R.id.progressBarBookLoad2);
            progressBarBookLoad.setVisibility(View.GONE);
            button_audio.setVisibility(View.VISIBLE);
            try {
                JSONArray jArr = new JSONArray(result);
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject jAud = jArr.getJSONObject(i);
                    AudioData wp = new AudioData(
                            jAud.getInt("id"),
                            jAud.getString("section"),
                            jAud.getString("duration"),
                            jAud.getInt("size"));
                    data.add(wp);

                }
                    DBManager db = DBManager.getInstance(CurrentBookInfoActivity.this);
                    db.open();
                   // The delete happens only after the whole response has parsed, so a failed
                   // refresh keeps the old cache.
                   db.deletetracks(audio_id);
                    db.insertAudio(String.valueOf(audio_id), data);
                    db.close();
                endPlayer();
            } catch (JSONException e) {
                e.printStackTrace();
                ViewUtil.showToast(CurrentBookInfoActivity.this, R.string.text_75);
            }
        }
    }
    /**
     * Track list shared by AudioClick, the long press and both fetch tasks; each fetch replaces
     * it.
     */
    ArrayList<AudioData> data;
    /**
     * Decides the audio buy outcome off the main thread and acts on it in onPostExecute. The codes
     * are 1 to proceed, 3 when the server gives no SKU, and 666 when offline.
     */
    public class AudioBuy extends AsyncTask<String, Void, Integer> {

        String purchaseSku;
        int loadingResultValue;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(String... params) {
            if (AppUtil.deviseIsOnline(CurrentBookInfoActivity.this)) {
                // This local PreferencesManager shadows the activity field and reads the same
                // stored user hash.
                PreferencesManager mPreferencesManager = new PreferencesManager(CurrentBookInfoActivity.this);
                String userHash = mPreferencesManager.getUserHash();
                if(!mCurrentAudioIsFree){
                    if(mCurrentAudioIsPurchased){
                        loadingResultValue = 1;
                    } else {
                        // An empty or null SKU from the server gives code 3, which shows text_76.
                        purchaseSku = ServiceClient.getPurchaseSkuByAudioId(userHash, mCurrentBook.getId());
                        if (!TextUtils.isEmpty(purchaseSku)) {
                            loadingResultValue = 1;
                        } else {
                            loadingResultValue = 3;
                        }
                    }
                } else {
                    // Free audio is registered on the server, and the task proceeds with code 1.
                    ServiceClient.addFreeBookToMyBookInServerAudio(userHash, mCurrentBook.getId());
                    loadingResultValue = 1;
                }

            } else {
                // device offline
                loadingResultValue = 666;
            }

            return loadingResultValue;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // For code 1 with paid audio, the fragment flag opens the player with proba set to
            // true, purchased audio switches the buttons, and otherwise the billing flow starts
            // with the SKU saved on the book. Free audio is only stored in the local audio table.
            if(result == 1){
                if(!mCurrentAudioIsFree){
                    if(mCurrentClickIsFragment){
                        Intent Audio_intent = new Intent(CurrentBookInfoActivity.this,Audio.class);
                        YandexMetrica.reportEvent("Страница Библиотека","{\"Начать слушать *тап \":\"Начать слушать *тап \"}");
                        Audio_intent.putExtra("id", mCurrentBook.getId());
                        Audio_intent.putExtra("avtor", mCurrentBook.getAuthorsString());
                        Audio_intent.putExtra("kniga",  mCurrentBook.getName());
                        Audio_intent.putExtra("proba", true);
                        Audio_intent.putExtra("imageUrl", mCurrentBook.getImageUrl());

                        startActivity(Audio_intent);

                    } else if(mCurrentAudioIsPurchased){

                        updateStateToPurchasedAudio();

                    } else {
                        mCurrentBook.setAudioSku(purchaseSku);
                        TransBillingManager.getInstance().initiatePurchaseFlow(CurrentBookInfoActivity.this, purchaseSku, null, "inapp");
                        YandexMetrica.reportEvent("Тап Купить книгу/аудио");
                    }
                } else {

                    addMyBookToDbAudio(true);

                }
            }   else if(result == 3){
                ViewUtil.showToast(CurrentBookInfoActivity.this, R.string.text_76);
            } else if(result == 666){
                ViewUtil.showToast(CurrentBookInfoActivity.this,R.string.text_69);
            } else {
                ViewUtil.showToast(CurrentBookInfoActivity.this, R.string.text_75);
            }
        }
    }

}
