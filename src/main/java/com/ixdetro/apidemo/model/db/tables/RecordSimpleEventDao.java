/*
 * Declares Room access to RecordSimpleEvent rows: a single insert, a batch delete, and reads of
 * all rows, of the rows for one session, or of one row by id.
 */
package com.ixdetro.apidemo.model.db.tables;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface RecordSimpleEventDao {

    /**
     * The default is ABORT, so an existing id makes the insert fail.
     */
    @Insert()
    void insert(RecordSimpleEvent simpleEvent);

    @Delete()
    void deleteEvents(List<RecordSimpleEvent> simpleEvents);


    @Query("SELECT * FROM RecordSimpleEvent")
    List<RecordSimpleEvent> getAllSimpleEvents();

    @Query("SELECT * FROM RecordSimpleEvent WHERE sessionId = :sessionId")
    List<RecordSimpleEvent> getBySessionId(String sessionId);

    @Query("SELECT * FROM RecordSimpleEvent WHERE id = :id")
    RecordSimpleEvent getById(long id);




}
