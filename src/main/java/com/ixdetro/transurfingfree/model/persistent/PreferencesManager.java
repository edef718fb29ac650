/*
 * Stores app settings and user state in a private SharedPreferences file named after the package.
 * Each setter writes one key with apply(), and each getter reads it back with a fixed default.
 * Some reads have side effects: getBannerShowDate saves today's date key the first time it finds
 * none, and getDateKeyLastLoadedData blanks the stored date once, on the first call while the
 * "update3.2" flag is unset. setAuthorizedUserEmail also sets the Zendesk identity before saving
 * the email.
 */
package com.ixdetro.transurfingfree.model.persistent;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdetro.transurfingfree.utils.DateUtil;

import java.util.Calendar;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;

public class PreferencesManager {


    /**
     * These strings are the stored key names; renaming one orphans any value already saved under
     * the old name.
     */
    private static final String DEVICE_UDID_TAG = "udid";
    private static final String USER_IS_LOGGED_TAG = "user_is_logged";
    private static final String AUTHORIZED_USER_EMAIL_TAG = "authorized_user_email";
    private static final String USER_HASH_TAG = "hash";
    private static final String LAST_LOADED_DATA_DATE_TAG = "last_loaded_data_date";
    private static final String LAST_OPEN_BOOK_ID_TAG = "last_open_book_id";
    private static final String LAST_OPEN_BOOK_IS_FRAGMENT_TAG = "last_open_book_is_fragment";
    private static final String UPDATE_TO_3_2 = "update3.2";
    private static final String TEXT_SIZE = "textSize";
    private static final String CHECKED_EMAIL_WHEN_UPDATE_TO_3_2 = "email_up_to_3.2";
    private static final String BUNDLE_BOOK_PURCHACED = "bundle_book";
    private static final String BUNDLE_AUDIO_PURCHASED = "bundle_audio";
    private static final String FIRST_START = "first";
    private static final String LAST_LOADED_DATA_DB = "db_ver";
    private static final String ALERT_RESTORE = "alert_restore";
    private static final String ASK_Permission_CALL = "call_ask";
    private static final String LAST_ICON = "last_icon";
    private static final String LAST_OPEN_BOOK_NAME = "last_open_book_name";
    private static final String LAST_OPEN_BOOK_AUTHOR = "last_open_book_author";
    private static final String LAST_OPERATION = "last_operation";
    private static final String BANNER_SHOW_DATE = "banner_show_date";
    private static final String DISABLE_RATE_BANNER = "disable_banner";
    private static final String RestoreAudio = "RestoreAudio";

    private SharedPreferences mSharedPreferences;

    /**
     * Returned by getLastOpenBookId when no id has been saved.
     */
    public static final int DEFAULT_LAST_OPEN_BOOK_ID = -1;

    /**
     * apply() updates the in-memory copy at once and writes the file in the background, so a
     * getter called right after sees the new value.
     */
    public void saveBannerShowDate(String date) {
        mSharedPreferences.edit().putString(BANNER_SHOW_DATE, date).apply();
    }

    public String getBannerShowDate() {
        // "-1" is the stored-nothing marker. On the first call the current date's key from
        // DateUtil.getKeyByDate is saved and then read back, so that key is returned instead of
        // "-1".
        if(mSharedPreferences.getString(BANNER_SHOW_DATE, "-1").equals("-1")) {
            saveBannerShowDate(DateUtil.getKeyByDate(Calendar.getInstance().getTime()));
        }
        return mSharedPreferences.getString(BANNER_SHOW_DATE, "-1");
    }


    /**
     * Writes false under DISABLE_RATE_BANNER; isRateBannerEnabled reads that key with default
     * true, so true or absent means enabled and this call turns the banner off.
     */
    public void setBannerRateDisabled() {
        mSharedPreferences.edit().putBoolean(DISABLE_RATE_BANNER, false).apply();
    }

    public Boolean isRateBannerEnabled() {
        return mSharedPreferences.getBoolean(DISABLE_RATE_BANNER, true);
    }

