/*
 * Exercises SettingsFragment under Robolectric with native graphics. openSettings reaches the
 * screen through MainActivity's drawer, and the tests press technical support, read the
 * recommended apps and check the message shown for the restore broadcast. Support either opens the
 * Zendesk request list at once with the stored e-mail, or first asks for one in EnterEmailDialog.
 * That dialog stays open on an invalid address; on a valid one it stores the address in the
 * preferences and the Zendesk identity. assertSupportRequest then checks the request's fields, and
 * find walks a view tree for a view of a given type.
 */
package com.ixdetro.transurfingfree.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;
import com.ixdetro.transurfingfree.AppHost;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.TransurfingApplication;
import com.ixdetro.transurfingfree.handlers.RestorePurchasedService;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.views.activities.MainActivity;
import com.ixdetro.transurfingfree.views.fragments.rate.EnterEmailDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;
import zendesk.support.requestlist.RequestListActivity;

/** The Settings screen: technical support, and the recommended apps from the local server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsFragmentTest {

    /**
     * Runs once, before the first test of the class.
     */
    @BeforeClass
    public static void startServer() {
        AppHost.server();
    }

    @Before
    public void setUp() {
        // Every test builds its own AppHost after this reset.
        AppHost.reset();
        // the one-time notice MainActivity shows on a first start is not part of these jobs
        new PreferencesManager(RuntimeEnvironment.getApplication()).setCheckedAlertRestore("пройдено2");
    }

    /** Opens MainActivity and picks Settings in its drawer, as a user does. */
    public static SettingsFragment openSettings(AppHost host) {
        MainActivity main = host.openMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation, so the menu action below runs on a drawer that is already
        // open.
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView navigation = main.findViewById(R.id.navigationView);
        navigation.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // Frames are run on the activity before the container is polled, for up to 5 s, for a
        // SettingsFragment.
        AppHost.runFrames(main);
        host.runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof SettingsFragment, 5000);
        return (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    public static void assertSupportRequest(AppHost host, String email) {
        // Waits up to 5 s for RequestListActivity to be on top. It then needs exact lines for the
        // e-mail, the ticket subject string and the android tag, plus three numbered items: 0
        // holds the device name, 1 reads "Android <release> API <sdk>", and 2 ends with " 3.7".
        // Every failure message is the full list of texts.
        assertTrue("the support request list opens", host.runUntil(() -> host.top() instanceof RequestListActivity, 5000));
        List<String> texts = AppHost.texts(host.top());
        assertTrue(texts.toString(), texts.contains("E-mail: " + email));
        assertTrue(texts.toString(), texts.contains("Subject: " + host.top().getString(R.string.zendesk_ticket_subject)));
        assertTrue(texts.toString(), texts.contains("Tags: android"));
        assertTrue(texts.toString(), texts.contains("0=" + TransurfingApplication.getInstance().getDeviceName()));
        assertTrue(texts.toString(), texts.contains("1=Android " + Build.VERSION.RELEASE + " API " + Build.VERSION.SDK_INT));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("2=") && t.endsWith(" 3.7")));
    }

    @Test
    public void supportWithStoredEmailOpensTheRequestList() {
        // With a stored authorized e-mail, the support click needs no dialog, and the request
        // carries that address.
        new PreferencesManager(RuntimeEnvironment.getApplication()).setAuthorizedUserEmail("reader@example.com");
        AppHost host = new AppHost();
        SettingsFragment settings = openSettings(host);

        settings.getView().findViewById(R.id.btnTechnicalSupport).performClick();

        assertSupportRequest(host, "reader@example.com");
    }

    @Test
    public void supportWithoutEmailAsksForOneAndKeepsTheDialogOnAnInvalidOne() {
        AppHost host = new AppHost();
        SettingsFragment settings = openSettings(host);

        settings.getView().findViewById(R.id.btnTechnicalSupport).performClick();
        // The dialog is a child fragment tagged "EnterEmailDialog". Its EditText is then found by
        // type in the dialog's decor view.
        host.runUntil(() -> settings.getChildFragmentManager().findFragmentByTag("EnterEmailDialog") != null, 5000);
        Dialog dialog = ((DialogFragment) settings.getChildFragmentManager().findFragmentByTag("EnterEmailDialog")).getDialog();
        EditText field = find(dialog.getWindow().getDecorView(), EditText.class);

        field.setText("not an e-mail");
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The condition is already true and the timeout is zero; the call is used only to give the
        // host one pass before the toast is read.
        host.runUntil(() -> true, 0);
        assertEquals("Введите корректный e-mail", ShadowToast.getTextOfLatestToast());
        // An invalid address leaves the dialog showing and opens no request list.
        assertTrue(dialog.isShowing());
        assertFalse(host.top() instanceof RequestListActivity);

        field.setText("new.reader@example.com");
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();

        assertSupportRequest(host, "new.reader@example.com");
        // A valid address is saved in the preferences and set on the Zendesk anonymous identity,
        // and the dialog then closes.
        assertEquals("new.reader@example.com", new PreferencesManager(RuntimeEnvironment.getApplication()).getAuthorizedUserEmail());
        assertEquals("new.reader@example.com", ((AnonymousIdentity) Zendesk.INSTANCE.getIdentity()).getEmail());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emailCheck() {
        // isEmailValid accepts dotted and hyphenated local parts and multi-level domains. It
        // rejects a domain without a dot, a missing "@", a one-letter top level and the empty
        // string, and it returns false for null instead of throwing.
        assertTrue(EnterEmailDialog.isEmailValid("reader@example.com"));
        assertTrue(EnterEmailDialog.isEmailValid("first.last-name@mail.example.co.uk"));
        assertFalse(EnterEmailDialog.isEmailValid("reader@example"));
        assertFalse(EnterEmailDialog.isEmailValid("reader.example.com"));
        assertFalse(EnterEmailDialog.isEmailValid("reader@example.c"));
        assertFalse(EnterEmailDialog.isEmailValid(""));
        assertFalse(EnterEmailDialog.isEmailValid(null));
    }

    @Test
    public void recommendedAppsShowTheirImagesAndOpenTheirLinks() {
        AppHost host = new AppHost();
        SettingsFragment settings = openSettings(host);
        LinearLayout container = settings.getView().findViewById(R.id.recommendationAppsContainer);

        // the catalogue has three apps, one of them this app, which the server leaves out
        assertTrue(host.runUntil(() -> container.getChildCount() == 2, 10000));
        // The second of the two rows is checked. Its image counts as loaded only when a drawable
        // is set and that drawable is not a ColorDrawable.
        ImageView second = container.getChildAt(1).findViewById(R.id.imageApp);
        assertTrue("the image arrives from the local server",
                host.runUntil(() -> second.getDrawable() != null && !(second.getDrawable() instanceof ColorDrawable), 10000));

        // Clicking the image must fire ACTION_VIEW with that app's store page as the data URI.
        second.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.dailysteps"), opened.getData());
    }

    @Test
    public void aRecreatedViewShowsTheRestoreMessageOnce() {
        SettingsFragment settings = openSettings(new AppHost());
        AppHost.recreateView(settings);
        // The count is taken after the recreate, so only toasts raised by the broadcast are
        // compared. Exactly one more, with text text_62, means a single live receiver answered.
        int shown = ShadowToast.shownToastCount();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RestorePurchasedService.BROADCAST_ACTION_TAG));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals(settings.getString(R.string.text_62), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first, pre-order search. It returns the view itself if it has the type, otherwise the
     * first match among its children in index order. It returns null when nothing matches, for
     * example on a leaf of another type.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
