/*
 * Central SDK object that gathers per-app state: a Retrofit ServerAPI built from the base address
 * and developer token, a Room database, a preferences helper and the profile loaded from that
 * database. The static event, eventNoValue and purchase methods pass whatever owlyPanelInstance
 * holds to DBUtil, so that field must be set before events are recorded. A session flag is kept
 * for SessionUtil and the lifecycle observer to read and set.
 */
package com.ixdetro.apidemo;

import android.content.Context;

import androidx.room.Room;

import com.ixdetro.apidemo.data.OwlyPanelProfile;
import com.ixdetro.apidemo.model.db.DataBase;
import com.ixdetro.apidemo.model.rest.RetrofitInstance;
import com.ixdetro.apidemo.model.rest.ServerAPI;
import com.ixdetro.apidemo.util.DBUtil;
import com.ixdetro.apidemo.util.PreferencesUtil;
import com.ixdetro.apidemo.util.SessionUtil;

public class OwlyPanel {

    public static OwlyPanel owlyPanelInstance;
    public String userAdID;
    public String userToken;
    public String sessionId;
    public String developerToken;
    public Context mContext;
    private boolean isSessionStarted = false;
    public ServerAPI serverApi;
    public DataBase dataBase;
    public OwlyPanelProfile owlyPanelProfile;
    public PreferencesUtil preferencesUtil;

    public OwlyPanel(Context context, String developerToken) {
        // The application context outlives any single activity, so holding it here keeps no
        // activity alive.
        mContext = context.getApplicationContext();
        this.developerToken = developerToken;
        serverApi = RetrofitInstance.getClient(Constants.baseUrl, this.developerToken).create(ServerAPI.class);
        // allowMainThreadQueries lets database calls run on whatever thread calls them, including
        // the UI thread.
        dataBase = Room.databaseBuilder(mContext, DataBase.class, Constants.databaseName)
                .allowMainThreadQueries()
                .build();
        preferencesUtil = new PreferencesUtil(mContext);
        // Needs dataBase built first, since the profile is read from it.
        owlyPanelProfile = DBUtil.initProfile(dataBase);
    }

    public static void init(Context context) {
        SessionUtil.init(context);
    }

    public static OwlyPanel getOwlyPanelInstance() {
        return owlyPanelInstance;
    }


    public static void eventNoValue(String event) {
        DBUtil.writeRecordSimpleEvent(owlyPanelInstance, event, null);
    }

    public static void event(String event, String value) {
        DBUtil.writeRecordSimpleEvent(owlyPanelInstance, event, value);
    }

    public static void purchase(String value) {
        // Purchases are stored as ordinary events under a fixed name with the value attached.
        DBUtil.writeRecordSimpleEvent(owlyPanelInstance, "androidInAppPurchase", value);
    }


    public void setIssessionStarted(boolean issessionStarted) {
        isSessionStarted = issessionStarted;
    }

    public boolean isSessionStarted() {
        return isSessionStarted;
    }
}
