/*
 * Drives the account part of the drawer header in MainActivity against a local server that records
 * analytics request bodies. submitLoginDialog clicks the header, fills the login dialog and
 * presses a register or authorization button, idling the main looper so the dialog exists and the
 * click is processed. The main test registers, confirms sign-out through an alert dialog found by
 * an empty tag, and logs in again, checking the header text, the latest toast and the count of
 * update-profile bodies that contain the e-mail. A second test registers through ServiceClient and
 * then logs in with an e-mail containing an ampersand and a plus.
 */
package com.ixdetro.transurfingfree.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdetro.stubserver.LocalServer;
import com.ixdetro.transurfingfree.AppHost;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.handlers.ServiceClient;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.utils.AppUtil;
import com.ixdetro.transurfingfree.views.fragments.dialogs.RegisterOrAuthorizationDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account from the drawer header of MainActivity: register, sign out, log in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAccountTest {

    private static LocalServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void setUp() {
        AppHost.reset();
        // A fixed value is stored in the restore-alert check before any activity opens.
        new PreferencesManager(RuntimeEnvironment.getApplication()).setCheckedAlertRestore("пройдено2");
    }

    /** Clicks the drawer header and fills the login dialog that it opens, then presses button. */
    static void submitLoginDialog(MainActivity main, String email, String password, int button) {
        main.findViewById(R.id.textEmail).performClick();
        // Idling lets the fragment transaction commit, so the dialog can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getFragmentManager()
                .findFragmentByTag(RegisterOrAuthorizationDialog.class.getName());
        ((EditText) dialog.getDialog().findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) dialog.getDialog().findViewById(R.id.editTextPass)).setText(password);
        // button is the register or the authorization button id; the idle afterwards runs the
        // click's main-thread work.
        dialog.getDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerSignOutAndLogInFromTheDrawerHeader() {
        AppHost host = new AppHost();
        MainActivity main = host.open(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        TextView header = main.findViewById(R.id.textEmail);
        // text_9 is what the header shows while nobody is logged in, and sign-out is expected to
        // bring it back.
        assertEquals(main.getString(R.string.text_9), header.getText().toString());

        String email = "header@example.com";
        submitLoginDialog(main, email, "secret1", R.id.btnRegister);
        assertTrue("the header shows the registered e-mail",
                host.runUntil(() -> header.getText().toString().equals(email), 10000));
        assertEquals(main.getString(R.string.text_20), ShadowToast.getTextOfLatestToast());
        assertTrue("the e-mail goes to the analytics profile", host.runUntil(() -> profilesWith(email) > 0, 10000));
        // The count after registering is kept, so the later login must add at least one more
        // matching body.
        long profiles = profilesWith(email);

        header.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sign-out question is the fragment registered under the empty tag.
        DialogFragment question = (DialogFragment) main.getFragmentManager().findFragmentByTag("");
        ((AlertDialog) question.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.text_9), header.getText().toString());

        submitLoginDialog(main, email, "secret1", R.id.btnAuthorization);
        assertTrue("the header shows the e-mail again after logging in",
                host.runUntil(() -> header.getText().toString().equals(email), 10000));
        assertEquals(main.getString(R.string.text_21), ShadowToast.getTextOfLatestToast());
        assertTrue("logging in saves it again", host.runUntil(() -> profilesWith(email) > profiles, 10000));
    }

    @Test
    public void anEmailWithAnAmpersandOrAPlusLogsIn() {
        String email = "news&offers+1@example.com";
        // Registration goes straight through ServiceClient with the MD5 of the password, while the
        // dialog later receives the plain password.
        assertTrue("registered elsewhere", ServiceClient.registerNewUser(email, AppUtil.stringToMd5("secret1"), "").isResultIsSuccess());
        AppHost host = new AppHost();
        MainActivity main = host.open(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        submitLoginDialog(main, email, "secret1", R.id.btnAuthorization);
        // The ampersand and plus have special meaning in form and URL encoding, so a login that
        // passes shows the address was sent intact.
        assertTrue(host.runUntil(() -> ((TextView) main.findViewById(R.id.textEmail)).getText().toString().equals(email), 10000));
    }

    private static long profilesWith(String email) {
        // Counts recorded update-profile bodies whose text contains the e-mail.
        return server.getAnalyticsBodies("update-profile").stream().filter(body -> body.contains(email)).count();
    }
}
