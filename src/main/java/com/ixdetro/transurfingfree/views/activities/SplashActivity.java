/*
 * Shows a splash screen that, on Android 6.0 and later, first asks for storage-write permission
 * and then hands off to doall. doall clears old database files the first time it runs, and
 * registers UpdateMainDataReceiver. It then either starts UpdateMainDataService or goes straight
 * to MainActivity. The receiver copies each broadcast's phase id and percentage into fields that
 * updateProgress and getCurrentProgress read. The finish phase and the case where no update is due
 * both end in finishActivity. onDestroy unregisters the receiver when the registered flag is set.
 */
package com.ixdetro.transurfingfree.views.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.handlers.RestorePurchasedService;
import com.ixdetro.transurfingfree.handlers.UpdateMainDataService;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.utils.AppUtil;
import com.ixdetro.transurfingfree.utils.DateUtil;
import com.ixdetro.transurfingfree.utils.ViewUtil;

import java.io.File;

public class SplashActivity extends BaseActivity {

  private static final int REQUEST_WRITE_STORAGE = 112;
  /**
   * Six stages of 16.67 fill the bar to about 100. The value 0.1667 is one stage divided by 100,
   * so a stage at 100 percent adds exactly one stage width.
   */
  private static final float ONE_STAGE_PROGRESS_VALUE = 16.67f;
  private static final float ONE_PERCENT_ONE_STAGE_PROGRESS_VALUE = 0.1667f;

  /**
   * Key for the phase id, used both in service broadcasts and in the saved instance state.
   */
  public static final String CURRENT_PHASE_ID_TAG = "current_phase_id";

  /**
   * Set by the receiver from each broadcast. Only the phase id is saved across recreation.
   */
  private int mCurrentPhaseId;
  private int mCurrentPhaseExecutedPercentage;

  private ProgressBar mProgressBar;
  private TextView mTextStatusProgress;

  private UpdateMainDataReceiver mUpdateMainDataReceiver;

  /**
   * Static reference that the permission dialog's click listener uses to request the permission on
   * this activity.
   */
  static Activity activity;


