/*
 * Plays an audiobook's chapters as an Android service that a bound activity (through MyBinder and
 * the AudioPlayerInterface callbacks) and a custom notification (through PendingIntents that
 * restart this service with action strings) can both drive. The startforeground action takes the
 * book and chapter index from the intent and calls prepareFileToPlay. That method either plays a
 * downloaded mp3 from the app's files folder or, when online, builds a tokenized link in an
 * AsyncTask and prepares the stream asynchronously. The onPrepared callback restores saved
 * progress, starts playback, builds the notification and re-enables the activity's buttons, and
 * finishing a chapter moves to the next one. The fields position, audioBook, mediaPlayer, views
 * and builder are shared by all of these paths, and notification updates are skipped until
 * showNotification has created views. Stopping saves the chapter index and offset to the database,
 * releases the player and stops the service.
 */
package com.ixdetro.transurfingfree.handlers;

import android.Manifest;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.model.data.AudioBook;
import com.ixdetro.transurfingfree.model.data.AudioData;
import com.ixdetro.transurfingfree.model.persistent.DBManager;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.reader.Base64;
import com.ixdetro.transurfingfree.readerfolder.ReaderAppUtil;
import com.ixdetro.transurfingfree.utils.AESHelper;
import com.ixdetro.transurfingfree.utils.AppUtil;
import com.ixdetro.transurfingfree.utils.ViewUtil;
import com.ixdetro.transurfingfree.views.activities.Audio;
import com.ixdetro.transurfingfree.views.interfaces.AudioPlayerInterface;

import java.io.File;
import java.io.IOException;

public class AudioService extends Service {

    /**
     * Returned from onBind; bound clients call getService on it and then invoke this service's
     * public methods directly.
     */
    private IBinder mBinder = new MyBinder();
    /**
     * Set through setCallbacks and null while no activity is attached, so every call on it is
     * guarded by a null check.
     */
    private AudioPlayerInterface audioPlayerInterface;
    /**
     * Remembers whether playback was running when the phone began ringing, so the idle state
     * resumes playback only in that case.
     */
    boolean musicstate = false;
    MediaPlayer mediaPlayer;
    File file;
    Intent notificationIntent, closeintent, backintent, forvardintent, pauseintent, playintent;
    String kniga, avtor, final_link;
    NotificationCompat notification;
    /**
     * position indexes audioBook.getAudioDatas() for the current chapter and is changed by
     * navigation, by prepareFileToPlay's skip and by the link task.
     */
    int position, book_id;
    PendingIntent pendingIntent, stopIntent, pbackIntent, pforvardIntent, ppauseIntent, pplayIntent;
    RemoteViews views;
    PreferencesManager mPreferencesManager;
    /**
     * True when the started book carried saved progress; onPrepared consumes it once, so only the
     * first prepared chapter can seek to the saved offset.
     */
    private boolean isBookRestoring = false;
    private NotificationManagerCompat mNotificationManager;
    AudioBook audioBook;
    NotificationCompat.Builder builder;

    TelephonyManager mgr;
    PhoneStateListener phoneStateListener;
    String bookPath;

    private NotificationTarget notificationTarget;
    String last_action;
    /**
     * The pending link task; chapter switches cancel it so that its onPostExecute does not set a
     * source on the new player.
     */
    GetMP3LinkAndStartPrepare getMP3LinkAndStartPrepare;

    /**
     * With no book loaded this only clears every notification; otherwise it pauses, swaps the
     * notification button to play and tells the activity.
     */
    public void setPause() {
        if (audioBook == null) {
            mNotificationManager = NotificationManagerCompat.from(getApplicationContext());
            mNotificationManager.cancelAll();
            return;
        }

        if (mediaPlayer != null){
            mediaPlayer.pause();
        }
        changeNotificationPlayPause(false);
        if (audioPlayerInterface != null) {
            audioPlayerInterface.updatePlayerToPlayState(false);
        }
    }

    /**
     * Mirrors setPause: with a book loaded it starts the player, shows the pause button in the
     * notification and tells the activity it is playing.
     */
    public void setPlay() {
        if (audioBook == null) {
            mNotificationManager = NotificationManagerCompat.from(getApplicationContext());
            mNotificationManager.cancelAll();
            return;
        }
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        changeNotificationPlayPause(true);

        if (audioPlayerInterface != null) {
            audioPlayerInterface.updatePlayerToPlayState(true);
        }
    }

