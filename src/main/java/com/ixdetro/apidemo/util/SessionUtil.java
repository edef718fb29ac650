/*
 * Drives the session lifecycle against the server. init creates the shared OwlyPanel once and
 * registers a process lifecycle observer; the other guarded methods do nothing until that instance
 * exists. startSession fetches the ad id off the main thread and opens a session only when an id
 * comes back: it records the start locally, uploads earlier sessions, then posts init and a
 * profile update. endSession stamps the end locally and uploads every stored session. Records are
 * deleted only for session ids the server sends back, so failed uploads are tried again on later
 * calls.
 */
package com.ixdetro.apidemo.util;

import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.ixdetro.apidemo.OwlyPanel;
import com.ixdetro.apidemo.custom.OwlyApiLifecycleObserver;
import com.ixdetro.apidemo.model.db.tables.RecordStartSession;
import com.ixdetro.apidemo.model.rest.callback.ZInit;
import com.ixdetro.apidemo.model.rest.callback.ZProfile;
import com.ixdetro.apidemo.model.rest.callback.ZStatus;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SessionUtil {

    public static void init(Context context) {
        // Guarded so repeated calls keep the first instance and don't add a second observer.
        if(!isLibraryInited()) {
            OwlyPanel.owlyPanelInstance = new OwlyPanel(context, AppUtil.getDeveloperToken(context));
            ProcessLifecycleOwner.get().getLifecycle().addObserver(new OwlyApiLifecycleObserver());
        }
    }

    public static void startSession(OwlyPanel owlyPanel) {
        if(isLibraryInited()) {
            new AsyncTask<Object, Void, String>() {
                @Override
                protected String doInBackground(Object... params) {
                    return AppUtil.getAdId(owlyPanel);
                }

                @Override
                protected void onPostExecute(String s) {
                    // A session counts as started only when an ad id was found; endSession checks
                    // this flag.
                    OwlyPanel.getOwlyPanelInstance().setIssessionStarted(s != null);
                    if (s != null) {
                        owlyPanel.sessionId = AppUtil.generateSessionId();
                        Map<String, Object> body = InternetUtil.getBodyForInitSession();
                        // Must follow the new session id, since getAllStartedRecordsExceptCurrent
                        // below uses it to leave this session out.
                        DBUtil.writeStartSessionRecord(owlyPanel);

                        if (InternetUtil.isDeviceOnline(owlyPanel.mContext)) {
                            // Earlier sessions are uploaded only once a previous init has
                            // succeeded and set the registered flag.
                            if (owlyPanel.preferencesUtil.isUserRegistered()) {
                                for (RecordStartSession recordStartSession : DBUtil.getAllStartedRecordsExceptCurrent(owlyPanel)) {
                                    Map<String, Object> bodyForEndSession = InternetUtil.getBodyForEndSession(owlyPanel, recordStartSession.sessionId);
                                    // A null body means the session had no main record, so it is
                                    // skipped.
                                    if(bodyForEndSession != null) {
                                        owlyPanel.serverApi.endSession(bodyForEndSession, owlyPanel.userAdID).enqueue(new Callback<ZStatus>() {
                                            @Override
                                            public void onResponse(Call<ZStatus> call, Response<ZStatus> response) {
                                                if (response.isSuccessful() && response.body() != null) {
                                                    // Deletes by the session id in the response, not the
                                                    // loop's, so only sessions the server confirms are
                                                    // removed.
                                                    DBUtil.deleteAllRecordsForSession(owlyPanel, response.body().getSessionId());
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<ZStatus> call, Throwable t) {

                                            }
                                        });
                                    }
                                }
                            }


                            // Init is posted on every start while online, keyed by the freshly
                            // fetched ad id.
                            owlyPanel.serverApi.postInit(body, s).enqueue(new Callback<ZInit>() {
                                @Override
                                public void onResponse(Call<ZInit> call, Response<ZInit> response) {
                                    if (response.isSuccessful()) {
                                        owlyPanel.preferencesUtil.setUserRegistered();
                                        if (InternetUtil.isDeviceOnline(owlyPanel.mContext)) {
                                            // The profile is sent after each successful init,
                                            // without changing the profile flag.
                                            owlyPanel.serverApi.updateProfile(
                                                    InternetUtil.getBodyForUpdateProfile(owlyPanel),
                                                    owlyPanel.userAdID
                                            ).enqueue(new Callback<ZProfile>() {
                                                @Override
                                                public void onResponse(Call<ZProfile> call, Response<ZProfile> response) {
                                                    // Runs whatever this response was: if a pending
                                                    // update is flagged, updateProfile sends it again
                                                    // and can clear the flag.
                                                    if (!owlyPanel.preferencesUtil.isProfileUpdated()) updateProfile(owlyPanel);
                                                }

                                                @Override
                                                public void onFailure(Call<ZProfile> call, Throwable t) {

                                                }
                                            });
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<ZInit> call, Throwable t) {

                                }
                            });
                        }
                    }
                }
            }.execute();
        }
    }

    public static void endSession(OwlyPanel owlyPanel) {
        // Without a started session, for example when no ad id was found, nothing is written or
        // sent.
        if(isLibraryInited() && OwlyPanel.getOwlyPanelInstance().isSessionStarted()) {
            // Seconds since the epoch, so 1234567 ms becomes 1234.
            DBUtil.writeRecordEndSession(owlyPanel, owlyPanel.sessionId, System.currentTimeMillis() / 1000);
            if(InternetUtil.isDeviceOnline(owlyPanel.mContext) && owlyPanel.preferencesUtil.isUserRegistered()) {
                // Includes the session just ended, together with any left over from earlier runs.
                for (RecordStartSession recordStartSession : DBUtil.getAllStartedRecords(owlyPanel)) {
                    Map<String, Object> bodyForEndSession = InternetUtil.getBodyForEndSession(owlyPanel, recordStartSession.sessionId);
                    if(bodyForEndSession != null) {
                        owlyPanel.serverApi.endSession(bodyForEndSession, owlyPanel.userAdID).enqueue(new Callback<ZStatus>() {
                            @Override
                            public void onResponse(Call<ZStatus> call, Response<ZStatus> response) {
                                if (response.isSuccessful() && response.body() != null) {
                                    DBUtil.deleteAllRecordsForSession(owlyPanel, response.body().getSessionId());
                                }
                            }

                            @Override
                            public void onFailure(Call<ZStatus> call, Throwable t) {

                            }
                        });
                    }
                }
            }
        }
    }

    public static void updateProfile(OwlyPanel owlyPanel) {
        // Cleared before sending so that an offline or failed attempt leaves the update pending;
        // only a successful response sets it back.
        owlyPanel.preferencesUtil.setProfileNeedToUpdate();
        if(InternetUtil.isDeviceOnline(owlyPanel.mContext)) {
            owlyPanel.serverApi.updateProfile(InternetUtil.getBodyForUpdateProfile(owlyPanel), owlyPanel.userAdID).enqueue(new Callback<ZProfile>() {
                @Override
                public void onResponse(Call<ZProfile> call, Response<ZProfile> response) {
                    if(response.isSuccessful()) {
                        owlyPanel.preferencesUtil.setProfileUpdated();
                    }
                }

                @Override
                public void onFailure(Call<ZProfile> call, Throwable t) {

                }
            });
        }
    }

    private static boolean isLibraryInited() {
        return OwlyPanel.getOwlyPanelInstance() != null;
    }
}
