/*
 * Declares the Room operations on start-of-session rows: insert, update and delete by entity, and
 * lookups of every row, every row outside one session, and single rows by id or by session id.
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
public interface RecordStartSessionDao {
    /**
     * ABORT makes an insert whose id already exists throw instead of replacing the row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(RecordStartSession recordStartSession);

    @Delete
    void delete(RecordStartSession recordStartSession);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void update(RecordStartSession recordStartSession);

    @Query("SELECT * FROM RecordStartSession")
    List<RecordStartSession> getAllStartSessions();

    /**
     * A SQL comparison with NULL is never true, so rows with a null sessionId are left out, and a
     * null argument returns no rows.
     */
    @Query("SELECT * FROM RecordStartSession WHERE sessionId != :currSession")
    List<RecordStartSession> getAllStartSessionsExceptCurrent(String currSession);

    @Query("SELECT * FROM RecordStartSession WHERE id = :id")
    RecordStartSession getById(long id);

    @Query("SELECT * FROM RecordStartSession WHERE sessionId = :sessionId")
    RecordStartSession getBySessionId(String sessionId);
}
