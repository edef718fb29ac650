/*
 * Downloads an audiobook's tracks for a started request and reports progress to a bound screen.
 * onStartCommand sums the sizes of tracks that still need fetching and sets max, then a worker
 * thread runs download, which checks free space and calls downloadTrack for each needed track;
 * downloadTrack asks getChapterLink for a fresh link. UI callbacks are posted to the main thread.
 * The bound screen reads isDownloading, getmax and getprogress, which the worker writes, and can
 * call destroyDownload. Each run has its own cancel flag, and currentCancel holds the latest one
 * so a finished thread can tell whether it is still current.
 */
package com.ixdetro.transurfingfree.handlers;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ixdetro.transurfingfree.model.data.AudioBook;
import com.ixdetro.transurfingfree.model.data.AudioData;
import com.ixdetro.transurfingfree.reader.Base64;
import com.ixdetro.transurfingfree.utils.AESHelper;
import com.ixdetro.transurfingfree.views.interfaces.DownloadServiceInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads the available tracks of the audiobook in the "audioBook" extra to
 * filesDir/&lt;audioId&gt;.mp3 on a worker thread, one book at a time. A track is written to a
 * ".part" file and renamed only when its length equals the track's size, so a cancelled or broken
 * download never leaves a file that counts as downloaded. Progress (max and progress) is in KB.
 */
public class DownloadAudioService extends Service {

    private static final int BUFFER_LENGTH = 8192;

    private final IBinder mBinder = new MyBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DownloadServiceInterface callbacks;
    /**
     * Written on the main thread and read by the worker, hence volatile; it is replaced on every
     * accepted start.
     */
    private volatile AtomicBoolean currentCancel;
    private volatile boolean downloading = false;
    private volatile int max = 0, progress = 0;
    private int book_id = -1;
    private String bookName = "";

    public class MyBinder extends Binder {

