/*
 * Turns dates into fixed-format text keys and back. It also reads the stored key of the last data
 * load to decide whether more than six hours have passed since then.
 */
package com.ixdetro.transurfingfree.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Millisecond precision together with Locale.ENGLISH keeps the digits ASCII, so keys written
     * and parsed here match whatever the device locale is.
     */
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    public static String getCurrentDateKey() {
        return getKeyByDate(new Date());
    }

    public static String getKeyByDate(Date date) {
        // A new formatter is built on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is ever shared between threads.
        return new SimpleDateFormat(FORMAT, Locale.ENGLISH).format(date);
    }

    public static Date parseDate(String date) throws ParseException {
        return new SimpleDateFormat(FORMAT, Locale.ENGLISH).parse(date);
    }

    /**
     * @return false if time less and equal 6 hours
     */
    public static boolean itPassedSixHours(Context context) {
        // Checks whether more than six hours have passed since the last load. A missing or
        // unparsable key counts as passed.
        PreferencesManager preferencesManager = new PreferencesManager(context);
        String dateKeyLastLoadedData = preferencesManager.getDateKeyLastLoadedData();
        if (!TextUtils.isEmpty(dateKeyLastLoadedData)) {
            Calendar calendarLastDate = Calendar.getInstance();
            try {
                calendarLastDate.setTime(parseDate(dateKeyLastLoadedData));
                Date date = Calendar.getInstance().getTime();
                // A last-load time in the future gives a negative diff, so it counts as not
                // passed.
                long diff = date.getTime() - calendarLastDate.getTimeInMillis();
                // 21600000 ms is 6 × 60 × 60 × 1000; exactly six hours returns false, and six
                // hours plus one millisecond returns true.
                if (diff <= 21600000) {
                    return false;
                } else {
                    return true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
