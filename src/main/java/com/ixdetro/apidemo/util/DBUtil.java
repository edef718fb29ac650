/*
 * Writes and removes the panel's event rows. Each event first gets a RecordMain row holding its
 * type and a timestamp in seconds. The id returned for that row becomes the id of the matching
 * start-session, simple-event or end-session row, so each detail row is linked to its main row by
 * id. Deleting a session collects those shared ids and removes both kinds of row. initProfile
 * rebuilds a profile from the stored name-value fields.
 */
package com.ixdetro.apidemo.util;

import com.ixdetro.apidemo.OwlyPanel;
import com.ixdetro.apidemo.custom.enums.EventTypes;
import com.ixdetro.apidemo.custom.enums.Gender;
import com.ixdetro.apidemo.data.OwlyPanelProfile;
import com.ixdetro.apidemo.model.db.DataBase;
import com.ixdetro.apidemo.model.db.tables.RecordEndSession;
import com.ixdetro.apidemo.model.db.tables.RecordMain;
import com.ixdetro.apidemo.model.db.tables.RecordProfileFields;
import com.ixdetro.apidemo.model.db.tables.RecordSimpleEvent;
import com.ixdetro.apidemo.model.db.tables.RecordStartSession;

import java.util.ArrayList;
import java.util.List;

public class DBUtil {

    public static void writeStartSessionRecord(OwlyPanel owlyPanel){
        RecordStartSession rec = new RecordStartSession();
        // Seconds come from integer division, so 5999 ms gives 5.
        rec.id = writeMainRecord(EventTypes.START_SESSION, owlyPanel, System.currentTimeMillis()/1000);
        rec.sessionId = owlyPanel.sessionId;
        rec.connection_type_id = InternetUtil.getCurrentConnectionType(owlyPanel.mContext);
        owlyPanel.dataBase.recordStartSessionDao().insert(rec);

        // The flag is cleared only after the event is written, because writeRecordSimpleEvent
        // drops First Open once the flag is off.
        if(owlyPanel.preferencesUtil.isFirstOpened()){
            writeRecordSimpleEvent(owlyPanel, "First Open", null);
            owlyPanel.preferencesUtil.setFirstOpendAllready();
        }
    }

    public static void writeRecordSimpleEvent(OwlyPanel owlyPanel, String name, String value){
        // First Open is recorded only while the first-open flag is still set, so calls made after
        // it is cleared write nothing.
        if(name.equals("First Open")){
            if(!owlyPanel.preferencesUtil.isFirstOpened()){
                return;
            }
        }
        RecordSimpleEvent rec = new RecordSimpleEvent();
        rec.id = writeMainRecord(EventTypes.SIMPLE_EVENT, owlyPanel, System.currentTimeMillis()/1000);
        rec.eventName = name;
        rec.eventValue = value != null ? value : "";
        rec.sessionId = owlyPanel.sessionId;
        owlyPanel.dataBase.recordSimpleEventDao().insert(rec);
    }

    /**
     * Unlike the other writers, this one takes the session id and timestamp from the caller, so a
     * session other than the current one can be closed with its own time.
     */
    public static void writeRecordEndSession(OwlyPanel owlyPanel, String sessionId, long timeStamp) {
        RecordEndSession rec = new RecordEndSession();
        rec.id = writeMainRecord(EventTypes.FINISH_SESSION, owlyPanel, timeStamp);
        rec.sessionId = sessionId;
        owlyPanel.dataBase.recordEndSessionDao().insert(rec);
    }

    public static long writeMainRecord(EventTypes eType, OwlyPanel owlyPanel, long _timeStamp){
        RecordMain rec = new RecordMain();
        // The event type is stored as its enum ordinal, so reordering EventTypes would change the
        // meaning of stored rows.
        rec.eventType = eType.ordinal();
        rec.timeStamp = _timeStamp;
        return owlyPanel.dataBase.recordMainDao().insert(rec);
    }

    /**
     * Removes every row of one session: first the main rows for its start, events and end in a
     * single call, then the detail rows themselves.
     */
    public static void deleteAllRecordsForSession(OwlyPanel owlyPanel, String sessionId) {
        RecordStartSession startRecord = owlyPanel.dataBase.recordStartSessionDao().getBySessionId(sessionId);
        RecordEndSession endRecord = owlyPanel.dataBase.recordEndSessionDao().getBySessionId(sessionId);
        List<RecordSimpleEvent> simpleEvents = owlyPanel.dataBase.recordSimpleEventDao().getBySessionId(sessionId);
        List<Long> idsToDelete = new ArrayList<>();
        if(startRecord != null){
            idsToDelete.add(startRecord.id);
        }
        if(simpleEvents != null){
            for(RecordSimpleEvent r : simpleEvents){
                idsToDelete.add(r.id);
            }
        }
        if(endRecord != null){
            idsToDelete.add(endRecord.id);
        }
        // Skipped when the session has no rows; otherwise the ids are passed as a Long array in
        // start, events, end order.
        if(idsToDelete.size() > 0) {
            Long[] arr = new Long[idsToDelete.size()];
            idsToDelete.toArray(arr);
            owlyPanel.dataBase.recordMainDao().deleteSession(arr);
        }

        if(startRecord != null){
            owlyPanel.dataBase.recordStartSessionDao().delete(startRecord);
        }
        if(endRecord != null){
            owlyPanel.dataBase.recordEndSessionDao().delete(endRecord);
        }
        if(simpleEvents != null){
            owlyPanel.dataBase.recordSimpleEventDao().deleteEvents(simpleEvents);
        }
    }

    public static List<RecordStartSession> getAllStartedRecords(OwlyPanel owlyPanel) {
        return owlyPanel.dataBase.recordStartSessionDao().getAllStartSessions();
    }

    /**
     * Uses the panel's current session id; rows with a null sessionId are not returned.
     */
    public static List<RecordStartSession> getAllStartedRecordsExceptCurrent(OwlyPanel owlyPanel) {
        return owlyPanel.dataBase.recordStartSessionDao().
                getAllStartSessionsExceptCurrent(owlyPanel.sessionId);
    }

    public static long getTimeStampForRecord(long id, OwlyPanel owlyPanel) {
        // id is the shared main-record id, and the result is that record's stored timestamp in
        // seconds.
        return owlyPanel.dataBase.recordMainDao().getById(id).timeStamp;
    }

    /**
     * Known names fill typed fields, and any other name goes to customProfiles. Numeric fields are
     * parsed with Integer.valueOf, so a non-numeric value throws NumberFormatException. Gender is
     * stored as an ordinal, so 1 selects Gender.values()[1].
     */
    public static OwlyPanelProfile initProfile(DataBase db){
        OwlyPanelProfile profile = new OwlyPanelProfile();
        List<RecordProfileFields> profiles = db.recordProfileFieldsDao().getAllProfileFields();
        for (RecordProfileFields record : profiles){
            switch (record.name){
                case "firstname": profile.firstname = record.value; break;
                case "lastname": profile.lastname = record.value; break;
                case "age": profile.age = Integer.valueOf(record.value); break;
                case "gender": profile.gender = Gender.values()[Integer.valueOf(record.value)]; break;
                case "weight": profile.weight = Integer.valueOf(record.value); break;
                case "height": profile.height = Integer.valueOf(record.value); break;
                case "email": profile.email = record.value; break;
                case "phone": profile.phone = record.value; break;
                default: profile.customProfiles.put(record.name, record.value); break;
            }
        }
        return profile;
    }
}