        public DownloadAudioService getService() {
            return DownloadAudioService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent or a missing extra counts as no book.
        final AudioBook audioBook = intent == null ? null : (AudioBook) intent.getParcelableExtra("audioBook");
        // While a run is active, a new request is ignored, whichever book it names.
        if (downloading) {
            return START_NOT_STICKY;
        }
        if (audioBook == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        book_id = audioBook.getIdBook();
        bookName = audioBook.getNameBook();
        // Only tracks that still need fetching count. For example, 5,242,880 bytes left give max
        // 5120 KB, and 500 bytes give 0 KB, raised to 1.
        long sum = 0;
        for (AudioData track : audioBook.getAudioDatas()) {
            if (needsDownload(track)) sum += track.getSize();
        }
        final long total = sum;
        // Set before the download counts as running, so progress never equals max before the end.
        max = (int) Math.max(1, total / 1024);
        progress = 0;
        downloading = true;
        final AtomicBoolean cancel = new AtomicBoolean(false);
        currentCancel = cancel;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(audioBook, total, cancel);
                // A download started after this one was cancelled keeps its own state and screen.
                if (currentCancel == cancel) {
                    downloading = false;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbacks != null) callbacks.destryoydownload();
                        }
                    });
                }
                // Runs whether the download finished, failed or was cancelled.
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void download(AudioBook audioBook, long total, AtomicBoolean cancel) {
        List<AudioData> tracks = audioBook.getAudioDatas();
        // Nothing is written when the total exceeds free space; the thread still ends normally and
        // clears downloading.
        if (total > getFilesDir().getUsableSpace()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callbacks != null) callbacks.alertFreeSpace();
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null) callbacks.showloading(true);
            }
        });
        long done = 0;
        // Cancellation is also checked between tracks, so a track that was already skipped or
        // finished is never revisited.
        for (int i = 0; i < tracks.size() && !cancel.get(); i++) {
            AudioData track = tracks.get(i);
            if (!needsDownload(track)) continue;
            // A failed track ends the whole run; earlier tracks stay complete on disk. done
            // carries the bytes of finished tracks so progress keeps rising across tracks.
            if (!downloadTrack(track, done, cancel)) return;
            done += track.getSize();
            final int position = i;
            post(new Runnable() {
                @Override
                public void run() {
                    if (callbacks != null) callbacks.underlinedownloaded(position);
                }
            });
        }
        // Only a run whose needed tracks all finished reaches max, since downloadTrack caps
        // progress at max - 1.
        if (!cancel.get()) progress = max;
    }

    // Chapter headers (empty or "0" duration) have no audio; a file of the exact size is complete.
    private boolean needsDownload(AudioData track) {
        if (!track.isAvailable() || track.getDuration() == null
                || track.getDuration().equals("") || track.getDuration().equals("0")) {
            return false;
        }
        File file = new File(getFilesDir(), track.getId() + ".mp3");
        // A file of any other length is fetched again and replaced once the new copy is complete.
        return !(file.exists() && file.length() == track.getSize());
    }

    private boolean downloadTrack(AudioData track, long done, AtomicBoolean cancel) {
        File file = new File(getFilesDir(), track.getId() + ".mp3");
        File part = new File(getFilesDir(), track.getId() + ".mp3.part");
        HttpURLConnection connection = null;
        try {
            // A new link, with a new server time, is built for each track.
            connection = (HttpURLConnection) new URL(getChapterLink(track.getId())).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            // A non-200 reply fails the track; finally still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            long written = 0;
            byte[] data = new byte[BUFFER_LENGTH];
            int count;
            try (InputStream input = connection.getInputStream();
                 OutputStream output = new FileOutputStream(part)) {
                while (!cancel.get() && (count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                    written += count;
                    // With max 2048, done 1,048,576 and written 524,288, progress is 1,572,864 /
                    // 1024 = 1536, never above 2047.
                    progress = (int) Math.min(max - 1, (done + written) / 1024);
                }
            }
            // The size is checked before the old file is deleted, so an existing file goes only
            // when the replacement is complete. After a successful rename the part file no longer
            // exists, so finally leaves the new file alone.
            if (!cancel.get() && written == track.getSize() && (!file.exists() || file.delete()) && part.renameTo(file)) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) connection.disconnect();
            // Removes partial data after a cancel, a short read, a failed rename or an exception.
            if (part.exists()) part.delete();
        }
        return false;
    }

    /**
     * The same link AudioService plays from: the server time and the track id, encrypted with
     * AESHelper, Base64-encoded and percent-encoded, as api4/chapter?id=...
     */
    private String getChapterLink(int track_id) {
        String time = ServiceClient.sendGetRequest(ServiceClient.server("http://app.server.example/api4/time"));
        time = String.valueOf(JsonParser.parseServerUnixTime(time));
        String token = AESHelper.encrypt(time + "_" + track_id, "YOUR_16_CHAR_KEY");
        StringBuilder sb = new StringBuilder();
        // Characters that AESHelper flags are written as '%' plus their hex, so the token survives
        // as a query value.
        for (char c : Base64.encode(token).toCharArray()) {
            if (AESHelper.isSpecialCharacter(c)) {
                sb.append('%').append(AESHelper.charToHex(c));
            } else {
                sb.append(c);
            }
        }
        return ServiceClient.server("http://app.server.example/api4/chapter?id=" + sb);
    }

    private void post(Runnable runnable) {
        // Callbacks run on the main thread, and each one null-checks callbacks because no screen
        // may be bound.
        mainHandler.post(runnable);
    }

    public void setCallbacks(DownloadServiceInterface callbacks) {
        this.callbacks = callbacks;
    }

    public int getBook_id() {
        return book_id;
    }

    public String getBookName() {
        return bookName;
    }

    /**
     * Stops the running download; the track being written is discarded and finished tracks stay.
     */
    public void destroyDownload() {
        // Clearing downloading at once lets a new start be accepted while the old thread winds
        // down; that thread then sees a different currentCancel and leaves the new run's state
        // alone.
        if (currentCancel != null) currentCancel.set(true);
        downloading = false;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public int getmax() {
        return max;
    }

    public int getprogress() {
        return progress;
    }

    @Override
    public void onDestroy() {
        // Cancels any running worker.
        destroyDownload();
        super.onDestroy();
    }
}
