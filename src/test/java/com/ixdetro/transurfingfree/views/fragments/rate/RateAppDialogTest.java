/*
 * Robolectric tests that drive the rate dialog through the real UI, then check where each rating
 * leads and what it stores. The Settings tests open Settings, click the rate button, set a star
 * count and press the dialog's button. A low rating leads to a support request, or to an e-mail
 * prompt when no e-mail is stored, and a high rating leads to a store-page intent; all three paths
 * clear the rate-banner flag. The Library tests seed the last banner date in preferences, open
 * MainActivity and check whether the Library shows the dialog. They also check
 * AppUtil.calendarDaysBetween directly, because the banner rule counts calendar days rather than
 * 24-hour spans.
 */
package com.ixdetro.transurfingfree.views.fragments.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixdetro.transurfingfree.AppHost;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.utils.AppUtil;
import com.ixdetro.transurfingfree.utils.DateUtil;
import com.ixdetro.transurfingfree.views.activities.MainActivity;
import com.ixdetro.transurfingfree.views.fragments.LibraryFragment;
import com.ixdetro.transurfingfree.views.fragments.SettingsFragment;
import com.ixdetro.transurfingfree.views.fragments.SettingsFragmentTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** Rating the app: from Settings, and from the Library's five-day banner rule. */
@RunWith(RobolectricTestRunner.class)
public class RateAppDialogTest {

    private PreferencesManager preferences;

    /**
     * Runs once for the whole class; setUp then resets AppHost before every test, so each test
     * opens its own hosts on fresh state.
     */
    @BeforeClass
    public static void startServer() {
        AppHost.server();
    }

    @Before
    public void setUp() {
        AppHost.reset();
        preferences = new PreferencesManager(RuntimeEnvironment.getApplication());
        preferences.setCheckedAlertRestore("пройдено2");
    }

    /**
     * The dialog is looked up by tag in the Settings fragment's child manager. If it does not
     * appear within 5000 ms, this returns null and the caller fails on it.
     */
    private static RateAppDialog rateFromSettings(AppHost host, SettingsFragment settings) {
        settings.getView().findViewById(R.id.btnRateThisApp).performClick();
        host.runUntil(() -> settings.getChildFragmentManager().findFragmentByTag("RateAppDialog") != null, 5000);
        return (RateAppDialog) settings.getChildFragmentManager().findFragmentByTag("RateAppDialog");
    }

    private static Button rate(RateAppDialog dialog, float stars) {
        ((RatingBar) dialog.getView().findViewById(R.id.ratingBar)).setRating(stars);
        // Idling the main looper runs whatever the rating change posted, so the button's enabled
        // state and label are read after the dialog has reacted.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getView().findViewById(R.id.button_rate);
    }

    @Test
    public void lowRatingFromSettingsGoesToSupport() {
        // Stored before the host opens, so the support request is expected to carry this address;
        // lowRatingWithoutEmailAsksForIt covers the case with no stored e-mail.
        preferences.setAuthorizedUserEmail("reader@example.com");
        AppHost host = new AppHost();
        SettingsFragment settings = SettingsFragmentTest.openSettings(host);
        RateAppDialog dialog = rateFromSettings(host, settings);

        Button button = dialog.getView().findViewById(R.id.button_rate);
        assertFalse("no rating yet, so the button stays disabled", button.isEnabled());
        // Two stars, and three stars in lowRatingWithoutEmailAsksForIt, take the contact-developer
        // path, while five stars take the store path; four stars are not exercised here.
        button = rate(dialog, 2);
        assertTrue(button.isEnabled());
        assertEquals(dialog.getString(R.string.dialog_rate_app_contact_developer), button.getText().toString());
        button.performClick();

        SettingsFragmentTest.assertSupportRequest(host, "reader@example.com");
        assertFalse(preferences.isRateBannerEnabled());
        assertNull(settings.getChildFragmentManager().findFragmentByTag("RateAppDialog"));
    }

