/*
 * Handles one book-loading request per intent on an IntentService worker thread and reports the
 * outcome by broadcast. getIntent packs the book id and three flags. onHandleIntent first makes
 * sure the book file is present, downloading it only when it isn't. It then registers and copies a
 * free book, copies a purchased book, or fetches a purchase SKU for an unpurchased one. Finally it
 * broadcasts a result code, the SKU and the open-fragment flag under BROADCAST_ACTION_TAG.
 */
package com.ixdetro.transurfingfree.handlers;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.reader.Base64DecoderException;
import com.ixdetro.transurfingfree.utils.AppUtil;

public class LoadBookService extends IntentService {

    public static final String PURCHASE_SKU_TAG = "purchase_sku";
    public static final String THIS_LOADING_FOR_OPEN_FRAGMENT_TAG = "this_loading_for_open_fragment";
    private static final String CURRENT_BOOK_IS_FREE_TAG = "current_book_is_free";
    private static final String CURRENT_BOOK_IS_PURCHASED_TAG = "current_book_is_purchased";

    public static final String RESULT_VALUE_TAG = "result_value";
    /**
     * Result codes are sent under RESULT_VALUE_TAG. ERROR_SKU means the file is present but no SKU
     * came back for an unpurchased book.
     */
    public static final int LOADING_RESULT_VALUE_OK = 1;
    public static final int LOADING_RESULT_VALUE_ERROR = 2;
    public static final int LOADING_RESULT_VALUE_ERROR_SKU = 3;
    public static final String BROADCAST_ACTION_TAG = "com.ixdetro.transurfingfree" + LoadBookService.class.getName();

    public LoadBookService(String name) {
        super(name);
    }

    public LoadBookService() {
        super(LoadBookService.class.getName());
    }

    public static Intent getIntent(Context context, int id, boolean isFreeBook, boolean currentBookIsPurchased, boolean thisLoadingForOpenFragment) {
        Intent intent = new Intent(context, LoadBookService.class);
        intent.putExtra(CURRENT_BOOK_IS_PURCHASED_TAG, currentBookIsPurchased);
        intent.putExtra(THIS_LOADING_FOR_OPEN_FRAGMENT_TAG, thisLoadingForOpenFragment);
        intent.putExtra(CURRENT_BOOK_IS_FREE_TAG, isFreeBook);
        // This literal key is read back in onHandleIntent, so both places must use the same
        // string.
        intent.putExtra("id_book", id);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // When an extra is missing, the defaults are id -1, not free, not purchased, and
        // for-open-fragment true.
        int book = intent.getIntExtra("id_book", -1);
        boolean currentBookIsFree = intent.getBooleanExtra(CURRENT_BOOK_IS_FREE_TAG, false);
        boolean isForOpenFragment = intent.getBooleanExtra(THIS_LOADING_FOR_OPEN_FRAGMENT_TAG, true);
        boolean isPurchased = intent.getBooleanExtra(CURRENT_BOOK_IS_PURCHASED_TAG, false);
        String purchaseSku = "";
        // The result starts as ERROR so that a failed download, or a caught
        // Base64DecoderException, still produces an error broadcast.
        int result = LoadBookService.LOADING_RESULT_VALUE_ERROR;
        try {
            // The || short-circuits, so the download runs only when no file exists for this id.
            if (AppUtil.fileIsExistByBookId(this, book) || ServiceClient.loadBookById(this, book)) {
                PreferencesManager preferencesManager = new PreferencesManager(this);
                String hash = preferencesManager.getUserHash();
                if (!currentBookIsFree) {
                    if (isPurchased) {
                        AppUtil.copyBookToPublicDirectory(this, book);
                        result = LOADING_RESULT_VALUE_OK;
                    } else {
                        // No copy is made for an unpurchased paid book. The SKU goes to the
                        // receiver, and an empty SKU becomes LOADING_RESULT_VALUE_ERROR_SKU.
                        purchaseSku = ServiceClient.getPurchaseSkuByBookId(hash, book);
                        if (TextUtils.isEmpty(purchaseSku)) {
                            result = LOADING_RESULT_VALUE_ERROR_SKU;
                        } else {
                            result = LOADING_RESULT_VALUE_OK;
                        }
                    }
                } else {
                    // Registers the free book on the server under the stored user hash before
                    // copying it.
                    ServiceClient.addFreeBookToMyBookInServer(hash, book);
                    AppUtil.copyBookToPublicDirectory(this, book);
                    result = LOADING_RESULT_VALUE_OK;
                }
            }
        } catch (Base64DecoderException e) {
            e.printStackTrace();
        }
        // Reached after success, failure and a caught Base64DecoderException alike, so the
        // receiver gets a reply in each of these cases.
        Intent resultIntent = new Intent(BROADCAST_ACTION_TAG);
        resultIntent.putExtra(RESULT_VALUE_TAG, result);
        resultIntent.putExtra(PURCHASE_SKU_TAG, purchaseSku);
        resultIntent.putExtra(THIS_LOADING_FOR_OPEN_FRAGMENT_TAG, isForOpenFragment);
        sendBroadcast(resultIntent);
    }
}