    public void setBundleBookPurchasd(boolean isPurchased) {
        mSharedPreferences.edit().putBoolean(BUNDLE_BOOK_PURCHACED, isPurchased).apply();
    }

    public boolean isBundleBookPurchased() {
        // The bundle flags default to false until their setters store a value.
        return mSharedPreferences.getBoolean(BUNDLE_BOOK_PURCHACED, false);
    }

    public void setBundleAudioPurchasd(boolean isPurchased) {
        mSharedPreferences.edit().putBoolean(BUNDLE_AUDIO_PURCHASED, isPurchased).apply();
    }

    public boolean isBundleAudioPurchased() {
        return mSharedPreferences.getBoolean(BUNDLE_AUDIO_PURCHASED, false);
    }

    /**
     * Only ever stores true; the getter returns false until this runs.
     */
    public void set_update_to_3_2_finished() {
        mSharedPreferences.edit().putBoolean(CHECKED_EMAIL_WHEN_UPDATE_TO_3_2, true).apply();
    }

    public boolean isUpdateTo_3_2_finished() {
        return mSharedPreferences.getBoolean(CHECKED_EMAIL_WHEN_UPDATE_TO_3_2, false);
    }

    public void saveTextSize(int size){
        mSharedPreferences.edit().putInt(TEXT_SIZE, size).apply();
    }

    public int getTextSize(){
        // Returns 2 when no size has been saved.
        return mSharedPreferences.getInt(TEXT_SIZE, 2);
    }

