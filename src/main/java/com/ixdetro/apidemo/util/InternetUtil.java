/*
 * Builds the request bodies the session code sends to the server and reports network state. The
 * init body is read only from the platform. The end-session body is put together from the stored
 * records of one session. The profile body is read by reflection from the panel's profile object.
 * getBodyForEndSession also writes: if the session has no end record, it stores one before reading
 * it back, so calling it closes the session locally.
 */
package com.ixdetro.apidemo.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.ixdetro.apidemo.OwlyPanel;
import com.ixdetro.apidemo.custom.enums.ConnectionType;
import com.ixdetro.apidemo.custom.enums.Gender;
import com.ixdetro.apidemo.data.OwlyPanelProfile;
import com.ixdetro.apidemo.model.db.tables.RecordMain;
import com.ixdetro.apidemo.model.db.tables.RecordSimpleEvent;
import com.ixdetro.apidemo.model.db.tables.RecordStartSession;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InternetUtil {

    /**
     * A network that is still connecting counts as online, and with no active network the result
     * is false.
     */
    public static boolean isDeviceOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) return false;
        return networkInfo.isConnectedOrConnecting();
    }

    public static int getCurrentConnectionType(Context context) {
        // Returns enum ordinals rather than the enum, so callers get 0-based ints in
        // ConnectionType's declaration order.
        if (!isDeviceOnline(context)) return ConnectionType.OFFLINE.ordinal();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) return ConnectionType.OFFLINE.ordinal();
        // Any active type other than Wi-Fi, such as mobile or ethernet, is reported as Mobile.
        return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ?
                ConnectionType.WiFi.ordinal() : ConnectionType.Mobile.ordinal();
    }

    public static Map<String, Object> getBodyForInitSession() {
        Map<String, Object> body = new HashMap<>();
        body.put("device_os", "Android");
        body.put("device_os_version", String.valueOf(Build.VERSION.SDK_INT));
        body.put("device_brand", Build.MANUFACTURER);
        body.put("device_model", Build.MODEL);
        // device_lang comes from the system configuration while lang below comes from the process
        // default locale, so the two can differ; both are upper-cased, so "en" becomes "EN".
        body.put("device_lang", Resources.getSystem().getConfiguration().locale.getLanguage().toUpperCase());
        // Locale.ENGLISH only sets the calendar's locale, and the ID is the default time zone's,
        // so this and timezone below carry the same value.
        body.put("device_timezone", Calendar.getInstance(Locale.ENGLISH).getTimeZone().getID());
        body.put("lang", Locale.getDefault().getLanguage().toUpperCase());
        body.put("timezone", Calendar.getInstance(Locale.ENGLISH).getTimeZone().getID());
        body.put("device_type", "1");
        return body;
    }

    public static Map<String, Object> getBodyForEndSession(OwlyPanel owlyPanel, String sessionId) {
        Map<String, Object> body = new HashMap<>();
        body.put("session_id", sessionId);
        // The start record supplies the connection type and the id used below to find the start
        // time.
        RecordStartSession record = owlyPanel.dataBase.recordStartSessionDao().getBySessionId(sessionId);
        body.put("connection_type_id", record.connection_type_id);
        body.put("app_version", AppUtil.getAppInfo(owlyPanel).app_version);
        body.put("app_build", AppUtil.getAppInfo(owlyPanel).app_build);

        // Each typed record shares its id with a RecordMain row that holds its timestamp; this one
        // gives the session's creation time.
        RecordMain recordMain = owlyPanel.dataBase.recordMainDao().getById(record.id);
        RecordMain recordMainSimpleWrapper;
        if(recordMain != null) {
            body.put("created", String.valueOf(recordMain.timeStamp));
        } else {
            // With no main row for the start record there is no creation time, and callers skip
            // this session.
            return null;
        }

        List<Map<String, String>> events = new ArrayList<>();

        // Events are sent in the order the DAO returns them, each stamped with the time from its
        // own main row.
        List<RecordSimpleEvent> recordSimpleEvents = owlyPanel.dataBase.recordSimpleEventDao().getBySessionId(sessionId);
        for (RecordSimpleEvent recordSimpleEvent : recordSimpleEvents) {
            Map<String, String> simpleEventWrapper = new HashMap<>();
            simpleEventWrapper.put("event_name", recordSimpleEvent.eventName);
            simpleEventWrapper.put("event_value", recordSimpleEvent.eventValue);
            recordMainSimpleWrapper = owlyPanel.dataBase.recordMainDao().getById(recordSimpleEvent.id);
            simpleEventWrapper.put("registered", String.valueOf(recordMainSimpleWrapper.timeStamp));
            events.add(simpleEventWrapper);
        }

        // Session was never closed: end it at the time of its last event, or at its start if it has none
        if(owlyPanel.dataBase.recordEndSessionDao().getBySessionId(sessionId) == null) {
            // events mirrors recordSimpleEvents one to one, so events.size()-1 indexes the last
            // stored event; with three events it reads recordSimpleEvents.get(2).
            if(events.size() > 0) {
                DBUtil.writeRecordEndSession(owlyPanel, sessionId, DBUtil.getTimeStampForRecord(
                        recordSimpleEvents.get(events.size()-1).id,
                        owlyPanel
                ));
            } else {
                DBUtil.writeRecordEndSession(owlyPanel, sessionId, DBUtil.getTimeStampForRecord(record.id, owlyPanel));
            }
        }

        // Looked up again after the possible write above, so finished comes from the stored end
        // record whether it already existed or was just created.
        RecordMain recordEndSessionMainWrapper = owlyPanel.dataBase.recordMainDao().getById(
                owlyPanel
                        .dataBase
                        .recordEndSessionDao()
                        .getBySessionId(sessionId)
                        .id
        );
        body.put("finished", String.valueOf(recordEndSessionMainWrapper.timeStamp));

        body.put("events", events);

        return body;
    }

    /**
     * Gender is sent as its ordinal. Map entries become top-level keys, and a key equal to a field
     * name may overwrite that field or be overwritten, since reflection gives no field order. Age,
     * height and weight are sent only when they are non-zero.
     */
    public static Map<String, Object> getBodyForUpdateProfile(OwlyPanel owlyPanel) {
        OwlyPanelProfile owlyPanelProfile = owlyPanel.owlyPanelProfile;
        Map<String, Object> body = new HashMap<>();
        // Only fields declared on the profile's own class are read, not inherited ones, and null
        // values are left out.
        for (Field field : owlyPanelProfile.getClass().getDeclaredFields()) {
            Object value = null;
            try {
                value = field.get(owlyPanelProfile);
                if(value != null) {
                    if(value instanceof Gender) {
                        body.put(field.getName(), ((Gender)value).ordinal());
                    } else if(value instanceof HashMap) {
                        // Custom profile entries are added to the body as top-level keys
                        for (Object key : ((HashMap)value).keySet()) {
                            body.put(
                                    (String)key,
                                    ((HashMap)value).get(key)
                            );
                        }
                    } else if(
                            !(field.getName().equals("age") ||
                            field.getName().equals("height") ||
                            field.getName().equals("weight")) || (Integer)value != 0) {
                        // Any other non-null field is sent as is; for example age 0 is dropped
                        // while age 25 is sent.
                        body.put(field.getName(), value);
                    }
                }
            } catch (IllegalAccessException e) {
                // A field that can't be read is skipped and the rest of the body is still built.
                e.printStackTrace();
            }
        }
        return body;
    }
}
