/*
 * Drives the audio player screen through the app under Robolectric and checks what it shows and
 * does: the adapter's rows, the running AudioService, the posted notification and the track files
 * in the app's files directory. setUp clears the shared host and the running-service registry,
 * grants storage, installs a media info provider that records every source into played and reports
 * a one-minute length, runs the main data update and logs the user in. Tests reach the player
 * through listen or by opening Audio directly, then act through helpers such as drag, leave and
 * row. assertStreamed checks the recorded sources against the stub mp3 files fetched back from the
 * local server.
 */
package com.ixdetro.transurfingfree.views.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdetro.transurfingfree.AppHost;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.handlers.AudioService;
import com.ixdetro.transurfingfree.handlers.DownloadAudioService;
import com.ixdetro.transurfingfree.handlers.ShadowRunningServices;
import com.ixdetro.transurfingfree.handlers.UpdateMainDataService;
import com.ixdetro.transurfingfree.model.data.AudioData;
import com.ixdetro.transurfingfree.model.persistent.DBManager;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.views.adapters.AudioAdapter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The audio book jobs from the book page: listen, the player, the saved place, download and delete,
 * and the FAB that continues listening. The local server serves the tracks; the media player is
 * told that each source lasts a minute (the host's part under Robolectric).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRunningServices.class)
public class AudioTest {

    /**
     * Length in milliseconds reported for every source; the seek bar's max and the remaining-time
     * label follow it, e.g. a place of 20000 leaves "-0:00:40".
     */
    private static final int DURATION = 60000;

    private final AppHost host = new AppHost();
    private final Context app = RuntimeEnvironment.getApplication();
    /** Each source the media player was given, in order. */
    private final List<String> played = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        // Runs once before any test so the local server is up for the book data and the track
        // links.
        AppHost.server();
    }

    @Before
    public void setUp() {
        // Both resets run first because AppHost and ShadowRunningServices are reached through
        // static calls, so a player started by an earlier test would otherwise still be found by
        // player().
        AppHost.reset();
        ShadowRunningServices.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Called each time the shadow media player is given a source; the MediaInfo arguments are
        // the duration and a preparation delay of 0, so preparing completes at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(link(source));
            return new ShadowMediaPlayer.MediaInfo(DURATION, 0);
        });
        host.runService(new Intent(app, UpdateMainDataService.class));
        PreferencesManager preferences = new PreferencesManager(app);
        preferences.setUserIsLogged(true);
        preferences.setCheckedAlertRestore("пройдено2");
    }

    /**
     * DataSource keeps its source string in a private field "dataSource", read here by reflection;
     * any reflection failure becomes an unchecked IllegalStateException because the provider
     * lambda cannot throw a checked one.
     */
    private static String link(DataSource source) {
        try {
            java.lang.reflect.Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Asserts that the sources are the tracks' token links on the server, one a track. */
    private static void assertStreamed(List<String> sources, int... tracks) throws Exception {
        // The count is checked first, with the whole list as the message, so an extra or missing
        // preparation shows every recorded source; the checks after it make the order of tracks
        // matter.
        assertEquals(sources.toString(), tracks.length, sources.size());
        for (int i = 0; i < tracks.length; i++) {
            assertTrue(sources.get(i), sources.get(i).startsWith(AppHost.server().getBaseAddress() + "/api4/chapter?id="));
            // Each link is fetched again from the server, and its bytes must equal the stub file
            // for that track id.
            try (InputStream in = new URL(sources.get(i)).openStream()) {
                assertArrayEquals(Files.readAllBytes(new File("stubs/data/tracks/" + tracks[i] + ".mp3").toPath()), in.readAllBytes());
            }
        }
    }

    /** Opens the book's page and taps its listen button; returns the player that it opens. */
    private Audio listen(int bookId, String button, boolean longPress) {
        Intent intent = new Intent(app, CurrentBookInfoActivity.class);
        intent.putExtra("id_book", bookId);
        CurrentBookInfoActivity page = host.open(CurrentBookInfoActivity.class, intent);
        // The label tells which listen button the page offers, trial or full, and is asserted to
        // appear within 20 s.
        assertTrue(host.runUntil(() -> AppHost.texts(page).contains(button), 20000));
        // The stack size is taken before the tap, so the wait below succeeds only on a newly
        // started Audio and not on a player already on the stack.
        int opened = host.activities.size();
        if (longPress) {
            page.findViewById(R.id.btnFragment2).performLongClick();
        } else {
            page.findViewById(R.id.btnFragment2).performClick();
        }
        assertTrue("the player opens", host.runUntil(() -> host.activities.size() > opened && host.top() instanceof Audio, 20000));
        return (Audio) host.top();
    }

    /** Runs a screen's lifecycle to its end, as leaving it does. */
    private static void leave(Activity activity) {
        // Pause, stop and destroy run in the system's order, but only on the activity; services it
        // started are left running, which is how the player keeps playing in the background in the
        // tests below.
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
    }

    /**
     * A fresh view holder is created and bound for the position straight from the adapter, so any
     * row can be read without the list laying it out; view type 0 is passed for every position.
     */
    private static View row(Audio audio, int position) {
        RecyclerView list = audio.findViewById(R.id.listview_audio);
        AudioAdapter adapter = (AudioAdapter) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder((AudioAdapter.ItemViewHolder) holder, position);
        return holder.itemView;
    }

    private static boolean playable(Audio audio, int position) {
        // A row counts as playable only when its layout has a click listener; rows outside the
        // trial are bound without one.
        return row(audio, position).findViewById(R.id.layoutParent).hasOnClickListeners();
    }

    private static int selected(Audio audio) {
        // The selected position counts header rows too, so in book 4 the first track, 401, is
        // position 1.
        return ((AudioAdapter) ((RecyclerView) audio.findViewById(R.id.listview_audio)).getAdapter()).getSelected();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AudioService player() {
        // Null while no AudioService is registered as running, which the tests use to see the
        // player stop.
        return ShadowRunningServices.running(AudioService.class);
    }

    private static void idleFor(int ms) {
        // Advances the main looper's clock and runs the delayed tasks due by then; the shadow
        // player's position moves with the same clock, e.g. 30000 plus 5000 idle gives 35000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Drags the seek bar to the place, as the user's finger does. */
    private static void drag(Audio audio, int place) {
        SeekBar seekBar = audio.findViewById(R.id.seekBar);
        // Start, change with fromUser true, then stop, in a touch's order, because setProgress
        // alone reports the change as not from the user.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(place);
        listener.onProgressChanged(seekBar, place, true);
        listener.onStopTrackingTouch(seekBar);
    }

    /** The player's notification applied as the system shows it. */
    private View notificationView() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // Exactly one notification must be posted; its RemoteViews are inflated anew on each call,
        // so the buttons clicked carry the pending intents posted most recently.
        assertEquals(1, notifications.size());
        return notifications.get(0).contentView.apply(app, new FrameLayout(app));
    }

    @Test
    public void listenFetchesTheTracksAndPlaysOnlyTheTrialOfAnAudioBookNotBought() {
        // Book 5 is not bought, so its page offers the trial label; with two tracks the trial
        // table below allows one.
        Audio audio = listen(5, "Слушать фрагмент", false);
        assertTrue(AppHost.texts(audio).containsAll(Arrays.asList("Hearing", "Listening")));
        assertTrue(playable(audio, 0));
        assertFalse("the second track is outside the trial", playable(audio, 1));
        assertEquals(0xFFAAAAAA, ((TextView) row(audio, 1).findViewById(R.id.name)).getCurrentTextColor());

        // A long press fetches the list again, in place of what the page had kept.
        DBManager db = DBManager.getInstance(app);
        // Book 5's stored tracks are swapped for a single made-up "Old" track, so only a fresh
        // fetch can show the real titles.
        db.open();
        db.deletetracks("5");
        db.insertAudio("5", new ArrayList<>(Arrays.asList(new AudioData(599, "Old", "00:01", 1))));
        db.close();
        audio = listen(5, "Слушать фрагмент", true);
        assertTrue(AppHost.texts(audio).containsAll(Arrays.asList("Hearing", "Listening")));
        assertFalse(AppHost.texts(audio).contains("Old"));
    }

    @Test
    public void trialLimitsFollowTheTrackCount() {
        // Pairs of track count and trial size, e.g. 4 tracks allow 2 and 40 allow 6, while 20 and
        // 21 both allow 3.
        int[][] countAndTrial = {{1, 0}, {2, 1}, {3, 1}, {4, 2}, {6, 2}, {7, 3}, {20, 3}, {21, 3}, {40, 6}};
        DBManager db = DBManager.getInstance(app);
        for (int[] pair : countAndTrial) {
            ArrayList<AudioData> tracks = new ArrayList<>();
            for (int i = 0; i < pair[0]; i++) {
                // Ids 1000 * count + i stay distinct across counts because i never reaches 1000,
                // and each count gets its own book id, 900 + count.
                tracks.add(new AudioData(1000 * pair[0] + i, "Track " + i, "00:10", 100));
            }
            db.open();
            db.insertAudio(String.valueOf(900 + pair[0]), tracks);
            db.close();
            // Each list opens both as the trial and as the full book; the full book must make
            // every track playable.
            for (boolean trial : new boolean[]{true, false}) {
                Intent intent = new Intent(app, Audio.class);
                intent.putExtra("id", 900 + pair[0]);
                intent.putExtra("proba", trial);
                Audio audio = host.open(Audio.class, intent);
                int available = 0;
                for (int i = 0; i < pair[0]; i++) {
                    if (playable(audio, i)) available++;
                }
                assertEquals(pair[0] + " tracks, trial " + trial, trial ? pair[1] : pair[0], available);
            }
        }
    }

    @Test
    public void theFileSizeCheckKeepsOnlyCompleteDownloads() throws Exception {
        // Book 4: Part one, 401, 402, Part two, 403; 402 is complete, 403 was cut short.
        listen(4, "Слушать", false);
        // A byte-for-byte copy of 402 counts as complete; 100 zero bytes stand for a download of
        // 403 cut short.
        Files.copy(new File("stubs/data/tracks/402.mp3").toPath(), new File(app.getFilesDir(), "402.mp3").toPath());
        Files.write(new File(app.getFilesDir(), "403.mp3").toPath(), new byte[100]);
        Audio audio = listen(4, "Слушать", false);
        // Rows 2 and 4 hold 402 and 403, since rows 0 and 3 are the section headers.
        assertEquals(View.VISIBLE, row(audio, 2).findViewById(R.id.downloaded).getVisibility());
        assertEquals(View.INVISIBLE, row(audio, 4).findViewById(R.id.downloaded).getVisibility());
        assertFalse("the partial file is dropped", new File(app.getFilesDir(), "403.mp3").exists());
        // With one track on disk and two not, both the download and the delete buttons show.
        assertEquals(View.VISIBLE, audio.findViewById(R.id.download_music).getVisibility());
        assertEquals(View.VISIBLE, audio.findViewById(R.id.delete_button).getVisibility());
    }

    @Test
    public void thePlayerPlaysPausesSeeksAndChangesTracks() throws Exception {
        Audio audio = listen(4, "Слушать", false);
        View play = audio.findViewById(R.id.button_play);
        play.performClick();
        assertTrue(host.runUntil(() -> player() != null && player().checkifPlayerisPlayingNow(), 20000));
        assertStreamed(played, 401); // the section header is skipped; not downloaded, so it streams
        // Position 1, since position 0 is the header Part one.
        assertEquals(1, selected(audio));
        View shown = notificationView();
        assertEquals("Evening Stories", ((TextView) shown.findViewById(R.id.book_name)).getText().toString());
        assertEquals("The lamp", ((TextView) shown.findViewById(R.id.chapter)).getText().toString());

        // Half of the 60000 ms track: left shows the elapsed 0:00:30, right the remaining 60000 -
        // 30000 as -0:00:30.
        drag(audio, 30000);
        assertEquals("0:00:30", text(audio, R.id.left));
        assertEquals("-0:00:30", text(audio, R.id.right));
        idleFor(5000);
        assertEquals(35000, player().getCurrentTrackProgress());
        SeekBar seekBar = audio.findViewById(R.id.seekBar);
        assertEquals(DURATION, seekBar.getMax());
        // The bar is updated by delayed tasks, so it is checked loosely against 33000 and not
        // exactly.
        assertTrue("the seek bar follows the playing", seekBar.getProgress() > 33000);
        assertEquals(String.format("0:00:%02d", seekBar.getProgress() / 1000), text(audio, R.id.left));

        play.performClick();
        // Three seconds pass while paused; the jumps below start from 35000, so the place did not
        // move.
        idleFor(3000);
        assertFalse(player().checkifPlayerisPlayingNow());
        // Forward and back each move 15 s while paused: 35000 to 50000 and back to 35000.
        audio.findViewById(R.id.button_forvard_sec).performClick();
        idleFor(0);
        assertEquals(50000, player().getCurrentTrackProgress());
        audio.findViewById(R.id.button_back_sec).performClick();
        idleFor(0);
        assertEquals(35000, player().getCurrentTrackProgress());
        play.performClick();
        assertTrue(player().checkifPlayerisPlayingNow());

        audio.findViewById(R.id.button_forvard_track).performClick();
        assertTrue(host.runUntil(() -> selected(audio) == 2 && player().checkifPlayerisPlayingNow(), 20000));
        audio.findViewById(R.id.button_forvard_track).performClick();
        // From position 2 the next track is position 4; the header at position 3 is passed over.
        assertTrue("the header Part two is skipped", host.runUntil(() -> selected(audio) == 4 && player().checkifPlayerisPlayingNow(), 20000));
        assertFalse("no track after the last", audio.findViewById(R.id.button_forvard_track).isEnabled());
        audio.findViewById(R.id.button_back_track).performClick();
        assertTrue(host.runUntil(() -> selected(audio) == 2 && player().checkifPlayerisPlayingNow(), 20000));

        // The notification's buttons drive the same player.
        notificationView().findViewById(R.id.player_pause).performClick();
        // The play button's tag turning "play" shows the screen follows a pause made from the
        // notification.
        assertTrue(host.runUntil(() -> !player().checkifPlayerisPlayingNow() && "play".equals(play.getTag()), 20000));
        notificationView().findViewById(R.id.player_pause).performClick();
        assertTrue(host.runUntil(() -> player().checkifPlayerisPlayingNow(), 20000));
        notificationView().findViewById(R.id.player_forvard).performClick();
        assertTrue(host.runUntil(() -> selected(audio) == 4 && player().checkifPlayerisPlayingNow(), 20000));
        // Five preparations for five track changes: pausing, seeking and the notification's pause
        // did not prepare a source again.
        assertStreamed(played, 401, 402, 403, 402, 403); // each chosen track is prepared once
    }

    @Test
    public void leavingThePlayerKeepsTheTrackAndPlace() {
        Audio audio = listen(4, "Слушать", false);
        row(audio, 2).findViewById(R.id.layoutParent).performClick();
        assertTrue(host.runUntil(() -> player() != null && player().checkifPlayerisPlayingNow(), 20000));
        // The drag is applied by the idle, then the player is paused so the place read below stays
        // put.
        drag(audio, 20000);
        idleFor(0);
        audio.findViewById(R.id.button_play).performClick();
        int place = player().getCurrentTrackProgress();
        // Only whole seconds are checked, since the place may run a little past 20000 before the
        // pause.
        assertEquals(20, place / 1000);
        audio.findViewById(R.id.close).performClick();
        leave(audio);

        // Still playing in the background: the reopened player goes on from there.
        Audio again = listen(4, "Слушать", false);
        // The condition is never true, so this always waits the full 200 ms for the reopened
        // screen to take the service's state; the result is ignored.
        host.runUntil(() -> false, 200);
        assertEquals(2, selected(again));
        again.findViewById(R.id.button_play).performClick();
        assertTrue(player().checkifPlayerisPlayingNow());
        // Within 500 ms of the place read before leaving.
        assertEquals(place, player().getCurrentTrackProgress(), 500);
        again.findViewById(R.id.button_play).performClick();
        again.findViewById(R.id.close).performClick();
        leave(again);

        // The notification swiped away stops the player; the place is saved for the next time.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // The delete intent is what the system sends when the notification is swiped away.
            shadowOf(manager).getAllNotifications().get(0).deleteIntent.send();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        assertTrue(host.runUntil(() -> player() == null, 20000));
        Audio third = listen(4, "Слушать", false);
        assertEquals(2, selected(third));
        assertEquals("0:00:20", text(third, R.id.left));
        // Remaining time comes from the saved place, e.g. 60000 - 20000 gives "-0:00:40".
        assertEquals(String.format("-0:00:%02d", (DURATION - place) / 1000), text(third, R.id.right));
        third.findViewById(R.id.button_play).performClick();
        assertTrue(host.runUntil(() -> player() != null && player().checkifPlayerisPlayingNow(), 20000));
        assertEquals(2, player().getPositionInList());
        assertEquals(place, player().getCurrentTrackProgress(), 500);
    }

    @Test
    public void theKeptTrackCanBeChosenAfterAnotherBooksPlayerWasStopped() {
        DBManager db = DBManager.getInstance(app);
        db.open();
        // A saved place for book 4 at list position 2, 20 s into a track of DURATION.
        db.insertBookProgress(4, 2, 20000, DURATION);
        db.close();
        Audio other = listen(5, "Слушать фрагмент", false);
        row(other, 0).findViewById(R.id.layoutParent).performClick();
        assertTrue(host.runUntil(() -> player() != null && player().checkifPlayerisPlayingNow(), 20000));
        leave(other);

        // Book 4's player stops the other book's player and clears the kept track's selection.
        Audio audio = listen(4, "Слушать", false);
        // Opening book 4's player stops book 5's player within 5 s.
        assertTrue(host.runUntil(() -> player() == null, 5000));
        row(audio, 2).findViewById(R.id.layoutParent).performClick();
        assertTrue("the kept track plays", host.runUntil(() -> player() != null && player().checkifPlayerisPlayingNow()
                && player().getBookId() == 4 && player().getPositionInList() == 2, 10000));
        assertEquals(2, selected(audio));
    }

    @Test
    public void downloadMarksTheTracksCancelsAndDeletes() throws Exception {
        Audio audio = listen(4, "Слушать", false);
        View download = audio.findViewById(R.id.download_music);
        download.performClick();
        // While downloading, the button shows its cancel label and the progress bar appears.
        assertEquals("Отмена", text(audio, R.id.download_music));
        assertEquals(View.VISIBLE, audio.findViewById(R.id.progress_bar).getVisibility());
        // The download button hides once every track is on disk.
        assertTrue(host.runUntil(() -> download.getVisibility() == View.GONE, 20000));
        for (int id : new int[]{401, 402, 403}) {
            assertEquals(new File("stubs/data/tracks/" + id + ".mp3").length(), new File(app.getFilesDir(), id + ".mp3").length());
        }
        // Positions 1, 2 and 4 are the tracks; 0 and 3 are headers.
        for (int position : new int[]{1, 2, 4}) {
            assertEquals(View.VISIBLE, row(audio, position).findViewById(R.id.downloaded).getVisibility());
        }
        // The bar's max is the total size in KiB by integer division: 9972 / 1024 gives 9.
        assertEquals((2988 + 3996 + 2988) / 1024, ((android.widget.ProgressBar) audio.findViewById(R.id.progress_bar)).getMax());

        audio.findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the deletion posted after the confirmation before the files are checked.
        idleFor(0);
        for (int id : new int[]{401, 402, 403}) {
            assertFalse(new File(app.getFilesDir(), id + ".mp3").exists());
        }
        assertEquals(View.INVISIBLE, row(audio, 1).findViewById(R.id.downloaded).getVisibility());
        assertEquals(View.VISIBLE, download.getVisibility());

        // Cancelled at once: the button is back, no download goes on, no partial file is kept.
        download.performClick();
        // The first tap starts the download and the idle runs what it posted; the second tap then
        // cancels it.
        shadowOf(Looper.getMainLooper()).idle();
        download.performClick();
        assertEquals("Загрузить", text(audio, R.id.download_music));
        assertEquals(View.INVISIBLE, audio.findViewById(R.id.progress_bar).getVisibility());
        // The wait's result is not used; the assertion below fails if the download service still
        // runs after 5 s.
        host.runUntil(() -> ShadowRunningServices.running(DownloadAudioService.class) == null, 5000);
        assertNull(ShadowRunningServices.running(DownloadAudioService.class));
        assertEquals(View.VISIBLE, download.getVisibility());
        // A download in progress would leave a file ending in ".part"; none may remain after the
        // cancel.
        for (String name : app.getFilesDir().list()) {
            assertFalse(name, name.endsWith(".part"));
        }
    }

    @Test
    public void theFabOpensTheLastAudioBooksPlayer() {
        // Leaving book 4's player makes it the last audio book for the FAB.
        leave(listen(4, "Слушать", false));
        MainActivity main = host.open(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.fab).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof Audio && AppHost.texts(host.top()).contains("The lamp"), 20000));
        // Book 4 opens with its full label, so even its last track, at position 4, is playable.
        assertTrue("the free audio book plays every track", playable((Audio) host.top(), 4));
    }
}