    /**
     * Advances only when a next entry exists and is available; otherwise destroyPlayer saves
     * progress and stops the service. With 10 chapters at position 9, 10 < 10 fails, so playback
     * ends.
     */
    public void goToNextTrack() {
        if (audioBook == null) {
            mNotificationManager = NotificationManagerCompat.from(getApplicationContext());
            mNotificationManager.cancelAll();
            return;
        }
        if (position + 1 < audioBook.getAudioDatas().size()
                && audioBook.getAudioDatas().get(position + 1).isAvailable()) {
            if (getMP3LinkAndStartPrepare != null) {
                getMP3LinkAndStartPrepare.cancel(true);
            }
            last_action = "com.ixdetro.transurfingfree.action.newtrack";
            position += 1;
            // Disables the notification buttons while the next chapter loads; showNotification in
            // onPrepared rebuilds them with fresh click actions.
            lockStatusBar();
            prepareFileToPlay(position);

        } else {
            destroyPlayer();
        }
    }

    /**
     * Does nothing at index 0. At most one entry with an empty duration is skipped: from position
     * 3 with entry 2 empty, the result is 1.
     */
    public void goToBackTrack() {
        if (audioBook == null) {
            mNotificationManager = NotificationManagerCompat.from(getApplicationContext());
            mNotificationManager.cancelAll();
            return;
        }
        if (position - 1 != -1) {
            if (getMP3LinkAndStartPrepare != null) {
                getMP3LinkAndStartPrepare.cancel(true);
            }
            last_action = "com.ixdetro.transurfingfree.action.backtrack";
            position -= 1;
            // If index 0 is empty and position becomes 0 here, the check position - 1 != -1 fails,
            // so prepareFileToPlay(0) runs and its empty-duration branch calls goToNextTrack,
            // which returns to 1.
            if (audioBook.getAudioDatas().get(position).getDuration().equals("") && position - 1 != -1) {
                position -= 1;
            }
            lockStatusBar();
            prepareFileToPlay(position);

        }

    }

    /**
     * Removes the click actions from back, forward and play/pause, shows the play icon and reposts
     * notification 101. Before showNotification has run, views or builder is null, and the
     * NullPointerException is caught and logged.
     */
    public void lockStatusBar() {
        try {
            views.setOnClickPendingIntent(R.id.player_back, null);
            views.setOnClickPendingIntent(R.id.player_forvard, null);
            views.setImageViewResource(R.id.player_pause, R.drawable.widget_play);
            views.setOnClickPendingIntent(R.id.player_pause, null);
            builder.setContent(views);
            mNotificationManager.notify(101, builder.build());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeks 15,000 ms past the current offset and then asks the activity to refresh its seek
     * position.
     */
    public void add15sec() {
        mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 15000);
        setScrollDifference();

    }

    public void minus15sec() {
        mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - 15000);
        setScrollDifference();

    }

    /**
     * Seeks to an absolute offset in milliseconds on the current player.
     */
    public void playerSetScrollTo(int scrollto) {
        mediaPlayer.seekTo(scrollto);
    }

