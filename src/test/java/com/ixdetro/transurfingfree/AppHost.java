package com.ixdetro.transurfingfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixdetro.stubserver.LocalServer;
import com.ixdetro.transurfingfree.model.data.Book;
import com.ixdetro.transurfingfree.model.persistent.DBManager;
import com.ixdetro.transurfingfree.views.activities.CurrentBookInfoActivity;
import com.ixdetro.transurfingfree.views.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for tests and the start runner: the local server, the services and
 * activities that the app starts, and the screens it reaches.
 */
public class AppHost {

    private static LocalServer server;

    /** Starts the local server once per JVM and points the app's server setting at it. */
    public static synchronized LocalServer server() {
        if (server == null) {
            try {
                server = LocalServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("transurfing.server", server.getBaseAddress());
        }
        return server;
    }

    /**
     * Drops the app's static singletons (they would keep the previous test's application), for a
     * test's @Before.
     */
    public static void reset() {
        try {
            setStatic(com.ixdetro.transurfingfree.model.persistent.DBManager.class, "sInstance", null);
            setStatic(com.ixdetro.transurfingfree.model.persistent.DBManager.class, "mDbIsOpen", false);
            setStatic(com.ixdetro.transurfingfree.model.persistent.DBTaro.class, "sInstance", null);
            setStatic(com.ixdetro.transurfingfree.model.persistent.DBTaro.class, "mDbIsOpen", false);
            setStatic(com.ixdetro.transurfingfree.new_billing.TransBillingManager.class, "billInstance", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        com.android.billingclient.api.BillingClient.OWNED.clear();
    }

    /**
     * Android creates the manifest's providers before the application; Robolectric only when one is
     * first used. The process lifecycle, and with it the analytics sessions, needs its provider
     * before the first activity.
     */
    public static void createProcessLifecycleProvider() {
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.ixdetro.transurfingfree.lifecycle-process").close();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public final List<Activity> activities = new ArrayList<>();
    public final List<Intent> services = new ArrayList<>();

    public <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        activities.add(controller.get());
        return controller.get();
    }

    /**
     * Opens MainActivity and lets the library's first load end. Its loader lives on the activity and
     * calls back a library screen that another screen has already replaced.
     */
    public MainActivity openMain() {
        MainActivity main = open(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        runUntil(() -> !main.getSupportLoaderManager().hasRunningLoaders(), 5000);
        return main;
    }

    /** Opens a book's page as the store does and waits until it has loaded. */
    public CurrentBookInfoActivity openBookPage(int id) {
        CurrentBookInfoActivity page = open(
                CurrentBookInfoActivity.class,
                CurrentBookInfoActivity.getIntent(RuntimeEnvironment.getApplication(), id, false));
        if (!runUntil(() -> page.findViewById(R.id.layoutAllData).getVisibility() == View.VISIBLE, 10000)) {
            throw new AssertionError("the book page loads");
        }
        return page;
    }

    /** book id -> {book bought, audio bought} as saved_books holds them. */
    public static Map<Integer, boolean[]> savedBooks() {
        DBManager db = DBManager.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        Map<Integer, boolean[]> saved = new HashMap<>();
        for (Book book : db.getSavedBooks()) {
            saved.put(book.getId(), new boolean[]{book.isPurchased(), book.isPurchasedAudio()});
        }
        db.close();
        return saved;
    }

    /** Destroys the fragment's view and creates it again, as coming back from the back stack does. */
    public static void recreateView(Fragment fragment) {
        FragmentManager manager = fragment.getParentFragmentManager();
        manager.beginTransaction().detach(fragment).commitNow();
        manager.beginTransaction().attach(fragment).commitNow();
    }

    /** The activity most recently opened. */
    public Activity top() {
        return activities.get(activities.size() - 1);
    }

    /**
     * Lets the app run: idles the main looper, runs each service that it starts and opens each
     * activity that it starts, until the condition holds or the time is out.
     */
    public boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = app.getNextStartedService();
            if (service != null) {
                if (service.getComponent() != null) {
                    runService(service);
                }
                continue;
            }
            Intent started = app.getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && started.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                openStarted(started);
                continue;
            }
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void openStarted(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            open(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public void runService(Intent intent) {
        services.add(intent);
        ComponentName component = intent.getComponent();
        try {
            Class<?> cls = Class.forName(component.getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent().destroy();
            } else {
                Robolectric.buildService((Class<? extends Service>) cls, intent).create().startCommand(0, services.size());
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts that the activity's screen shows. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Saves a PNG of the activity's screen (needs native graphics). */
    public static void savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Makes Retrofit hand its answers to the main looper, as on a device (it picks its Android
     * platform by the VM name). Call in @BeforeClass, before the app makes its first call.
     */
    public static void retrofitCallbacksOnMainThread() {
        System.setProperty("java.vm.name", "Dalvik");
    }

    /**
     * Lets a second of animation run (a drawer sliding, a pager settling): the clock moves on
     * frame by frame and each view of the screen computes its scroll, as drawing would.
     */
    public static void runFrames(Activity activity) {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            computeScrollOfTree(activity.getWindow().getDecorView());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void computeScrollOfTree(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                computeScrollOfTree(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
