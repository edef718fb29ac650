/*
 * Tests how the books of a user stored on the local server are restored into My Books, on the
 * first start through SplashActivity and from the Settings restore button. Each test first gives
 * the user books on the server with ServiceClient calls, then drives the screens with AppHost and
 * polls AppHost.savedBooks until the books appear. savedBooks maps a book id to two flags, the
 * book part and the audio part.
 */
package com.ixdetro.transurfingfree.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ixdetro.stubserver.LocalServer;
import com.ixdetro.transurfingfree.AppHost;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.views.activities.MainActivity;
import com.ixdetro.transurfingfree.views.activities.SplashActivity;
import com.ixdetro.transurfingfree.views.fragments.SettingsFragment;
import com.ixdetro.transurfingfree.views.fragments.SettingsFragmentTest;
import com.ixdetro.transurfingfree.views.fragments.dialogs.RegisterOrAuthorizationDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Restoring the user's books from the server into My Books: on the first start and from Settings. */
@RunWith(RobolectricTestRunner.class)
public class RestorePurchasedServiceTest {

    /**
     * The server started for the class; buyOnServer adds verified purchases to it.
     */
    private static LocalServer server;
    private AppHost host;
    private Context app;
    private PreferencesManager preferences;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void setUp() {
        // Clears the app state left by the test before, so saved books and preferences start out
        // empty.
        AppHost.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        preferences = new PreferencesManager(app);
        // Presets the restore alert preference before any screen opens, so every test starts from
        // the same stored value.
        preferences.setCheckedAlertRestore("пройдено2");
        host = new AppHost();
    }

    /** Gives the user on the server the book of a verified Play purchase, as the app's check does. */
    private static void buyOnServer(String hash, int bookId, String sku, boolean audio) {
        // The token joins the SKU and the user hash, so each purchase of each user is distinct on
        // the server.
        String token = "token-" + sku + "-" + hash;
        server.addVerifiedPurchase(token, sku);
        String purchase = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}";
        // The audio flag chooses the audio or the book check; both send the purchase JSON, a
        // signature, the user hash and the book id.
        boolean verified = audio ? ServiceClient.checkPurchasedAudioIsSuccess(purchase, "signature", hash, bookId)
                : ServiceClient.checkPurchasedBookIsSuccess(purchase, "signature", hash, bookId);
        assertTrue(verified);
    }

    @Test
    public void theFirstStartAfterTheCatalogueRestoresTheUsersBooks() {
        // the device had this user before: the server finds it again by the device id
        preferences.setDeviceUDID("device-restored");
        // Registering with the device id gives the hash of the user that the server will find
        // again on first start.
        String hash = ServiceClient.registerTempUser("device-restored").getNewUserHash();
        assertTrue(ServiceClient.addFreeBookToMyBookInServer(hash, 1));
        buyOnServer(hash, 5, "com.ixdetro.transurfingfree.a1", true);
        buyOnServer(hash, 6, "com.ixdetro.transurfingfree.b3", false);
        // Book 6 is bought twice, once as a book and once as audio, so it should end up as both.
        buyOnServer(hash, 6, "com.ixdetro.transurfingfree.a2", true);

        host.open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Waits up to 60 s for the catalogue to load, MainActivity to open and all three books to
        // be saved.
        assertTrue("the books land in My Books", host.runUntil(
                () -> host.top() instanceof MainActivity && AppHost.savedBooks().size() == 3, 60000));

        Map<Integer, boolean[]> saved = AppHost.savedBooks();
        // Book 1 was added free as a book, so only its book flag is set.
        assertTrue("type 0 is the book", saved.get(1)[0] && !saved.get(1)[1]);
        assertTrue("type 1 is the audio book", !saved.get(5)[0] && saved.get(5)[1]);
        assertTrue("type 2 is both", saved.get(6)[0] && saved.get(6)[1]);
        // The first start marks itself done, so the restore does not run again at the next start.
        assertEquals("done once", "yes", preferences.getFirst());
    }

    @Test
    public void settingsRestoresTheBooksOfALoggedInUser() {
        // Runs the catalogue update before Settings opens, and then adds free book 1 on the server
        // for the hash stored in preferences.
        host.runService(new Intent(app, UpdateMainDataService.class));
        assertTrue(ServiceClient.addFreeBookToMyBookInServer(preferences.getUserHash(), 1));
        preferences.setUserIsLogged(true);
        SettingsFragment settings = SettingsFragmentTest.openSettings(host);

        settings.getView().findViewById(R.id.btnRestorePurchases).performClick();
        // Waits for book 1 to be saved, then up to 5 s more for the text_62 toast that follows.
        assertTrue("the book lands in My Books", host.runUntil(() -> AppHost.savedBooks().containsKey(1), 10000));
        host.runUntil(() -> app.getString(R.string.text_62).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(app.getString(R.string.text_62), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsAsksALoggedOutUserToLogInAndTellsWhenOffline() {
        host.runService(new Intent(app, UpdateMainDataService.class));
        assertTrue(ServiceClient.addFreeBookToMyBookInServer(preferences.getUserHash(), 1));
        SettingsFragment settings = SettingsFragmentTest.openSettings(host);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the click shows the text_69 toast; the saved network info is
        // then put back for the next click.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        settings.getView().findViewById(R.id.btnRestorePurchases).performClick();
        assertEquals(app.getString(R.string.text_69), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        settings.getView().findViewById(R.id.btnRestorePurchases).performClick();
        // Runs the posted work so the fragment transaction that adds the login dialog completes.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("asks to log in", settings.getActivity().getFragmentManager()
                .findFragmentByTag(RegisterOrAuthorizationDialog.class.getName()));
        // Gives any restore 500 ms to run, to show that nothing is saved while the user is still
        // logged out.
        host.runUntil(() -> false, 500);
        assertFalse("nothing is restored yet", AppHost.savedBooks().containsKey(1));
    }
}
