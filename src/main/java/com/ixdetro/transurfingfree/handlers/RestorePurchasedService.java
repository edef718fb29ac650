/*
 * Fetches the book ids the server links to the stored user hash and device UDID, and marks those
 * books as purchased in the local database. It then sets the "first" preference and broadcasts
 * completion, with no extras, on BROADCAST_ACTION_TAG.
 */
package com.ixdetro.transurfingfree.handlers;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;

import com.ixdetro.transurfingfree.model.data.RestoreBook;
import com.ixdetro.transurfingfree.model.persistent.DBManager;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;

import java.util.ArrayList;

public class RestorePurchasedService extends IntentService {

    /**
     * getName() already includes the package, so the package prefix appears twice in the action;
     * receivers should use this constant rather than retype it.
     */
    public static final String BROADCAST_ACTION_TAG = "com.ixdetro.transurfingfree.handlers."
            + RestorePurchasedService.class.getName();

    public RestorePurchasedService(String name) {
        super(name);
    }

    public RestorePurchasedService() {
        super(RestorePurchasedService.class.getName());
    }

    public static void startService(Activity activity) {
        Intent intent = new Intent(activity, RestorePurchasedService.class);
        activity.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PreferencesManager mPreferencesManager = new PreferencesManager(this);

        ArrayList<RestoreBook> booksId = ServiceClient.loadMyBooksId(mPreferencesManager.getUserHash(), mPreferencesManager.getDeviceUDID());
        // A null or empty list skips the database write.
        if (booksId != null && booksId.size() > 0) {
            DBManager.getInstance(this).addPurchasedBooksByIds(booksId);
        }
        // The flag is set and the broadcast is sent even when nothing was restored.
        mPreferencesManager.setFirst("yes");
        sendBroadcast(new Intent(BROADCAST_ACTION_TAG));
    }
}
