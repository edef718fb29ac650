/*
 * Static helpers for activities: toolbar and status-bar setup, toasts for results keyed by
 * RegisterAuthorizationRestoreUserService task ids, a grid column count, a prefilled support email
 * intent, reopening the last book, and the screen size in pixels. The class keeps no mutable
 * state, and the helpers that read user data create a fresh PreferencesManager from the context
 * they receive. The activity helpers expect a live activity: initDefaultToolbar needs a layout
 * with a toolbar view, and getDisplaySize casts its context to AppCompatActivity.
 */
package com.ixdetro.transurfingfree.utils;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.handlers.RegisterAuthorizationRestoreUserService;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.readerfolder.ActivityReader;
import com.ixdetro.transurfingfree.views.activities.Audio;
import com.ixdetro.transurfingfree.views.fragments.dialogs.ErrorAuthorizationDialog;

public class ViewUtil {

    public final static int OPEN_READER_REQUEST_ID = 10002;

    /**
     * Sets up the toolbar exactly as initDefaultToolbar does when displayHomeAsUpEnabled is false.
     */
    public static void initDefaultToolbarAndTabs(String title, AppCompatActivity activity) {
        TabLayout tabLayout = activity.findViewById(R.id.tabLayout);
        initDefaultToolbar(title, activity, false);
    }

    public static void initDefaultToolbar(String title, AppCompatActivity activity, boolean displayHomeAsUpEnabled) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar must be installed as the support action bar first; only then does
        // getSupportActionBar return the bar for this toolbar.
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        // A non-empty title goes on the toolbar; an empty or null title hides the title entirely
        // instead of falling back to the activity label.
        if (!TextUtils.isEmpty(title)) {
            toolbar.setTitle(title);
        } else if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        Window window = activity.getWindow();
        // setStatusBarColor exists only from API 21, and it takes effect only on a window that is
        // not translucent and draws system bar backgrounds, so the two flag changes must come
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        }

        if (displayHomeAsUpEnabled && actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public static void showRegisterOrAuthorizationMessage(Activity activity, Intent data) {
        // Missing extras default to the temp-user task and the error result; any task id other
        // than the three handled below leaves msg empty, so nothing is shown.
        int taskId = data.getIntExtra("task_id", RegisterAuthorizationRestoreUserService.REGISTER_TEMP_USER_TASK_ID);
        int resultId = data.getIntExtra("result_id", RegisterAuthorizationRestoreUserService.RESULT_ERROR);

        String msg = "";
        if (taskId == RegisterAuthorizationRestoreUserService.REGISTER_NEW_USER_TASK_ID) {
            if (resultId == RegisterAuthorizationRestoreUserService.RESULT_OK) {
                msg = activity.getString(R.string.text_20);
            } else {
                // The server message may be absent; isEmpty treats null as empty, so in that case
                // no toast appears.
                msg = data.getStringExtra("message");
            }
        } else if (taskId == RegisterAuthorizationRestoreUserService.AUTHORIZATION_USER_TASK_ID) {
            if (resultId == RegisterAuthorizationRestoreUserService.RESULT_OK) {
                msg = activity.getString(R.string.text_21);
            } else {
                // A failed authorization shows a dialog instead of a toast, and msg stays empty so
                // no toast follows it.
                DialogFragment errorMsgFragment = new ErrorAuthorizationDialog();
                errorMsgFragment.show(activity.getFragmentManager(), "");
            }
        } else if (taskId == RegisterAuthorizationRestoreUserService.RESTORE_PASSWORD_TASK_ID) {
            if (resultId == RegisterAuthorizationRestoreUserService.RESULT_OK) {
                msg = activity.getString(R.string.text_22);
            } else {
                msg = activity.getString(R.string.text_68);
            }
        }
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Phones always get one column; other devices get two in portrait and three in any other
     * orientation, such as a tablet in landscape.
     */
    public static int getListCountColumns(Context context) {
        Resources res = context.getResources();
        boolean isPhone = res.getBoolean(R.bool.device_is_phone);
        if (isPhone) {
            return 1;
        } else if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return 2;
        }
        return 3;
    }

    public static Intent getEmailIntent(Context context) {
        String versionName = "";
        try {
            // If the package lookup fails, the version stays empty and the email is still built.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        PreferencesManager preferencesManager = new PreferencesManager(context);
        String hash_id = preferencesManager.getUserHash();
        String device_id = preferencesManager.getDeviceUDID();
        String android_version = Build.VERSION.RELEASE;
        String device_name = getDeviceName();

        String user_email = "";
        if (preferencesManager.userIsLogged()) {
            user_email = preferencesManager.getAuthorizedUserEmail();
        }
        // The six values fill the format arguments of text_74 in this order: device, Android
        // release, app version, device id, user hash and email, the last being empty unless the
        // user is logged in.
        String text = context.getString(R.string.text_74, device_name, android_version, versionName, device_id, hash_id, user_email);

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.text_72)});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.text_73));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        return emailIntent;
    }

    /**
     * Case-sensitive check that avoids repeating the maker: maker abc with model abc 7 gives Abc
     * 7, while model Z9 gives Abc Z9.
     */
    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Only the first character can change: null or empty input gives an empty string, an
     * upper-case start is returned as is, and x1 becomes X1.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static void showToast(Context context, int errorMessage) {
        Toast.makeText(context, context.getString(errorMessage), Toast.LENGTH_LONG).show();
    }

    public static void openLastReaderBook(Activity activity) {
        PreferencesManager preferencesManager = new PreferencesManager(activity);
        // The stored operation flag chooses the reader when true and the audio screen when false.
        if (preferencesManager.getOperation()) {
            int bookId = preferencesManager.getLastOpenBookId();
            boolean isFragment = preferencesManager.lastOpenBookIsFragment();
            // A stored id of -1 means there is no book to reopen, so a toast is shown instead of
            // starting the reader.
            if (bookId == -1) {
                showToast(activity, R.string.text_79);
            } else {
                Intent intent = new Intent(activity, ActivityReader.class);
                intent.putExtra("bookId", bookId);
                // The reader's isFull extra is the inverse of the stored fragment flag.
                intent.putExtra("isFull", !isFragment);
                activity.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(activity, Audio.class);
            intent.putExtra("id", preferencesManager.getLastOpenBookId());
            intent.putExtra("avtor", preferencesManager.getLAST_OPEN_BOOK_AUTHOR());
            intent.putExtra("kniga", preferencesManager.getLAST_OPEN_BOOK_NAME());
            intent.putExtra("proba", preferencesManager.lastOpenBookIsFragment());
            activity.startActivity(intent);
        }
    }

    /**
     * Immutable pair of pixel sizes; the constructor takes height before width.
     */
    public static class DisplayDimension {
        int height;
        int width;

        public DisplayDimension(int height, int width) {
            this.height = height;
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

    public static DisplayDimension getDisplaySize(Context c) {
        //get the size in pixels
        WindowManager wm = ((AppCompatActivity) c).getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        Point size = new Point();
        // From API 17, getRealSize reports the full screen including system decoration areas;
        // older devices use getSize, which excludes them and so can return smaller values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }
        // Point.y is the height and Point.x the width, which matches the constructor's order.
        return new DisplayDimension(size.y, size.x);
    }

}
