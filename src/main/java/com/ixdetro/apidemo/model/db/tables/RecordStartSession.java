/*
 * Room row for RecordStartSession: a caller-assigned id, a session id string and an int
 * connection_type_id.
 */
package com.ixdetro.apidemo.model.db.tables;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "RecordStartSession")
public class RecordStartSession {

    @PrimaryKey
    public long id;

    public String sessionId;
    public int connection_type_id;

}
