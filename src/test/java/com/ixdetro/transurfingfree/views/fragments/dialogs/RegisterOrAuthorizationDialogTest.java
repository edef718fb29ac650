/*
 * Tests RegisterOrAuthorizationDialog as it is opened from the e-mail text in MainActivity.
 * openLoginDialog clicks that text, finds the dialog by its class-name tag in the framework
 * fragment manager and fills both fields. press clicks a dialog view and idles the main looper.
 * runAccountService waits 300 ms and checks that RegisterAuthorizationRestoreUserService is among
 * the services the host has recorded. Tests that need a known e-mail register it first and then
 * clear the logged flag. The tests check the toasts and dialogs for local input errors, an e-mail
 * that is already registered, a wrong password, and password restore.
 */
package com.ixdetro.transurfingfree.views.fragments.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdetro.transurfingfree.AppHost;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.handlers.RegisterAuthorizationRestoreUserService;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.views.activities.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The login dialog's own checks (e-mail, password length) and the messages that the server's
 * answers give (e-mail already registered, wrong password, password restore).
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterOrAuthorizationDialogTest {

    private AppHost host;
    private MainActivity main;

    @BeforeClass
    public static void startServer() {
        AppHost.server();
    }

    @Before
    public void setUp() {
        AppHost.reset();
        new PreferencesManager(RuntimeEnvironment.getApplication()).setCheckedAlertRestore("пройдено2");
        host = new AppHost();
        main = host.open(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // The condition holds at once and there is no timeout, so the host gets only one pass
        // after MainActivity opens.
        host.runUntil(() -> true, 0);
    }

    private DialogFragment openLoginDialog(String email, String password) {
        main.findViewById(R.id.textEmail).performClick();
        // Idling runs the click's dialog transaction, so the tag lookup below finds the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getFragmentManager()
                .findFragmentByTag(RegisterOrAuthorizationDialog.class.getName());
        ((EditText) dialog.getDialog().findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) dialog.getDialog().findViewById(R.id.editTextPass)).setText(password);
        return dialog;
    }

    private void press(DialogFragment dialog, int button) {
        dialog.getDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the account service that the dialog started, until a toast or a dialog answers. */
    private void runAccountService() {
        // The size is taken before the wait, so the assert shows that a service was recorded
        // during this wait and not earlier.
        int before = host.services.size();
        host.runUntil(() -> false, 300);
        assertTrue("the account service ran", accountServiceRuns() > 0 && host.services.size() > before);
    }

    /**
     * Counts every recorded service intent whose component is
     * RegisterAuthorizationRestoreUserService, over the whole test.
     */
    private long accountServiceRuns() {
        return host.services.stream().filter(service -> service.getComponent()
                .getClassName().equals(RegisterAuthorizationRestoreUserService.class.getName())).count();
    }

    @Test
    public void aBadEmailOrAShortPasswordIsRefusedWithoutAskingTheServer() {
        DialogFragment dialog = openLoginDialog("not-an-email", "secret1");
        press(dialog, R.id.btnRegister);
        // A malformed e-mail gives the text_87 toast, and a five-character password gives the
        // six-character minimum message.
        assertEquals(main.getString(R.string.text_87), ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.getDialog().findViewById(R.id.editTextEmail)).setText("short@example.com");
        ((EditText) dialog.getDialog().findViewById(R.id.editTextPass)).setText("12345");
        press(dialog, R.id.btnRegister);
        assertEquals("Пароль должен быть минимум 6 знаков", ShadowToast.getTextOfLatestToast());

        // After both refusals, the dialog must still be added, no account service may have been
        // recorded, and the user must still be logged out.
        assertTrue("the dialog stays open", dialog.isAdded());
        host.runUntil(() -> false, 300);
        assertEquals("no request went out", 0, accountServiceRuns());
        assertFalse(new PreferencesManager(main).userIsLogged());
    }

    @Test
    public void theServersRefusalsGiveTheirMessages() {
        press(openLoginDialog("taken@example.com", "secret1"), R.id.btnRegister);
        runAccountService();
        // Cleared so that the next attempts start logged out, with the e-mail now known to the
        // server.
        new PreferencesManager(main).setUserIsLogged(false);

        press(openLoginDialog("taken@example.com", "secret2"), R.id.btnRegister);
        runAccountService();
        // Registering the same e-mail again, even with another password, gives the
        // already-registered message.
        assertEquals("This e-mail is already registered", ShadowToast.getTextOfLatestToast());

        press(openLoginDialog("taken@example.com", "wrong-password"), R.id.btnAuthorization);
        runAccountService();
        // A wrong password opens ErrorAuthorizationDialog, which is looked up under an empty tag.
        // Its message must be text_80.
        Fragment error = main.getFragmentManager().findFragmentByTag("");
        assertTrue("a wrong password opens the error dialog", error instanceof ErrorAuthorizationDialog);
        TextView message = ((DialogFragment) error).getDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.text_80), message.getText().toString());
        assertFalse(new PreferencesManager(main).userIsLogged());
    }

    @Test
    public void restoringThePasswordTellsWhetherTheServerSentIt() {
        press(openLoginDialog("known@example.com", "secret1"), R.id.btnRegister);
        runAccountService();
        new PreferencesManager(main).setUserIsLogged(false);

        // The restore link passes the typed e-mail on to RestorePassDialog. A known address then
        // gives text_22, and an unknown one gives text_68.
        press(openLoginDialog("known@example.com", ""), R.id.textRestorePassword);
        DialogFragment restore = (DialogFragment) main.getFragmentManager()
                .findFragmentByTag(RestorePassDialog.class.getName());
        EditText email = restore.getDialog().findViewById(R.id.editTextEmail);
        assertEquals("the typed e-mail is handed on", "known@example.com", email.getText().toString());
        press(restore, R.id.btnRestorePurchases);
        runAccountService();
        assertEquals(main.getString(R.string.text_22), ShadowToast.getTextOfLatestToast());

        press(openLoginDialog("nobody@example.com", ""), R.id.textRestorePassword);
        restore = (DialogFragment) main.getFragmentManager().findFragmentByTag(RestorePassDialog.class.getName());
        press(restore, R.id.btnRestorePurchases);
        runAccountService();
        assertEquals(main.getString(R.string.text_68), ShadowToast.getTextOfLatestToast());
    }
}
