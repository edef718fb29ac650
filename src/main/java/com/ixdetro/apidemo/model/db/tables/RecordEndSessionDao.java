/*
 * Declares the Room operations on RecordEndSession rows: single-row insert, delete and update,
 * plus lookups of all rows, of one row by key, or of one row by session id.
 */
package com.ixdetro.apidemo.model.db.tables;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface RecordEndSessionDao {

    /**
     * The default conflict strategy is ABORT, so inserting an id that already exists fails.
     */
    @Insert()
    void insert(RecordEndSession endSession);

    @Delete()
    void delete(RecordEndSession endSession);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void update(RecordEndSession endSession);

    @Query("SELECT * FROM RecordEndSession")
    List<RecordEndSession> getAllEndSessions();

    @Query("SELECT * FROM RecordEndSession WHERE id = :id")
    RecordEndSession getById(long id);

    @Query("SELECT * FROM RecordEndSession WHERE sessionId = :sessionId")
    RecordEndSession getBySessionId(String sessionId);



}