    /**
     * Returns the track length in milliseconds, or 100 when no player exists.
     */
    public int getTrackDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();

        } else {
            return 100;
        }
    }

    public int getCurrentTrackProgress() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }


    public boolean checkifPlayerisPlayingNow() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        } else {
            return false;
        }

    }

    public int getPositionInList() {
        return position;
    }

    /**
     * Shows the play icon, cancels any pending link task, then stores the chosen list index before
     * preparing it, because prepareFileToPlay's skip path reads the position field.
     */
    public void setAnotherTrackFromList(int positionintent) {
        changeNotificationPlayPause(false);
        if (getMP3LinkAndStartPrepare != null) {
            getMP3LinkAndStartPrepare.cancel(true);
        }
        position = positionintent;
        prepareFileToPlay(positionintent);

    }

    public int getBookId() {
        return book_id;
    }

    /**
     * Returns true when going back cannot reach an earlier playable chapter: at index 0, or at
     * index 1 when entry 0 has an empty duration and goToBackTrack would land back on 1.
     */
    public boolean checkLeftId() {
        if (getPositionInList() == 0) {
            return true;
        } else if (getPositionInList() == 1 && audioBook.getAudioDatas().get(0).getDuration().equals("")) {
            return true;
        } else {
            return false;
        }

    }

    public String getLastAction() {
        return last_action;
    }

    /**
     * Dispatches on the intent's action string, records that action in last_action and returns
     * START_NOT_STICKY, so the system does not recreate the service with a null intent after
     * killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set before any branch runs, because prepareFileToPlay builds local file paths from it.
        bookPath = getFilesDir().getAbsolutePath();
        if (intent.getAction().equals("com.ixdetro.transurfingfree.action.startforeground")) {

            position = intent.getIntExtra("position", 0);
            audioBook = intent.getParcelableExtra("audioBook");
            kniga = audioBook.getNameBook();
            avtor = audioBook.getAvtor();
            book_id = audioBook.getIdBook();

            mNotificationManager = NotificationManagerCompat.from(getApplicationContext());

            // A non-null saved progress makes the first onPrepared seek to the stored offset,
            // provided the chapter index matches.
            if (audioBook.getAudioProgress() != null) {
                isBookRestoring = true;
            } else {
                isBookRestoring = false;
            }

            // Preparation starts before the phone listener is registered; for a local file,
            // playback can already be running when registration happens.
            prepareFileToPlay(position);


            // Pause playback while the phone is ringing
            boolean permissionGranted =
                    ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            if (permissionGranted) {
                // A new start replaces the listener of the one before.
                if (mgr != null && phoneStateListener != null) {
                    mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                }
                phoneStateListener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        if (state == TelephonyManager.CALL_STATE_RINGING) {
                            if (mediaPlayer != null) {
                                musicstate = mediaPlayer.isPlaying();
                            }
                            setPause();
                        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                            if (musicstate) setPlay();
                        }
                        super.onCallStateChanged(state, incomingNumber);
                    }
                };
                mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                if (mgr != null) {
                    mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            }

        } else if (intent.getAction().equals("com.ixdetro.transurfingfree.action.newtrack")) {
            goToNextTrack();
        } else if (intent.getAction().equals("com.ixdetro.transurfingfree.action.backtrack")) {
            goToBackTrack();
        } else if (intent.getAction().equals("com.ixdetro.transurfingfree.action.play")) {
            setPlay();

        } else if (intent.getAction().equals("com.ixdetro.transurfingfree.action.pauseforeground")) {
            setPause();
        } else if (intent.getAction().equals("com.ixdetro.transurfingfree.action.stopforeground")) {
            destroyPlayer();
            System.out.println("228 stopfore");
        } else if (intent.getAction().equals("com.ixdetro.transurfingfree.action.openPlayer")) {
            // The player screen opens only when no activity callback is attached or the app is not
            // in the foreground. Its extras come from the last opened book saved in preferences.
            if (audioPlayerInterface == null || !isAppInForeground(this)) {
                mPreferencesManager = new PreferencesManager(this);

                Intent intent_open = new Intent(this, Audio.class);
                intent_open.putExtra("id", mPreferencesManager.getLastOpenBookId());
                intent_open.putExtra("avtor", mPreferencesManager.getLAST_OPEN_BOOK_AUTHOR());
                intent_open.putExtra("kniga", mPreferencesManager.getLAST_OPEN_BOOK_NAME());
                intent_open.putExtra("proba", mPreferencesManager.lastOpenBookIsFragment());
                // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
                intent_open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent_open);
            }
        }
        last_action = intent.getAction();
        return START_NOT_STICKY;
    }

    /**
     * Above API 20, the process counts as foreground when its importance is foreground or visible,
     * and otherwise when the keyguard is active. On older versions, the package name of the top
     * task is compared with this app's package, ignoring case.
     */
    private boolean isAppInForeground(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(appProcessInfo);
            if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                return true;
            }

            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // A locked screen counts as foreground
            return km.inKeyguardRestrictedInputMode();
        } else {
            return (((ActivityManager) context.getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getPackageName().toLowerCase().equals(context.getPackageName().toLowerCase()));
        }

    }

    /**
     * Disables the activity's buttons first; only onPrepared enables them again. A missing book or
     * an unavailable entry ends playback, an entry with an empty duration is skipped, and any
     * other entry plays from a local file or a stream.
     */
    public void prepareFileToPlay(int position) {
        setAllButtonsEnabled(false);
        if (audioBook == null) {
            destroyPlayer();
        } else if (audioBook.getAudioDatas().get(position).getDuration().equals("")) {
            // goToNextTrack advances the shared position field, not this parameter, so both must
            // hold the same index. For example, a call for index 4 with an empty duration moves on
            // to 5.
            goToNextTrack();
        } else if (!audioBook.getAudioDatas().get(position).isAvailable()) {
            destroyPlayer();
        } else {
            // A downloaded chapter is stored under the app's files directory, named by the entry's
            // id followed by .mp3.
            file = new File(bookPath + "/" + audioBook.getAudioDatas().get(position).getId() + ".mp3");
            // Creates a fresh player with the prepared listener attached before any data source is
            // set.
            prepareMediaPlayer();

            if (file.exists()) {
                try {
                    mediaPlayer.setDataSource(bookPath + "/" + audioBook.getAudioDatas().get(position).getId() + ".mp3");
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {

                // Streaming needs a network connection; offline, a toast is shown and the player
                // is torn down.
                if (AppUtil.deviseIsOnline(this)) {
                    getMP3LinkAndStartPrepare = new GetMP3LinkAndStartPrepare();
                    getMP3LinkAndStartPrepare.execute(audioBook.getAudioDatas().get(position).getId());
                } else {
                    ViewUtil.showToast(this, R.string.text_69);
                    destroyPlayer();
                }
            }
        }

    }

    /**
     * Always leaves a new MediaPlayer in the field; any previous one is stopped and released
     * first, so only one player exists at a time.
     */
    public void prepareMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // These listeners are attached after preparation: buffering percentages go to the
                // activity, and the end of a chapter moves on to the next one.
                mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        updateBuffer(mp.getDuration(), percent);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        goToNextTrack();
                    }
                });

                // Seeks only if the prepared chapter is the one saved in the progress. The flag is
                // cleared either way, so later chapters start from zero.
                if (isBookRestoring) {
                    isBookRestoring = false;
                    if (position == audioBook.getAudioProgress().getPosition()) {
                        mediaPlayer.seekTo((int) audioBook.getAudioProgress().getProgress());
                    }
                }
                // Starts playback first, then builds and posts the notification, then re-enables
                // the activity's buttons.
                setPlay();
                showNotification();
                setAllButtonsEnabled(true);
            }
        });
        if (mediaPlayer != null) {
            // Routes the player through the music stream, so the media volume controls it.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Rebuilds the RemoteViews and every PendingIntent on each call. The text inset comes from a
     * platform dimension, with 16 dp as the fallback. On API 24 and above, the cover height comes
     * from notification_min_height, with 256 dp as the fallback.
     */
    public void showNotification() {
        views = new RemoteViews(this.getPackageName(), R.layout.notification_layout);
        setPendings();
        views.setOnClickPendingIntent(R.id.player_back, pbackIntent);
        views.setOnClickPendingIntent(R.id.player_forvard, pforvardIntent);
        views.setOnClickPendingIntent(R.id.player_pause, ppauseIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int left = getDimem("notification_content_margin_start");
            if (left == -1) {
                left = ReaderAppUtil.dpToPx(16);
            }

            views.setViewPadding(R.id.textContainer, left, 0, 0, 0);
        }
        views.setTextViewText(R.id.chapter, audioBook.getAudioDatas().get(position).getName());
        views.setTextViewText(R.id.author, avtor);
        views.setTextViewText(R.id.book_name, kniga);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            views.setBoolean(R.id.chapter, "setEnabled", true);

            int picSize = getDimem("notification_min_height");
            if (picSize == -1) {
                picSize = ReaderAppUtil.dpToPx(256);
            }
            views.setInt(R.id.bookImg, "setMinimumHeight", picSize);
            views.setInt(R.id.bookImg, "setMaxHeight", picSize);
        }

        initChannels(this);
        builder = new NotificationCompat.Builder(this, "audioplayer");
        // The notification can be swiped away, and its delete intent sends the stopforeground
        // action, so dismissing it saves progress and stops the service.
        builder.setOngoing(false);
        builder.setDeleteIntent(stopIntent);
        builder.setContentIntent(pendingIntent);
        builder.setCustomContentView(views);
        builder.setSmallIcon(R.drawable.ic_headset_white_48dp);
        builder.setAutoCancel(false);


        // The builder is not posted here; changeNotificationPlayPause(true) posts it under id 101
        // with the pause button and starts the cover load.
        changeNotificationPlayPause(true);
    }

    /**
     * Looks up a dimension of the android package by name and returns it rounded to pixels. It
     * returns -1 when the name is unknown or reading fails, and callers then use their own dp
     * fallback.
     */
    private int getDimem(String strDimen) {
        int resourceId = getResources().getIdentifier(strDimen, "dimen", "android");
        if (resourceId != 0) {
            try {
                return Math.round(getResources().getDimension(resourceId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Channels exist only from API 26. The channel is created without sound, so each repost of the
     * notification stays silent, and creating an existing channel again does not duplicate it.
     */
    public void initChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("audioplayer",
                "Плеер",
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("Воспроизведение аудиокниг");
        channel.setSound(null, null);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * true shows the pause icon wired to the pause action, and false shows the play icon wired to
     * the play action. Reposting under the same id 101 replaces the notification in place.
     */
    public void changeNotificationPlayPause(boolean isChange) {
        if (views != null) {
            views.setImageViewResource(R.id.player_pause, isChange ? R.drawable.widget_pause : R.drawable.widget_play);
            views.setOnClickPendingIntent(R.id.player_pause, isChange ? ppauseIntent : pplayIntent);
            builder.setContent(views);
            Notification notification = builder.build();
            mNotificationManager.notify(101, notification);

            // Load the book cover into the notification
            notificationTarget = new NotificationTarget(this, R.id.bookImg, views, notification, 101);
            Glide.with(getApplicationContext()
            ).asBitmap()
                    .load(audioBook.getUrl())
                    .into(notificationTarget);
        }
    }

    /**
     * Forwards the flag to blockallbuttons: false while a chapter is being prepared and true from
     * onPrepared.
     */
    public void setAllButtonsEnabled(boolean value) {
        if (audioPlayerInterface != null) {
            audioPlayerInterface.blockallbuttons(value);
        }

    }

    /**
     * Passes the track duration and buffered percentage through to the activity's buffer display.
     */
    public void updateBuffer(int duration, int precent) {
        if (audioPlayerInterface != null) {
            audioPlayerInterface.setBufferPosition(duration, precent);
        }
    }

    public void setScrollDifference() {
        if (audioPlayerInterface != null) {
            audioPlayerInterface.changeScroll();
        }
    }

    @Override
    public void onRebind(Intent intent) {
        System.out.println("228 onrebind");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        System.out.println("228 onunbind");
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        System.out.println("228 onbind");
        return mBinder;
    }

    public class MyBinder extends Binder {

        public AudioService getService() {
            return AudioService.this;
        }
    }

    /**
     * Pass null to detach; all callback uses check for null.
     */
    public void setCallbacks(AudioPlayerInterface callbacks) {
        this.audioPlayerInterface = callbacks;
    }

    /**
     * Saves the book id, chapter index, current offset and duration, then stops and releases the
     * player. After that it tells the activity, clears the notifications and stops the service;
     * each later step runs even if saving failed.
     */
    public void destroyPlayer() {

        try {
            // Read before open(): with no player yet, the exception comes before the database is taken.
            int progress = mediaPlayer.getCurrentPosition();
            DBManager mDB = DBManager.getInstance(this);
            mDB.open();
            mDB.insertBookProgress(audioBook.getIdBook(), position, progress, mediaPlayer.getDuration());
            mDB.close();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (audioPlayerInterface != null)

            audioPlayerInterface.stopPlayerinActivity();
        try {
            mNotificationManager.cancelAll();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        stopSelf();

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        System.out.println("228 ontaskre");
        DBManager mDB = DBManager.getInstance(this);
        if (mediaPlayer != null) {
            mDB.open();
            mDB.insertBookProgress(audioBook.getIdBook(), position, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            mDB.close();
        }
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }

    }

    @Override
    public void onDestroy() {
        System.out.println("228 ondestroy");
        mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            if (phoneStateListener != null) {
                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }

        }
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }


    }

    /**
     * All six PendingIntents use request code 0 but have different actions, so Intent matching
     * keeps them distinct. FLAG_UPDATE_CURRENT reuses an existing match instead of creating
     * another.
     */
    public void setPendings() {

        notificationIntent = new Intent(this, AudioService.class);
        notificationIntent.setAction("com.ixdetro.transurfingfree.action.openPlayer");
        pendingIntent = PendingIntent.getService(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        closeintent = new Intent(this, AudioService.class);
        closeintent.setAction("com.ixdetro.transurfingfree.action.stopforeground");
        stopIntent = PendingIntent.getService(this, 0,
                closeintent, PendingIntent.FLAG_UPDATE_CURRENT);

        backintent = new Intent(this, AudioService.class);
        backintent.setAction("com.ixdetro.transurfingfree.action.backtrack");
        pbackIntent = PendingIntent.getService(this, 0,
                backintent, PendingIntent.FLAG_UPDATE_CURRENT);


        forvardintent = new Intent(this, AudioService.class);
        forvardintent.setAction("com.ixdetro.transurfingfree.action.newtrack");
        pforvardIntent = PendingIntent.getService(this, 0,
                forvardintent, PendingIntent.FLAG_UPDATE_CURRENT);

        pauseintent = new Intent(this, AudioService.class);
        pauseintent.setAction("com.ixdetro.transurfingfree.action.pauseforeground");
        ppauseIntent = PendingIntent.getService(this, 0,
                pauseintent, PendingIntent.FLAG_UPDATE_CURRENT);

        playintent = new Intent(this, AudioService.class);
        playintent.setAction("com.ixdetro.transurfingfree.action.play");
        pplayIntent = PendingIntent.getService(this, 0,
                playintent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Runs the link request off the main thread and returns an escaped token. onPostExecute runs
     * on the main thread, sets the stream as the data source and prepares it asynchronously.
     */
    private class GetMP3LinkAndStartPrepare extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... params) {
            int track_id = params[0];
            // If the current entry has an empty duration, this advances the shared position and
            // uses the next entry's id in place of the one passed in.
            if (audioBook.getAudioDatas().get(position).getDuration().equals("")) {
                position += 1;
                track_id = audioBook.getAudioDatas().get(position).getId();
            }
            String time = ServiceClient.sendGetRequest(ServiceClient.server("http://app.server.example/api4/time"));
            time = String.valueOf(JsonParser.parseServerUnixTime(time));
            // The plain token is the server time, an underscore and the track id; for time T and
            // track 42 it reads T_42, and it is then encrypted and Base64 encoded.
            String token = time + "_" + track_id;
            token = AESHelper.encrypt(token, "YOUR_16_CHAR_KEY");
            char[] chars = Base64.encode(token).toCharArray();
            StringBuilder sb = new StringBuilder();
            // Each character flagged by isSpecialCharacter is replaced by '%' followed by its
            // charToHex form, and all other characters are copied unchanged, so the token can sit
            // in a query string.
            for (char c : chars) {
                if (AESHelper.isSpecialCharacter(c)) {
                    sb.append('%');
                    sb.append(AESHelper.charToHex(c));
                } else {
                    sb.append(c);
                }
            }
            return String.valueOf(sb);
        }

        @Override
        protected void onPostExecute(String result) {
            // The escaped token becomes the id query parameter of the chapter request, which
            // ServiceClient.server turns into the final link.
            final_link = ServiceClient.server("http://app.server.example/api4/chapter?id=" + result);

            try {
                mediaPlayer.setDataSource(final_link);
                // prepareAsync returns at once; the listener from prepareMediaPlayer starts
                // playback when the stream is ready, and a setup failure is only logged.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
