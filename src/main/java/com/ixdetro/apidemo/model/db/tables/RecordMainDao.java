/*
 * Declares Room access to RecordMain rows: an insert that returns the new row id, a batch delete
 * of objects, an update, and reads of all rows, of rows by event type or of one row by id, plus a
 * delete by a list of ids.
 */
package com.ixdetro.apidemo.model.db.tables;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.ArrayList;
import java.util.List;

@Dao
public interface RecordMainDao {

    /**
     * Returns the rowid that SQLite assigned to the new row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    long insert(RecordMain recordMain);

    @Delete()
    void delete(ArrayList<RecordMain> recordMain);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void update(RecordMain recordMain);

    @Query("SELECT * FROM RecordMain")
    List<RecordMain> getAllMainRecords();

    @Query("SELECT * FROM RecordMain WHERE eventType = :eventType")
    List<RecordMain> getAllByType(long eventType);

    @Query("SELECT * FROM RecordMain WHERE id = :id")
    RecordMain getById(long id);


    @Query("DELETE FROM RecordMain WHERE id IN (:ids)")
    void deleteSession(Long ...ids);


}
