/*
 * Declares a bulk insert and a full read of RecordProfileFields rows.
 */
package com.ixdetro.apidemo.model.db.tables;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface RecordProfileFieldsDao {


    /**
     * REPLACE swaps out any row with the same name: inserting age=30 over age=29 leaves only
     * age=30.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<RecordProfileFields> profileFields);

    @Query("SELECT * FROM RecordProfileFields")
    List<RecordProfileFields> getAllProfileFields();
}
