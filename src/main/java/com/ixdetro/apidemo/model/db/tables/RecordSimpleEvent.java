/*
 * Room row for RecordSimpleEvent: a caller-assigned id plus name, value and session id strings.
 */
package com.ixdetro.apidemo.model.db.tables;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "RecordSimpleEvent" )
public class RecordSimpleEvent {

    @PrimaryKey
    public long id;

    public String eventName;

    public String eventValue;

    public String sessionId;

}
