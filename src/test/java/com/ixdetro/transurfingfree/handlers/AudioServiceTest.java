/*
 * Tests AudioService, the book player, through the ShadowRunningServices host: each test copies
 * stub MP3s into the files directory, starts the service with a book and list position, then moves
 * the main looper's clock so tracks end. Every data source the player opens is recorded in order
 * in played, which is how the tests tell a local file from a streamed link. The database that
 * DBManager opens shows where the player saved its place. setUp must run before each test, because
 * the host's running services and the media info provider are static.
 */
package com.ixdetro.transurfingfree.handlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixdetro.transurfingfree.AppHost;
import com.ixdetro.transurfingfree.model.data.AudioBook;
import com.ixdetro.transurfingfree.model.data.AudioData;
import com.ixdetro.transurfingfree.model.data.AudioProgress;
import com.ixdetro.transurfingfree.model.persistent.DBManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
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
 * The rules the player rests on: section headers are skipped, a downloaded track plays from its
 * file and any other streams, and the place is saved and restored. Each source is said to last a
 * minute (the host's part under Robolectric).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRunningServices.class)
public class AudioServiceTest {

    /**
     * Each source reports this length in milliseconds, so idleFor(DURATION) plays one whole track
     * to its completion.
     */
    private static final int DURATION = 60000;

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The path or URL of every source set on a MediaPlayer, in the order the player set them.
     */
    private final List<String> played = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        AppHost.server();
    }

    @Before
    public void setUp() {
        // Clears the static state of the app host and of the service host, so a service left
        // running by an earlier test is not reused.
        AppHost.reset();
        ShadowRunningServices.reset();
        // The provider is asked once per source set on a player. It reads the private dataSource
        // field of DataSource to record the string, then reports DURATION with a preparation delay
        // of 0, so preparing finishes at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                java.lang.reflect.Field field = DataSource.class.getDeclaredField("dataSource");
                field.setAccessible(true);
                played.add((String) field.get(source));
            } catch (ReflectiveOperationException e) {
                // A failed reflective read stops the test, so an empty played list can only mean
                // nothing was played.
                throw new IllegalStateException(e);
            }
            return new ShadowMediaPlayer.MediaInfo(DURATION, 0);
        });
    }

    /** Book 4 as the server lists it: Part one, 401, 402, Part two, 403. */
    private static AudioBook book() {
        // Entries 410 and 420 have an empty time and size 0, so the list indices are header 0, 401
        // at 1, 402 at 2, header 3 and 403 at 4.
        return new AudioBook(4, "Evening Stories", "Lena Sokol", new ArrayList<>(Arrays.asList(
                new AudioData(410, "Part one", "", 0),
                new AudioData(401, "The lamp", "00:03", 2988),
                new AudioData(402, "The window", "00:04", 3996),
                new AudioData(420, "Part two", "", 0),
                new AudioData(403, "The door", "00:03", 2988))), null);
    }

    private void download(int... tracks) throws Exception {
        for (int track : tracks) {
            // A track counts as downloaded when its id.mp3 is in the app's files directory.
            Files.copy(new File("stubs/data/tracks/" + track + ".mp3").toPath(), new File(app.getFilesDir(), track + ".mp3").toPath());
        }
    }

    private AudioService start(AudioBook book, int position) {
        startService(book, position);
        // Waits up to 20 s of looper time for a running instance that is playing, and returns it.
        assertTrue(new AppHost().runUntil(() -> player() != null && player().checkifPlayerisPlayingNow(), 20000));
        return player();
    }

    private void startService(AudioBook book, int position) {
        // The start is posted to the main looper by the service host, so nothing runs until the
        // looper idles.
        Intent intent = new Intent(app, AudioService.class);
        intent.setAction("com.ixdetro.transurfingfree.action.startforeground");
        intent.putExtra("audioBook", book);
        intent.putExtra("position", position);
        app.startService(intent);
    }

    /** The book with only its first entries in the trial, as the player screen marks them. */
    private static AudioBook trial(int available) {
        AudioBook book = book();
        // Locks every entry from index available onward; trial(2) leaves Part one and The lamp
        // open and locks 402, Part two and 403.
        for (int i = available; i < book.getAudioDatas().size(); i++) {
            book.getAudioDatas().get(i).setAvailable(false);
        }
        return book;
    }

    private static AudioService player() {
        // Returns null once the service has stopped itself, since the host destroys it when it is
        // next asked for.
        return ShadowRunningServices.running(AudioService.class);
    }

    private static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void sectionHeadersAreSkipped() throws Exception {
        download(401, 402, 403);
        // Position 0 is a header, so playing begins at index 1, and no track lies to its left.
        AudioService player = start(book(), 0);
        assertEquals("the first header is skipped", 1, player.getPositionInList());
        assertTrue("nothing before the first track", player.checkLeftId());

        // Index 2 is 402; when it ends, header 3 is passed over and 403 at index 4 plays.
        player.setAnotherTrackFromList(2);
        idleFor(DURATION);
        assertEquals("after a header, the last track is played", 4, player.getPositionInList());
        assertTrue(player.checkifPlayerisPlayingNow());

        // Back from 4 passes over header 3 to 2, and next returns to 4.
        player.goToBackTrack();
        assertEquals(2, player.getPositionInList());
        player.goToNextTrack();
        assertEquals(4, player.getPositionInList());
        String file = app.getFilesDir().getAbsolutePath() + "/";
        // Five sources in order: 401 at the start, 402 chosen, 403 after it, 402 on back and 403
        // on next.
        assertEquals(Arrays.asList(file + "401.mp3", file + "402.mp3", file + "403.mp3", file + "402.mp3", file + "403.mp3"), played);

        idleFor(DURATION);
        // After 403, the last entry, the service stops itself, so the host no longer has it
        // running.
        assertNull("the player stops after the last track", player());
    }

    @Test
    public void aDownloadedTrackPlaysFromItsFileAnyOtherStreamsWithTheTokenLink() throws Exception {
        download(401);
        // Only 401 is downloaded, so it alone is played from a file.
        AudioService player = start(book(), 1);
        assertEquals(Arrays.asList(app.getFilesDir().getAbsolutePath() + "/401.mp3"), played);

        player.goToNextTrack();
        assertTrue(new AppHost().runUntil(() -> played.size() == 2 && player.checkifPlayerisPlayingNow(), 20000));
        String link = played.get(1);
        // 402 has no file, so the player streams it from the server's chapter link with the
        // track's id.
        assertTrue(link, link.startsWith(AppHost.server().getBaseAddress() + "/api4/chapter?id="));
        // Opening the link and comparing its bytes with the stub file shows that the link serves
        // this track.
        try (InputStream in = new URL(link).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File("stubs/data/tracks/402.mp3").toPath()), in.readAllBytes());
        }
    }

    @Test
    public void thePlaceIsSavedAndRestoredOnItsTrack() throws Exception {
        download(401, 402, 403);
        AudioService player = start(book(), 2);
        player.playerSetScrollTo(20000);
        // Runs the work posted by the seek before the pause reads the progress.
        idleFor(0);
        player.setPause();
        int place = player.getCurrentTrackProgress();
        // Ending the player writes the book's place: list position 2, the progress read above and
        // the 60000 ms length.
        player.destroyPlayer();
        DBManager db = DBManager.getInstance(app);
        db.open();
        AudioProgress saved = db.getBookProgress(4);
        db.close();
        assertEquals(2, saved.getPosition());
        assertEquals(place, saved.getProgress());
        assertEquals(DURATION, saved.getDuration());

        AudioBook book = book();
        book.setBookProgress(saved);
        // With the saved place, starting at the same position 2 resumes within 500 ms of it.
        assertEquals("restored on its track", place, start(book, 2).getCurrentTrackProgress(), 500);
        player().destroyPlayer();
        // Starting at position 4 ignores the saved place, which belongs to position 2.
        assertEquals("another track starts at its beginning", 0, start(book, 4).getCurrentTrackProgress(), 500);
        player().destroyPlayer();
        db.open();
        assertEquals("the last place replaces the one before", 4, db.getBookProgress(4).getPosition());
        db.close();
    }

    @Test
    public void theTrialEndsOnItsLastTrackAndNoLockedTrackStarts() throws Exception {
        download(401, 402, 403);
        start(trial(2), 1);
        idleFor(DURATION);
        // The lamp at index 1 ends and index 2 is locked, so the service stops itself.
        assertNull("the trial ends after The lamp", player());
        DBManager db = DBManager.getInstance(app);
        db.open();
        assertEquals("the place stays on the last track of the trial", 1, db.getBookProgress(4).getPosition());
        db.close();

        // Asks for locked index 2 directly; idleFor(0) runs the posted start, and played must
        // still hold only the first file.
        startService(trial(2), 2);
        idleFor(0);
        assertEquals("a locked track is never played", Arrays.asList(app.getFilesDir().getAbsolutePath() + "/401.mp3"), played);
        assertNull(player());
    }

    @Test
    public void aTrialOfOnlyAHeaderLeavesTheDatabaseFree() throws Exception {
        // Only the header at index 0 is open, so there is no track to play.
        startService(trial(1), 0);
        idleFor(0);
        assertNull(player());
        DBManager db = DBManager.getInstance(app);
        // db.open runs on another thread; if it has not returned within 5 s, the thread is still
        // alive and the test fails. The thread is a daemon, so a stuck open does not keep the test
        // JVM running.
        Thread other = new Thread(() -> {
            db.open();
            db.close();
        });
        other.setDaemon(true);
        other.start();
        other.join(5000);
        assertFalse("the database can be opened again", other.isAlive());
    }

    @Test
    public void theTrackThatPreviousChoseIsFollowedAtItsEnd() throws Exception {
        download(401, 402, 403);
        AudioService player = start(book(), 2);
        // Back from 402 picks 401 at index 1; when it ends, playing goes on to index 2.
        player.goToBackTrack();
        idleFor(DURATION);
        assertEquals(2, player.getPositionInList());
        assertTrue(player.checkifPlayerisPlayingNow());
    }
}
