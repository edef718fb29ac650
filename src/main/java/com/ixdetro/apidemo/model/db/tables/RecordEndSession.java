/*
 * Room row for table RecordEndSession: a caller-assigned long key plus a session id string.
 */
package com.ixdetro.apidemo.model.db.tables;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "RecordEndSession")
public class RecordEndSession {

    @PrimaryKey
    public long id;

    public String sessionId;

}