    @Test
    public void highRatingOpensTheStorePage() {
        AppHost host = new AppHost();
        SettingsFragment settings = SettingsFragmentTest.openSettings(host);
        Button button = rate(rateFromSettings(host, settings), 5);
        assertEquals(settings.getString(R.string.dialog_rate_app_leave_review), button.getText().toString());

        button.performClick();

        // Reads the next intent the application started, which is how Robolectric records an
        // activity launch without running it.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.ixdetro.transurfingfree"), opened.getData());
        assertFalse(preferences.isRateBannerEnabled());
    }

    @Test
    public void lowRatingWithoutEmailAsksForIt() {
        AppHost host = new AppHost();
        SettingsFragment settings = SettingsFragmentTest.openSettings(host);
        rate(rateFromSettings(host, settings), 3).performClick();

        assertTrue(host.runUntil(() -> settings.getChildFragmentManager().findFragmentByTag("EnterEmailDialog") != null, 5000));
        assertFalse(preferences.isRateBannerEnabled());
    }

    /**
     * Keeps today's seconds and milliseconds and only moves the day back and sets the hour and
     * minute. For example, (5, 23, 59) lands five calendar days back at 23:59, which is under 120
     * hours ago unless the test runs at 23:59 or later.
     */
    private static String daysAgo(int days, int hour, int minute) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, -days);
        date.set(Calendar.HOUR_OF_DAY, hour);
        date.set(Calendar.MINUTE, minute);
        return DateUtil.getKeyByDate(date.getTime());
    }

    /**
     * The first wait is for MainActivity to show the LibraryFragment. The second waits at most
     * 1000 ms for the dialog, so a null return means no dialog in that time.
     */
    private static Fragment openLibrary(AppHost host) {
        MainActivity main = host.open(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        host.runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof LibraryFragment, 5000);
        FragmentManager children = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getChildFragmentManager();
        host.runUntil(() -> children.findFragmentByTag("RateAppDialog") != null, 1000);
        return children.findFragmentByTag("RateAppDialog");
    }

    @Test
    public void libraryAsksForARatingFiveCalendarDaysAfterTheLastBannerDate() {
        // five calendar days back, though less than five times 24 hours
        preferences.saveBannerShowDate(daysAgo(5, 23, 59));

        assertNotNull(openLibrary(new AppHost()));
        // After showing the dialog, the stored banner date has moved to today, so the next
        // five-day count starts again.
        assertEquals(0, AppUtil.calendarDaysBetween(preferences.getBannerShowDate(), DateUtil.getCurrentDateKey()));
    }

    @Test
    public void libraryBannerRule() {
        // Midnight four days back is the longest span that still counts as four calendar days.
        preferences.saveBannerShowDate(daysAgo(4, 0, 0));
        assertNull("four calendar days are not enough", openLibrary(new AppHost()));

        preferences.saveBannerShowDate(daysAgo(30, 0, 0));
        // Thirty days would be enough on their own, so only the disabled flag can explain the
        // absent dialog.
        preferences.setBannerRateDisabled();
        assertNull("a banner turned off stays off", openLibrary(new AppHost()));

        // Just over four days of elapsed time crosses five midnights, so the result is 5.
        assertEquals(5, AppUtil.calendarDaysBetween("2024-03-01 23:59:00.000", "2024-03-06 00:01:00.000"));
        // Almost five full days of elapsed time crosses only four midnights, so the result is 4.
        assertEquals(4, AppUtil.calendarDaysBetween("2024-03-02 00:00:00.000", "2024-03-06 23:59:00.000"));
        // The span includes a leap day, so the same clock time about a month later gives 31 days
        // rather than 30.
        assertEquals(31, AppUtil.calendarDaysBetween("2024-02-28 12:00:00.000", "2024-03-30 12:00:00.000"));
    }
}
