/*
 * Declares the Room database as five abstract DAO accessors, one per record table; DataBase_Impl
 * supplies the schema and creates each DAO once, and OwlyPanelProfile reaches profile rows through
 * recordProfileFieldsDao.
 */
package com.ixdetro.apidemo.model.db;

import androidx.room.RoomDatabase;

import com.ixdetro.apidemo.model.db.tables.RecordEndSessionDao;
import com.ixdetro.apidemo.model.db.tables.RecordMainDao;
import com.ixdetro.apidemo.model.db.tables.RecordProfileFieldsDao;
import com.ixdetro.apidemo.model.db.tables.RecordSimpleEventDao;
import com.ixdetro.apidemo.model.db.tables.RecordStartSessionDao;

public abstract class DataBase extends RoomDatabase {

    public abstract RecordMainDao recordMainDao();

    public abstract RecordStartSessionDao recordStartSessionDao();

    public abstract RecordSimpleEventDao recordSimpleEventDao();

    public abstract RecordEndSessionDao recordEndSessionDao();

    public abstract RecordProfileFieldsDao recordProfileFieldsDao();
}