  @Override protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ) {

      Window w = getWindow();
      w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      w.setStatusBarColor(getResources().getColor(R.color.black));
    }
        activity=this;
        // Below Android 6.0, storage permission is granted at install time, so work starts at
        // once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            doall();
        }
        else {
            final boolean hasStoragePermission= (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED);

          // Without the permission, a dialog is shown first, and doall then runs from
          // onRequestPermissionsResult.
          if (!hasStoragePermission){
          requsest();
            }
            else {

              doall();


            }
        }
    }

  AlertDialog alertDialog;

    /**
     * The dialog can't be dismissed by back or an outside touch and has only a positive button. So
     * the user always reaches the system permission prompt, whose answer comes to
     * onRequestPermissionsResult under REQUEST_WRITE_STORAGE.
     */
    public void requsest() {



        alertDialog=new AlertDialog.Builder(this,R.style.YourDialogStyle).setCancelable(false)

                .setMessage("Для хранения книг/аудиокниг и защиты данных при переустановке приложения, пожалуйста разрешите запись временных файлов во внутреннюю память устройства.")

                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_WRITE_STORAGE);

                    }
                }).show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Whatever the request code or answer, doall runs afterward. A denial only shows a warning
        // toast, and startup goes on.
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // An empty grantResults array is treated the same as a denial here.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(this, "Вы отказались от сохранения временных данных. После переустановки приложения данные будут потеряны.", Toast.LENGTH_LONG).show();
                }
                break;
            }

        }
        doall();
    }


    /**
     * The "noversions" marker means no version has been stored yet. In that case two old database
     * files are deleted and the app's versionName is stored, so later runs skip this cleanup. If
     * getPackageInfo throws NameNotFoundException, the marker stays and the cleanup repeats next
     * time.
     */
    public void doall(){
        initViews();
        PreferencesManager pr=new PreferencesManager(this);
        if(pr.getDbVer().equals("noversions")){
            File tmp=new File(getDatabasePath("trans3.3.3.sqlite").getAbsolutePath());
            if(tmp.exists()){
                tmp.delete();}
            tmp=new File(getApplicationInfo().dataDir + File.separator + "databases" + File.separator + "trans3.3.4.sqlite");
            if(tmp.exists()){
                tmp.delete();}
            try {
                pr.setDbVer(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }



        // A second run replaces the receiver, so the first one is unregistered before it.
        if (registered) unregisterReceiver(mUpdateMainDataReceiver);
        // The receiver is registered before the service below is started, so that service's
        // broadcasts reach this screen.
        mUpdateMainDataReceiver = new UpdateMainDataReceiver();
        IntentFilter filter = new IntentFilter("com.ixdetro.transurfingfree.UpdateMainDataReceiverAction");
        registered=true;
        registerReceiver(mUpdateMainDataReceiver, filter);
        // If the service is already running, nothing is started and the screen waits for its
        // broadcasts. Otherwise the update runs only when the device is online and DateUtil's
        // six-hour check passes; in any other case MainActivity opens at once.
        if (!AppUtil.isMyServiceRunning(UpdateMainDataService.class, this)) {
          if (AppUtil.deviseIsOnline(this) && DateUtil.itPassedSixHours(this)) {
            this.startService(new Intent(this, UpdateMainDataService.class));
          } else {
            finishActivity();
          }
        }
    }

  public void initViews() {
    mProgressBar = findViewById(R.id.progressBar);
    mTextStatusProgress = findViewById(R.id.textStatusProgress);
  }

  /**
   * Each known phase sets the bar from getCurrentProgress and shows a status string. A phase id
   * that matches no case changes nothing.
   */
  public void updateProgress() {
    switch (mCurrentPhaseId) {
      case UpdateMainDataService.PHASE_LOADING_LIBRARY_ID:
        mProgressBar.setProgress(getCurrentProgress());
        mTextStatusProgress.setText(getString(R.string.text_63));
        break;
      case UpdateMainDataService.PHASE_SAVED_BOOKS_ID:
        mProgressBar.setProgress(getCurrentProgress());
        mTextStatusProgress.setText(getString(R.string.text_64));
        break;
      case UpdateMainDataService.PHASE_SAVED_CATEGORIES_ID:
        mProgressBar.setProgress(getCurrentProgress());
        mTextStatusProgress.setText(getString(R.string.text_65));
        break;
      case UpdateMainDataService.PHASE_SAVED_AUTHORS_ID:
        mProgressBar.setProgress(getCurrentProgress());
        mTextStatusProgress.setText(getString(R.string.text_66));
        break;
      case UpdateMainDataService.PHASE_SAVED_COLLECTIONS_ID:
        mProgressBar.setProgress(getCurrentProgress());
        mTextStatusProgress.setText(getString(R.string.text_67));
        break;
      // Unless getFirst returns "yes", purchase restore starts when the device is online, or a
      // toast is shown when offline. MainActivity opens either way.
      case UpdateMainDataService.PHASE_FINISH_ID:
        PreferencesManager pr=new PreferencesManager(this);
        if(!pr.getFirst().equals("yes")){
        if (AppUtil.deviseIsOnline(this)) {
          RestorePurchasedService.startService(this);
        }else {ViewUtil.showToast(this, R.string.text_69);  }
        }
        finishActivity();
        break;
    }
  }

  /**
   * For example, phase id 2 at 50 percent gives 16.67*2 + 0.1667*50 = 41.675, which the int cast
   * truncates to 41.
   */
  public int getCurrentProgress() {
    return (int) (ONE_STAGE_PROGRESS_VALUE * mCurrentPhaseId +
        ONE_PERCENT_ONE_STAGE_PROGRESS_VALUE * mCurrentPhaseExecutedPercentage);
  }

  /**
   * Fills the bar, opens MainActivity and finishes, so the splash screen leaves the back stack.
   */
  public void finishActivity() {
    mProgressBar.setProgress(100);
    startActivity(new Intent(this, MainActivity.class));
    finish();
  }

  class UpdateMainDataReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
      // A missing phase extra counts as the loading-library phase, and a missing percentage counts
      // as 0.
      mCurrentPhaseId = intent.getIntExtra(CURRENT_PHASE_ID_TAG, UpdateMainDataService.PHASE_LOADING_LIBRARY_ID);
      mCurrentPhaseExecutedPercentage = intent.getIntExtra("executed_percentage", 0);
      updateProgress();
    }
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only the phase id is kept, so after a restore the percentage stays at its default of 0.
    outState.putInt(CURRENT_PHASE_ID_TAG, mCurrentPhaseId);
  }

  @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // The value -1 is used when the bundle holds no phase id.
    mCurrentPhaseId = savedInstanceState.getInt(CURRENT_PHASE_ID_TAG, -1);
    updateProgress();
  }

/**
 * Set once a receiver is registered. Both unregister calls check it first.
 */
boolean registered=false;

  @Override protected void onDestroy() {
    super.onDestroy();
    if(registered){
      unregisterReceiver(mUpdateMainDataReceiver);}
  }


}
