package com.ixdetro.transurfingfree.utils;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.ixdetro.transurfingfree.views.activities.CurrentBookInfoActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.TimeZone;

public class AppUtil {

    /**
     * Public copies of purchased books live beside the reader's extracted books, so they outlive a
     * reinstall and other reader apps can open them through the FileProvider.
     */
    private static final String PUBLIC_BOOK_FOLDER = "/.IxdeTro/transurfing/";

    public static boolean deviseIsOnline(Context context) {
        return InternetUtils.checkInternetConnection(context);
    }

    @SuppressWarnings("deprecation")
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whole calendar days from the first date key to the second (keys as made by
     * DateUtil.getKeyByDate), ignoring the time of day. An unreadable key gives 0.
     */
    public static int calendarDaysBetween(String fromDateKey, String toDateKey) {
        try {
            return (int) ((dayStartUtc(toDateKey) - dayStartUtc(fromDateKey)) / 86400000L);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    // The local calendar date of the key, as midnight UTC, so daylight-saving shifts don't count.
    private static long dayStartUtc(String dateKey) throws ParseException {
        Calendar local = Calendar.getInstance();
        local.setTime(DateUtil.parseDate(dateKey));
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis();
    }

    public static File getPrivateBookFileById(Context context, int id) {
        File folder = new File(context.getFilesDir().getAbsolutePath() + CurrentBookInfoActivity.BOOK_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, id + CurrentBookInfoActivity.BOOK_FORMAT);
    }

    public static boolean fileIsExistByBookId(Context context, int id) {
        File file = getPrivateBookFileById(context, id);
        return file.isFile() && file.length() > 0;
    }

    public static File getPublicBookFileById(Context context, int id) {
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + PUBLIC_BOOK_FOLDER);
        return new File(folder, id + CurrentBookInfoActivity.BOOK_FORMAT);
    }

    /**
     * Copies the downloaded book to its public file. Returns false when there is nothing to copy
     * or the copy fails; a failed copy leaves no partial file.
     */
    public static boolean copyBookToPublicDirectory(Context context, int id) {
        File source = getPrivateBookFileById(context, id);
        File target = getPublicBookFileById(context, id);
        if (!source.isFile()) {
            return false;
        }
        File folder = target.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        byte[] buffer = new byte[8192];
        int count;
        try (InputStream input = new FileInputStream(source);
             OutputStream output = new FileOutputStream(target)) {
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            target.delete();
            return false;
        }
        return true;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, 32 characters.
     */
    public static String stringToMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Uri getUriToResource(Context context, int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + context.getResources().getResourcePackageName(resId) + '/'
                + context.getResources().getResourceTypeName(resId) + '/'
                + context.getResources().getResourceEntryName(resId));
    }
}
