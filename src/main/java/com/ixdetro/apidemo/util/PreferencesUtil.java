/*
 * Persists three boolean flags for the session code in a private preferences file named after the
 * package. Each setter uses apply(), which updates the in-memory values at once and writes to disk
 * in the background.
 */
package com.ixdetro.apidemo.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
    private SharedPreferences mSharedPreferences;
    private static final String TAG_FIRST_OPENED = "firstOpened";
    private static final String TAG_USER_REGISTERED = "userRegistered";
    private static final String TAG_PROFILE_UPDATED = "profileUpdated";

    public PreferencesUtil(Context context) {
        this.mSharedPreferences = context.getSharedPreferences("com.ixdetro.apidemo", Context.MODE_PRIVATE);
    }

    public boolean isFirstOpened() {
        // True until setFirstOpendAllready is called.
        return mSharedPreferences.getBoolean(TAG_FIRST_OPENED, true);
    }

    public boolean isUserRegistered() {
        return mSharedPreferences.getBoolean(TAG_USER_REGISTERED, false);
    }

    public boolean isProfileUpdated() {
        // Defaults to true, so no profile update counts as pending until setProfileNeedToUpdate
        // stores false.
        return mSharedPreferences.getBoolean(TAG_PROFILE_UPDATED, true);
    }

    public void setFirstOpendAllready() {
        mSharedPreferences.edit().putBoolean(TAG_FIRST_OPENED, false).apply();
    }

    public void setUserRegistered() {
        mSharedPreferences.edit().putBoolean(TAG_USER_REGISTERED, true).apply();
    }

    public void setProfileUpdated() {
        mSharedPreferences.edit().putBoolean(TAG_PROFILE_UPDATED, true).apply();
    }

    public void setProfileNeedToUpdate() {
        mSharedPreferences.edit().putBoolean(TAG_PROFILE_UPDATED, false).apply();
    }
}
