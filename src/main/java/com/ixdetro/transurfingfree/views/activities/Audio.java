/*
 * Shows one audiobook's track list, plays it through a bound AudioService and downloads its files
 * through a bound DownloadAudioService. initViews loads the tracks from DBManager, locks all but a
 * leading run of tracks when the "proba" extra is set, restores saved progress, and creates the
 * intents and connections that onStart and onStop rely on, so it must run first. Both services are
 * started with startService and bound with flag 0, so a connection only arrives once a service is
 * running. On connecting, the activity registers itself for callbacks. The services then drive the
 * UI through the interface methods, while Handler loops poll playback and download progress once a
 * second.
 */
package com.ixdetro.transurfingfree.views.activities;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.handlers.AudioService;
import com.ixdetro.transurfingfree.handlers.DownloadAudioService;
import com.ixdetro.transurfingfree.model.data.AudioBook;
import com.ixdetro.transurfingfree.model.data.AudioData;
import com.ixdetro.transurfingfree.model.persistent.DBManager;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.utils.AppUtil;
import com.ixdetro.transurfingfree.utils.ViewUtil;
import com.ixdetro.transurfingfree.views.adapters.AudioAdapter;
import com.ixdetro.transurfingfree.views.interfaces.AudioItemClickListener;
import com.ixdetro.transurfingfree.views.interfaces.AudioPlayerInterface;
import com.ixdetro.transurfingfree.views.interfaces.DownloadServiceInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Audio extends AppCompatActivity implements View.OnClickListener, AudioPlayerInterface, DownloadServiceInterface, AudioItemClickListener {
    private int bookId;
    private String bookPath;
    private RecyclerView recyclerView;
    private SeekBar seekbar;
    private TextView seconds_passed, seconds_left;
    private DBManager dbManager;
    private ImageView button_back_sec, button_back_track, button_forvard_sec, button_forvard_track, button_play;
    private Button download_music, delete;
    private ProgressBar progressBar;
    private ArrayList<AudioData> data;
    /**
     * Request codes for the permission prompts; onRequestPermissionsResult reacts only to
     * REQUEST_READ_CALL, so after granting storage the user's next tap goes through
     * askForPermissionMarshmallow again and proceeds.
     */
    private final int REQUEST_READ_CALL = 112, REQUEST_STORAGE = 113, REQUEST_DOWNLOAD = 114;
    /**
     * Count of playable tracks from the start of the list; it stays 9999 only when the loaded list
     * is empty in trial mode. updatePlayerToPlayState disables next-track when the service
     * position equals availabe_size - 1.
     */
    private int availabe_size = 9999;
    /**
     * -2 means the play button has not yet been synced with the audio service since creation or
     * the last disconnect; the first onServiceConnected sets it to -1.
     */
    private int openFirst = -2;
    /**
     * The bound flags gate every call into a service; they are set by the connections and also
     * cleared by hand when a download or the player ends.
     */
    private boolean audiobound = false, downloadbound = false, proba = false;
    private String avtor = "", kniga = "", imageUrl;
    private AudioBook audioBook;
    Intent audioServiceIntent;
    Intent downloadServiceIntent;
    private Handler audioHandler;
    private Runnable audioRunnable;
    private Handler downloadHandler;
    private Runnable downloadRunnable;
    private DownloadAudioService downloadAudioService;
    private PreferencesManager preferenceManager;
    private boolean ever_tapped = false;
    private AudioService audioService;
    private AudioAdapter audioAdapter;
    /**
     * True while the user drags the seek bar, so the polling runnable leaves the bar and time
     * labels alone.
     */
    private boolean seekBarIsTracking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio);
        preferenceManager = new PreferencesManager(this);
        dbManager = DBManager.getInstance(this);
        // dbManager and preferenceManager must exist before initViews, which reads the track list
        // and progress from the database.
        initViews();
    }

    /**
     * Both connections are created in initViews and are null before it runs.
     */
    private ServiceConnection audioServiceConnection;
    private ServiceConnection downloadServiceConnection;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only the phone-state request is handled; an empty result array, which happens when the
        // request is interrupted, counts as a refusal.
        if (requestCode == REQUEST_READ_CALL) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // пользователь отказал в разрешении
                Toast.makeText(this, "Вы отказались от этой функции", Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Flag 0 does not create the service; the connection fires only once something has called
        // startService.
        bindService(audioServiceIntent, audioServiceConnection, 0);
        bindService(downloadServiceIntent, downloadServiceConnection, 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbinds only when a connection was established; the flags are false when a service never
        // ran or reported its end.
        if (audiobound) unbindService(audioServiceConnection);
        if (downloadbound) unbindService(downloadServiceConnection);
    }

    @Override
    public void onDestroy() {
        // Detaches the callbacks so a service still running after the activity is gone does not
        // call into destroyed views.
        if (audiobound) audioService.setCallbacks(null);
        if (downloadbound) downloadAudioService.setCallbacks(null);
        super.onDestroy();
    }

    /**
     * Rescans the app files directory to mark available tracks as downloaded and chooses which of
     * the download and delete buttons to show. A file named by the track id with ".mp3" counts
     * only when its length equals the size stored in the database; otherwise it is a partial file
     * and is deleted. Tracks with an empty or "0" duration are counted in timeCounter, and locked
     * tracks count toward the list size but never toward i. Example: 10 tracks with 3 unlocked and
     * downloaded gives 3 != 10, so both buttons stay visible.
     */
    public void check_downloaded() {
        int i = 0;
        int timeCounter = 0;
        for (AudioData audioData : audioBook.getAudioDatas()) {
            if (audioData.isAvailable()) {
                if (audioData.getDuration().equals("") || audioData.getDuration().equals("0")) {
                    timeCounter++;
                }
                File file = new File(bookPath + "/" + audioData.getId() + ".mp3");
                if (file.exists()) {
                    // The database is opened and closed around each lookup instead of once for the
                    // loop.
                    dbManager.open();
                    if (file.length() == dbManager.getAudioSize(String.valueOf(audioData.getId()))) {
                        i++;
                        audioData.setDownloaded(true);
                    } else {
                        file.delete();
                    }
                    dbManager.close();
                }
            }
        }

        if (i == 0) {
            delete.setVisibility(View.GONE);
            download_music.setVisibility(View.VISIBLE);
        } else if (i + timeCounter == audioBook.getAudioDatas().size()) {
            delete.setVisibility(View.VISIBLE);
            download_music.setVisibility(View.GONE);
            // Clearing the flag makes the next download poll stop and hide the progress bar.
            downloadbound = false;
            progressBar.setVisibility(View.INVISIBLE);
            download_music.setText("Загрузить");
        } else {
            delete.setVisibility(View.VISIBLE);
            download_music.setVisibility(View.VISIBLE);
        }
        // The adapter is still null on the first call from initViews, so the refresh only happens
        // on later calls.
        if (audioAdapter != null) {
            audioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On API 23 and later, checks the permission each action needs and shows a non-cancelable
     * dialog whose yes button requests it. When the permission is already held, the action runs at
     * once: startDownload for REQUEST_DOWNLOAD, or playerConfig at the given position for
     * REQUEST_STORAGE. Below API 23 the method does nothing, so callers branch on the SDK
     * themselves.
     */
    public void askForPermissionMarshmallow(int request_val, final int position) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (request_val) {
                case REQUEST_DOWNLOAD:
                    boolean hasPermissionStorage = (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                    if (!hasPermissionStorage) {
                        new AlertDialog.Builder(this, R.style.YourDialogStyle).setCancelable(false).setMessage("Для хранения книг/аудиокниг и защиты данных при переустановке приложения, пожалуйста разрешите запись временных файлов во внутреннюю память устройства.").
                                setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(Audio.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                REQUEST_DOWNLOAD);
                                    }
                                }).show();

                    } else {
                        startDownload();
                    }
                    break;
                case REQUEST_STORAGE:
                    boolean hasPermissionStorage2 = (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                    if (!hasPermissionStorage2) {
                        new AlertDialog.Builder(this, R.style.YourDialogStyle).setCancelable(false).setMessage("Для хранения книг/аудиокниг и защиты данных при переустановке приложения, пожалуйста разрешите запись временных файлов во внутреннюю память устройства.").
                                setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(Audio.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                REQUEST_STORAGE);
                                    }
                                }).show();
                    } else {
                        // position is the track to start at; the play button passes 0 and the list
                        // passes the tapped row.
                        playerConfig(position);
                    }
                    break;
                case REQUEST_READ_CALL:
                    boolean hasPermissionCall = (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
                    // The phone-state prompt is offered at most once: the flag is stored as
                    // "passed" before the dialog, so later calls do nothing even if the user
                    // declined.
                    if (preferenceManager.getASK_Permission_CALL().equals("")) {
                        preferenceManager.setASK_Permission_CALL("passed");
                        if (!hasPermissionCall) {
                            new AlertDialog.Builder(this, R.style.YourDialogStyle).setCancelable(false).setMessage("Для приостановки и возобновления проигрывания аудиокниги при входящем звонке, пожалуйста подтвердите разрешение").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(Audio.this, new String[]{Manifest.permission.READ_PHONE_STATE},
                                            REQUEST_READ_CALL);
                                }
                            }).show();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Requires a network connection, shown by a toast otherwise. The button label doubles as the
     * download state: "Загрузить" means idle and any other label means cancel. Changing those
     * strings in one place but not the others breaks the toggle. When idle and no download
     * connection exists, it starts the service with the whole book and binds to it. When a
     * connection exists for a different book, it only shows a dialog naming that book; for the
     * same book it does nothing.
     */
    public void startDownload() {
        if (AppUtil.deviseIsOnline(this)) {
            if (download_music.getText().toString().equals("Загрузить")) {
                if (!downloadbound) {
                    Intent intent = new Intent(this, DownloadAudioService.class);
                    intent.putExtra("audioBook", audioBook);
                    startService(intent);
                    download_music.setText("Отмена");
                    progressBar.setVisibility(View.VISIBLE);
                    // Binding after startService lets onServiceConnected call showloading, which
                    // starts the progress polling for this book.
                    bindService(intent, downloadServiceConnection, 0);
                } else {
                    if (bookId != downloadAudioService.getBook_id())
                        new AlertDialog.Builder(this).setCancelable(false).setMessage("В данный момент загружется аудиокнига \"" + downloadAudioService.getBookName() + "\"").setNegativeButton("Закрыть", null).show();
                }
            } else {
                // Cancel path: the flag is cleared before destroyDownload so the polling runnable
                // stops on its next tick.
                downloadbound = false;
                downloadAudioService.destroyDownload();
                download_music.setText("Загрузить");
                progressBar.setVisibility(View.INVISIBLE);
            }
        } else {
            ViewUtil.showToast(this, R.string.text_69);
        }
    }

    @Override
    public void underlinedownloaded(int position) {
        if (bookId == downloadAudioService.getBook_id() && position != -1) {
            audioAdapter.setDownloaded(position);
        }
    }

    @Override
    public void destryoydownload() {
        unbindDownloadService();
        download_music.setText("Загрузить");
        check_downloaded();
    }

    /**
     * Unbinding can throw when the connection is no longer registered; the exception is only
     * logged and the flag is cleared in every case.
     */
    private void unbindDownloadService() {
        if (downloadbound) {
            try {
                unbindService(downloadServiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        downloadbound = false;
    }

    @Override
    public void alertFreeSpace() {
        new AlertDialog.Builder(this).setCancelable(false).setTitle("Память устройства заполнена").setMessage("Освободите внутреннюю память вашего устройства, чтобы продолжить загрузку аудиокниги").setNegativeButton("Закрыть", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    @Override
    public void showloading(boolean loading) {
        if (bookId == downloadAudioService.getBook_id()) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(downloadAudioService.getmax());
            progressBar.setProgress(downloadAudioService.getprogress());
            download_music.setText("Отмена");
            delete.setVisibility(View.GONE);
            startDownloadProgress();
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each player wrapper is a no-op while audiobound is false, including after
     * stopPlayerinActivity clears it.
     */
    public void playerPause() {
        if (audiobound) audioService.setPause();
    }

    /**
     * Starts AudioService in the foreground action with the whole book and the start position,
     * then binds unless already bound, so repeated taps do not stack bindings. The first
     * connection then syncs the play button through updatePlayerToPlayState.
     */
    public void playerConfig(int position) {
        ever_tapped = true;
        Intent intent = new Intent(this, AudioService.class);
        intent.putExtra("audioBook", audioBook);
        intent.putExtra("position", position);
        intent.setAction("com.ixdetro.transurfingfree.action.startforeground");
        startService(intent);
        if (!audiobound) bindService(intent, audioServiceConnection, 0);
    }

    public void playerResume() {
        if (audiobound) audioService.setPlay();
    }

    public void playernexttrack() {
        if (audiobound) {
            audioService.goToNextTrack();
        }
    }

    public void playerbacktrack() {
        if (audiobound) {
            audioService.goToBackTrack();
        }
    }

    public void playeradd15sec() {
        if (audiobound) audioService.add15sec();
    }

    public void playerminus15sec() {
        if (audiobound) audioService.minus15sec();
    }

    /**
     * progress is in the units of the seek bar, whose max is the track duration from the service;
     * updateTimeTextViews reads these values as milliseconds.
     */
    public void playerscroll(int progress) {
        if (audiobound) {
            audioService.playerSetScrollTo(progress);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                // Callbacks are detached before finish so the services stop pushing updates into
                // this activity.
                if (audiobound) audioService.setCallbacks(null);
                if (downloadbound) downloadAudioService.setCallbacks(null);
                finish();
                break;
            case R.id.button_play:
                if (view.getTag().equals("play")) {
                    if (audiobound) {
                        playerResume();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            askForPermissionMarshmallow(REQUEST_STORAGE, 0);
                        } else {
                            playerConfig(0);
                        }
                    }
                } else {
                    if (view.getTag().equals("resumePlay")) {
                        if (audioBook.getAudioProgress() != null) {
                            playerConfig(audioBook.getAudioProgress().getPosition());
                        } else {
                            playerConfig(0);
                        }
                    } else {
                        playerPause();
                    }
                }
                break;
            case R.id.button_back_track:
                playerbacktrack();
                break;
            case R.id.button_forvard_track:
                playernexttrack();
                break;
            case R.id.button_forvard_sec:
                playeradd15sec();
                break;
            case R.id.button_back_sec:
                playerminus15sec();
                break;
            case R.id.download_music:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    askForPermissionMarshmallow(REQUEST_DOWNLOAD, 0);
                } else {
                    startDownload();
                }
                break;
            // After confirmation, deletes the file of every track, locked or not, and resets the
            // buttons and adapter marks; the stored sizes in the database are left as they are.
            case R.id.delete_button:
                new AlertDialog.Builder(this).setMessage("Вы действительно хотите удалить аудиокнигу «" + kniga + "»?").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        for (int i = 0; i < audioBook.getAudioDatas().size(); i++) {
                            File file = new File(bookPath + "/" + audioBook.getAudioDatas().get(i).getId() + ".mp3");
                            if (file.exists()) file.delete();
                        }
                        delete.setVisibility(View.GONE);
                        download_music.setVisibility(View.VISIBLE);
                        audioAdapter.deleteDownloaded();
                    }
                }).setNegativeButton(android.R.string.no, null).show();
                break;
        }
    }

    /**
     * Reads the intent extras (id defaults to 0, and "proba" defaults to true, meaning trial
     * mode), wires the views, and loads the tracks. Then, in this order, it applies the trial
     * limit, builds the AudioBook, restores progress, rescans downloads, builds the list, and
     * creates and binds both service connections.
     */
    public void initViews() {
        bookPath = this.getFilesDir().getAbsolutePath();
        recyclerView = findViewById(R.id.listview_audio);
        bookId = getIntent().getIntExtra("id", 0);
        avtor = getIntent().getStringExtra("avtor");
        kniga = getIntent().getStringExtra("kniga");
        proba = getIntent().getBooleanExtra("proba", true);
        imageUrl = getIntent().getStringExtra("imageUrl");
        seekbar = (SeekBar) findViewById(R.id.seekBar);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Last position dragged by the user; only user moves update it, and
            // onStopTrackingTouch seeks to it.
            int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int prog, boolean fromUser) {
                // User drags show the dragged position in the labels, while programmatic updates
                // refresh the labels from the service.
                if (audiobound) {
                    if (fromUser) {
                        updateTimeTextViews(true, prog, audioService.getTrackDuration());
                        progress = prog;
                    } else {
                        updateTimeTextViews(false, 0, audioService.getTrackDuration());
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (audiobound) {
                    seekBarIsTracking = true;
                    // The runnable checks seekBarIsTracking each tick, so polling keeps running
                    // but skips updates while the finger is down.
                    startStopSeekBarProgress();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (audiobound) {
                    // Seeks to the dragged position, resumes playback and restarts polling before
                    // clearing the tracking flag.
                    playerscroll(progress);
                    playerResume();
                    startStopSeekBarProgress();
                    seekBarIsTracking = false;
                }
            }
        });
        seconds_passed = (TextView) findViewById(R.id.left);
        seconds_left = (TextView) findViewById(R.id.right);
        button_back_sec = (ImageView) findViewById(R.id.button_back_sec);
        button_back_track = (ImageView) findViewById(R.id.button_back_track);
        button_forvard_sec = (ImageView) findViewById(R.id.button_forvard_sec);
        button_forvard_track = (ImageView) findViewById(R.id.button_forvard_track);
        button_play = (ImageView) findViewById(R.id.button_play);
        download_music = (Button) findViewById(R.id.download_music);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        delete = (Button) findViewById(R.id.delete_button);
        download_music.setOnClickListener(this);
        button_play.setOnClickListener(this);
        button_back_sec.setOnClickListener(this);
        button_back_track.setOnClickListener(this);
        button_forvard_sec.setOnClickListener(this);
        button_forvard_track.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        delete.setOnClickListener(this);
        // Seeking and track controls stay disabled until updatePlayerToPlayState enables them for
        // this book's player.
        seekbar.setEnabled(false);
        button_back_sec.setClickable(false);
        button_forvard_track.setClickable(false);
        button_back_track.setClickable(false);
        button_forvard_sec.setClickable(false);
        data = new ArrayList<>();
        dbManager.open();
        data = dbManager.getAudioList(String.valueOf(bookId));
        dbManager.close();
        // в пробной версии доступна только часть треков
        if (proba) {
            if (data.size() > 20) {
                availabe_size = (int) (data.size() * 0.15 + 0.5);
                for (int i = availabe_size; i < data.size(); i++) {
                    data.get(i).setAvailable(false);
                }
            } else if (data.size() >= 7) {
                availabe_size = 3;
                for (int i = 3; i < data.size(); i++) {
                    data.get(i).setAvailable(false);
                }
            } else if (data.size() >= 4) {
                availabe_size = 2;
                for (int i = 2; i < data.size(); i++) {
                    data.get(i).setAvailable(false);
                }
            } else if (data.size() == 3 || data.size() == 2) {
                availabe_size = 1;
                for (int i = 1; i < data.size(); i++) {
                    data.get(i).setAvailable(false);
                }
            } else if (data.size() == 1) {
                availabe_size = 0;
                data.get(0).setAvailable(false);
            }
        } else {
            availabe_size = data.size();
        }
        audioBook = new AudioBook(bookId, kniga, avtor, data, imageUrl);
        // Progress is loaded before the adapter is created so the saved track can be highlighted
        // below.
        reloadAudioBookProgress();
        check_downloaded();
        audioAdapter = new AudioAdapter(this, audioBook);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(audioAdapter);
        if (audioBook.getAudioProgress() != null) {
            if (audioBook.getAudioProgress().getDuration() != 0) {
                // The bar still has its default max of 100 here, so the saved position is stored
                // as a percentage: 30000 ms of 120000 ms gives 25. A zero duration is skipped to
                // avoid dividing by zero.
                seekbar.setProgress((int) (audioBook.getAudioProgress().getProgress() * 100 / audioBook.getAudioProgress().getDuration()));
                updateTimeTextViews(true, (int) audioBook.getAudioProgress().getProgress(), (int) audioBook.getAudioProgress().getDuration());
            }
            button_play.setTag("resumePlay");
            audioAdapter.setSelected(audioBook.getAudioProgress().getPosition(), false);
        } else {
            button_play.setTag("play");
        }
        audioServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder service) {
                // Records the service, registers the activity for callbacks, and syncs the play
                // button on the first connection after creation or after a disconnect.
                audiobound = true;
                AudioService.MyBinder myBinder = (AudioService.MyBinder) service;
                audioService = myBinder.getService();
                audioService.setCallbacks(Audio.this);
                if (openFirst == -2) {
                    openFirst = -1;
                    updatePlayerToPlayState(audioService.checkifPlayerisPlayingNow());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                openFirst = -2;
                audiobound = false;
                // Clears the callbacks on the service reference kept from the last connection.
                audioService.setCallbacks(null);
            }
        };
        audioServiceIntent = new Intent(this, AudioService.class);
        // Bound here and again in onStart.
        bindService(audioServiceIntent, audioServiceConnection, 0);
        downloadServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder service) {
                downloadbound = true;
                DownloadAudioService.MyBinder myBinder = (DownloadAudioService.MyBinder) service;
                downloadAudioService = myBinder.getService();
                downloadAudioService.setCallbacks(Audio.this);
                // The loading UI is shown only for a download of this book; another book's
                // download leaves this screen's buttons unchanged.
                if (downloadAudioService.getBook_id() == bookId) {
                    showloading(downloadAudioService.isDownloading());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                downloadbound = false;
                downloadAudioService.setCallbacks(null);
            }
        };
        downloadServiceIntent = new Intent(this, DownloadAudioService.class);
        bindService(downloadServiceIntent, downloadServiceConnection, 0);
    }

    /**
     * Copies the saved position from the database into audioBook; it is called at startup and when
     * the player stops, so "resumePlay" restarts from the latest point.
     */
    public void reloadAudioBookProgress() {
        dbManager.open();
        audioBook.setBookProgress(dbManager.getBookProgress(bookId));
        dbManager.close();
    }

    @Override
    public void setBufferPosition(int buffPecent, int dur) {
        // Converts the buffered percentage into seek-bar units. The long cast avoids int overflow:
        // 100% of a 10-hour track is 100 * 36,000,000 = 3.6e9, which is past the int range.
        seekbar.setSecondaryProgress((int) ((long) buffPecent * dur / 100));
    }

    @Override
    public void updatePlayerToPlayState(boolean playing) {
        // When the running player belongs to another book, opening this screen destroys that
        // player and clears the list selection instead of showing its state.
        if (bookId != audioService.getBookId()) {
            audioService.destroyPlayer();
            audioAdapter.deleteSelected();
        } else {
            seekbar.setEnabled(true);
            button_play.setImageResource(playing ? R.drawable.pause_48dp : R.drawable.play_48dp);
            button_play.setTag(playing ? "notplay" : "play");
            startStopSeekBarProgress();
            // checkLeftId decides whether the back-track button is greyed out and disabled.
            if (audioService.checkLeftId()) {
                button_back_track.setAlpha(0.5f);
                button_back_track.setClickable(false);
                button_back_track.setEnabled(false);
            } else {
                button_back_track.setAlpha(1f);
                button_back_track.setClickable(true);
                button_back_track.setEnabled(true);
            }
            // Forward is disabled at the last unlocked track; for a 40-track trial book,
            // availabe_size is 6, so it is disabled at position 5.
            if (availabe_size - 1 == audioService.getPositionInList()) {
                button_forvard_track.setAlpha(0.5f);
                button_forvard_track.setClickable(false);
                button_forvard_track.setEnabled(false);
            } else {
                button_forvard_track.setAlpha(1f);
                button_forvard_track.setClickable(true);
                button_forvard_track.setEnabled(true);
            }
            button_back_sec.setAlpha(1f);
            button_forvard_sec.setAlpha(1f);
            button_back_sec.setClickable(true);
            button_forvard_sec.setClickable(true);
            // If the service throws a NullPointerException while reading the duration, the bar
            // falls back to a max of 100.
            try {
                seekbar.setMax(audioService.getTrackDuration());
            } catch (NullPointerException ex) {
                seekbar.setMax(100);
            }
            if (audioAdapter.getSelected() != audioService.getPositionInList()) {
                audioAdapter.setSelected(audioService.getPositionInList(), false);
            }
        }
    }

    /**
     * Each call creates a new Handler and runnable and replaces the fields, so a later
     * removeCallbacks targets only the latest runnable. The runnable reposts itself every 1000 ms
     * while bound and playing, updating the bar and labels unless the user is dragging. It stops
     * rescheduling once playback pauses or the connection is gone, so it must be called again
     * after resuming.
     */
    public void startStopSeekBarProgress() {
        audioHandler = new Handler();
        audioRunnable = new Runnable() {
            public void run() {
                if (audiobound) {
                    if (audioService.checkifPlayerisPlayingNow()) {
                        //noinspection TryWithIdenticalCatches
                        try {
                            if (!seekBarIsTracking) {
                                seekbar.setProgress(audioService.getCurrentTrackProgress());
                                updateTimeTextViews(false, 0, audioService.getTrackDuration());
                            }
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                        audioHandler.postDelayed(this, 1000);
                    } else {
                        audioHandler.removeCallbacks(this);
                    }
                } else {
                    audioHandler.removeCallbacks(this);
                }
            }
        };
        if (audiobound) {
            if (audioService.checkifPlayerisPlayingNow()) {
                audioHandler.post(audioRunnable);
            }
        } else {
            audioHandler.removeCallbacks(audioRunnable);
        }
    }

    /**
     * Removes the previous runnable first, when bound, so repeated showloading calls do not stack
     * pollers. It then polls the service once a second while this activity is bound and the
     * service reports downloading.
     */
    public void startDownloadProgress() {
        if (downloadHandler != null) {
            if (downloadbound) downloadHandler.removeCallbacks(downloadRunnable);
        }
        downloadHandler = new Handler();
        downloadRunnable = new Runnable() {
            public void run() {
                if (downloadbound) {
                    if (downloadAudioService.isDownloading()) {
                        //noinspection TryWithIdenticalCatches
                        try {
                            progressBar.setMax(downloadAudioService.getmax());
                            progressBar.setProgress(downloadAudioService.getprogress());
                            // Completion is when progress equals max: the bar hides, delete
                            // appears, and the connection is released.
                            if (downloadAudioService.getprogress() == downloadAudioService.getmax()) {
                                progressBar.setVisibility(View.INVISIBLE);
                                delete.setVisibility(View.VISIBLE);
                                delete.setEnabled(true);
                                download_music.setVisibility(View.GONE);
                                download_music.setText("Загрузить");
                                unbindDownloadService();
                                downloadHandler.removeCallbacks(this);
                            } else {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                        // This reposts even after completion, but unbindDownloadService has
                        // cleared downloadbound, so the next tick hides the bar and stops.
                        downloadHandler.postDelayed(this, 1000);
                    } else {
                        progressBar.setVisibility(View.INVISIBLE);
                        downloadHandler.removeCallbacks(this);
                    }
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    downloadHandler.removeCallbacks(this);
                }
            }
        };
        if (downloadbound) {
            if (downloadAudioService.isDownloading()) {
                downloadHandler.post(downloadRunnable);
            } else {
                downloadHandler.removeCallbacks(downloadRunnable);
            }
        } else {
            downloadHandler.removeCallbacks(downloadRunnable);
        }
    }

    /**
     * Formats milliseconds as h:mm:ss for the elapsed time and as a "-" prefix plus h:mm:ss for
     * the remaining time. When user is false, the position is read from the service, which must be
     * bound. Example: 3,725,000 ms of a 4,000,000 ms track shows 1:02:05 and -0:04:35.
     */
    public void updateTimeTextViews(boolean user, int prog, int duration) {
        if (!user) prog = audioService.getCurrentTrackProgress();
        int left = duration - prog;
        seconds_passed.setText(String.format(Locale.getDefault(), "%d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(prog), TimeUnit.MILLISECONDS.toMinutes(prog) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(prog)), TimeUnit.MILLISECONDS.toSeconds(prog) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(prog))));
        seconds_left.setText(String.format(Locale.getDefault(), "-%d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(left), TimeUnit.MILLISECONDS.toMinutes(left) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(left)), TimeUnit.MILLISECONDS.toSeconds(left) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(left))));
    }

    @Override
    public void changeScroll() {
        seekbar.setProgress(audioService.getCurrentTrackProgress());
    }

    @Override
    public void blockallbuttons(boolean block) {
        button_play.setClickable(block);
        button_back_sec.setClickable(block);
        button_forvard_sec.setClickable(block);
        button_back_track.setClickable(block);
        button_forvard_track.setClickable(block);
        seekbar.setEnabled(block);
    }

    @Override
    public void stopPlayerinActivity() {
        audiobound = false;
        try {
            audioHandler.removeCallbacks(audioRunnable);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        button_play.setClickable(true);
        button_play.setImageResource(R.drawable.play_48dp);
        button_play.setTag("resumePlay");
        button_back_sec.setClickable(false);
        button_forvard_sec.setClickable(false);
        button_back_track.setClickable(false);
        button_forvard_track.setClickable(false);
        button_back_sec.setAlpha(0.5f);
        button_forvard_sec.setAlpha(0.5f);
        button_back_track.setAlpha(0.5f);
        button_forvard_track.setAlpha(0.5f);
        seekbar.setEnabled(false);
        reloadAudioBookProgress();
    }

    @Override
    public void audioItemClicked(int position) {
        if (audiobound) {
            audioService.setAnotherTrackFromList(position);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                askForPermissionMarshmallow(REQUEST_STORAGE, position);
            } else {
                playerConfig(position);
            }
        }
    }
}