    public PreferencesManager(Context context) {
        // The file name is the package name, so all instances in the app share the same stored
        // values.
        mSharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public void setDbVer(String ver) {
        mSharedPreferences.edit().putString(LAST_LOADED_DATA_DB, ver).apply();
    }

    public String getDbVer() {
        // "noversions" marks that no database version has been saved.
        return mSharedPreferences.getString(LAST_LOADED_DATA_DB, "noversions");
    }


    public void setCheckedAlertRestore(String ver) {
        mSharedPreferences.edit().putString(ALERT_RESTORE, ver).apply();
    }

    public String getCheckedAlertRestore() {
        // "noalert" marks that no value has been saved under ALERT_RESTORE.
        return mSharedPreferences.getString(ALERT_RESTORE, "noalert");
    }

    /**
     * Only sets true; getRestoreAudio returns false until this runs.
     */
    public void setRestoreAudio() {
        mSharedPreferences.edit().putBoolean(RestoreAudio, true).apply();
    }

    public Boolean getRestoreAudio() {
        return mSharedPreferences.getBoolean(RestoreAudio, false);
    }

    public void setASK_Permission_CALL(String ver) {
        mSharedPreferences.edit().putString(ASK_Permission_CALL, ver).apply();
    }

    public String getASK_Permission_CALL() {
        // The string getters from here on return an empty string when their key is absent.
        return mSharedPreferences.getString(ASK_Permission_CALL, "");
    }

    public void setFirst(String first) {
        mSharedPreferences.edit().putString(FIRST_START, first).apply();
    }

    public String getFirst() {
        return mSharedPreferences.getString(FIRST_START, "");
    }

    public void setICON(String icon) {
        mSharedPreferences.edit().putString(LAST_ICON, icon).apply();
    }

    public String getIcon() {
        return mSharedPreferences.getString(LAST_ICON, "");
    }



    /**
     * The parameter is a boxed Boolean, so passing null fails with NullPointerException when it is
     * unboxed for putBoolean.
     */
    public void setOperation(Boolean isOperation) {
        mSharedPreferences.edit().putBoolean(LAST_OPERATION, isOperation).apply();
    }

    public Boolean getOperation() {
        return mSharedPreferences.getBoolean(LAST_OPERATION, false);
    }


    public void setLAST_OPEN_BOOK_NAME(String LAST_OPEN_BOOK_name) {
        mSharedPreferences.edit().putString(LAST_OPEN_BOOK_NAME, LAST_OPEN_BOOK_name).apply();
    }

    public String getLAST_OPEN_BOOK_NAME() {
        return mSharedPreferences.getString(LAST_OPEN_BOOK_NAME, "");
    }

    public void setLAST_OPEN_BOOK_AUTHOR(String LAST_OPEN_BOOK_author) {
        mSharedPreferences.edit().putString(LAST_OPEN_BOOK_AUTHOR, LAST_OPEN_BOOK_author).apply();
    }

    public String getLAST_OPEN_BOOK_AUTHOR() {
        return mSharedPreferences.getString(LAST_OPEN_BOOK_AUTHOR, "");
    }




    public void setUserIsLogged(boolean userIsLogged) {
        mSharedPreferences.edit().putBoolean(USER_IS_LOGGED_TAG, userIsLogged).apply();
    }

    /**
     * Defaults to false when no login state has been saved.
     */
    public boolean userIsLogged() {
        return mSharedPreferences.getBoolean(USER_IS_LOGGED_TAG, false);
    }

    public void setAuthorizedUserEmail(String email) {
        // The Zendesk identity is set before the preference is written, so an exception from that
        // call leaves the saved email unchanged.
        Identity userIdentity = new AnonymousIdentity.Builder()
                .withEmailIdentifier(email)
                .build();

        Zendesk.INSTANCE.setIdentity(userIdentity);

        mSharedPreferences.edit().putString(AUTHORIZED_USER_EMAIL_TAG, email).apply();
    }

    public String getAuthorizedUserEmail() {
        return mSharedPreferences.getString(AUTHORIZED_USER_EMAIL_TAG, "");
    }

    public void setUserHash(String userHash) {
        mSharedPreferences.edit().putString(USER_HASH_TAG, userHash).apply();
    }

    public String getUserHash() {
        return mSharedPreferences.getString(USER_HASH_TAG, "");
    }

    public void setDeviceUDID(String udid) {
        mSharedPreferences.edit().putString(DEVICE_UDID_TAG, udid).apply();
    }

    public String getDeviceUDID() {
        return mSharedPreferences.getString(DEVICE_UDID_TAG, "");
    }

    public void setDateKeyLastLoadedData(String date) {
        mSharedPreferences.edit().putString(LAST_LOADED_DATA_DATE_TAG, date).apply();
    }

    /**
     * Marks that the one-time blanking of the last-loaded-data date has already run.
     */
    private boolean isUpdateTo_3_2() {
        return mSharedPreferences.getBoolean(UPDATE_TO_3_2, false);
    }

    private void setUpdatedTo_3_2() {
        mSharedPreferences.edit().putBoolean(UPDATE_TO_3_2, true).apply();
    }

    public String getDateKeyLastLoadedData() {
        // Example: with "X" stored and the flag unset, the first call stores "" and the flag, then
        // returns ""; later calls return whatever setDateKeyLastLoadedData saved.
        if (!isUpdateTo_3_2()) {
            setDateKeyLastLoadedData("");
            setUpdatedTo_3_2();
        }

        return mSharedPreferences.getString(LAST_LOADED_DATA_DATE_TAG, "");
    }

    public void setLastOpenBookId(int id) {
        mSharedPreferences.edit().putInt(LAST_OPEN_BOOK_ID_TAG, id).apply();
    }

    public int getLastOpenBookId() {
        // Returns DEFAULT_LAST_OPEN_BOOK_ID, which is -1, when no book has been recorded.
        return mSharedPreferences.getInt(LAST_OPEN_BOOK_ID_TAG, DEFAULT_LAST_OPEN_BOOK_ID);
    }

    public void setLastOpenBookIsFragment(boolean isFragment) {
        mSharedPreferences.edit().putBoolean(LAST_OPEN_BOOK_IS_FRAGMENT_TAG, isFragment).apply();
    }

    public boolean lastOpenBookIsFragment() {
        // Defaults to true when nothing has been saved.
        return mSharedPreferences.getBoolean(LAST_OPEN_BOOK_IS_FRAGMENT_TAG, true);
    }
}
