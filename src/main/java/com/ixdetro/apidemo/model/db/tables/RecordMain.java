package com.ixdetro.apidemo.model.db.tables;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "RecordMain" )
public class RecordMain {

    /**
     * An id of 0 lets SQLite assign a new rowid on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long timeStamp;

    public int eventType;

}
