/*
 * Implements DataBase on Room with a single schema version. createOpenHelper wires a
 * RoomOpenHelper whose delegate creates the five record tables plus room_master_table, checks
 * their layout after a migration and forwards create and open events to registered callbacks. The
 * helper itself comes from the factory in the supplied configuration. The invalidation tracker
 * watches the same five tables, and clearAllTables empties them in one transaction. Each DAO
 * getter builds its DAO once per database. Adding or renaming a table means changing
 * createAllTables, dropAllTables, validateMigration, the tracker list and clearAllTables together.
 */
package com.ixdetro.apidemo.model.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.ixdetro.apidemo.model.db.tables.RecordEndSessionDao;
import com.ixdetro.apidemo.model.db.tables.RecordEndSessionDao_Impl;
import com.ixdetro.apidemo.model.db.tables.RecordMainDao;
import com.ixdetro.apidemo.model.db.tables.RecordMainDao_Impl;
import com.ixdetro.apidemo.model.db.tables.RecordProfileFieldsDao;
import com.ixdetro.apidemo.model.db.tables.RecordProfileFieldsDao_Impl;
import com.ixdetro.apidemo.model.db.tables.RecordSimpleEventDao;
import com.ixdetro.apidemo.model.db.tables.RecordSimpleEventDao_Impl;
import com.ixdetro.apidemo.model.db.tables.RecordStartSessionDao;
import com.ixdetro.apidemo.model.db.tables.RecordStartSessionDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class DataBase_Impl extends DataBase {

    // Lazily created DAOs; volatile so a thread taking the unlocked fast path in a getter sees a
    // fully constructed object.
    private volatile RecordMainDao _recordMainDao;
    private volatile RecordStartSessionDao _recordStartSessionDao;
    private volatile RecordSimpleEventDao _recordSimpleEventDao;
    private volatile RecordEndSessionDao _recordEndSessionDao;
    private volatile RecordProfileFieldsDao _recordProfileFieldsDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) declares schema version 1. The two trailing strings are the identity hash
        // and legacy hash handed to RoomOpenHelper, which compares the stored identity with the
        // first when the database opens. It is the same value written into room_master_table in
        // createAllTables, so both places must change together.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // AUTOINCREMENT makes SQLite hand out ids that never reuse the id of a deleted
                // row.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `RecordMain` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timeStamp` INTEGER NOT NULL, `eventType` INTEGER NOT NULL)");
                // sessionId is nullable TEXT while connection_type_id is a required integer; the
                // primary key is declared as a table constraint on id.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `RecordStartSession` (`id` INTEGER NOT NULL, `sessionId` TEXT, `connection_type_id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `RecordSimpleEvent` (`id` INTEGER NOT NULL, `eventName` TEXT, `eventValue` TEXT, `sessionId` TEXT, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `RecordEndSession` (`id` INTEGER NOT NULL, `sessionId` TEXT, PRIMARY KEY(`id`))");
                // Profile rows are keyed by name, so the table holds at most one value per field
                // name; value may be null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `RecordProfileFields` (`name` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`name`))");
                // room_master_table is left out of the schema checks and the tracker; INSERT OR
                // REPLACE on the fixed id keeps a single row holding the identity hash.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"008ca950232a556efc52261992bf0179\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops the five record tables but leaves room_master_table; RoomOpenHelper calls
                // this and then createAllTables when it recreates the schema instead of migrating
                // it.
                _db.execSQL("DROP TABLE IF EXISTS `RecordMain`");
                _db.execSQL("DROP TABLE IF EXISTS `RecordStartSession`");
                _db.execSQL("DROP TABLE IF EXISTS `RecordSimpleEvent`");
                _db.execSQL("DROP TABLE IF EXISTS `RecordEndSession`");
                _db.execSQL("DROP TABLE IF EXISTS `RecordProfileFields`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Runs after createAllTables has built the tables; mCallbacks is null when no
                // callbacks were registered.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase must be set and the invalidation tracker initialized before user
                // callbacks run, so that a callback issuing queries finds an open, tracked
                // database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {

                // Each block builds the expected TableInfo, reads the live one with TableInfo.read
                // and throws IllegalStateException on any difference. A Column takes name, type
                // affinity, not-null flag and primary-key position, where 1 marks the first key
                // column and 0 a non-key column. Foreign-key and index sets are empty, so a
                // migration that adds an index to any of these tables also fails the check.
                final HashMap<String, TableInfo.Column> _columnsRecordMain = new HashMap<String, TableInfo.Column>(3);
                _columnsRecordMain.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsRecordMain.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0));
                _columnsRecordMain.put("eventType", new TableInfo.Column("eventType", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRecordMain = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRecordMain = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRecordMain = new TableInfo("RecordMain", _columnsRecordMain, _foreignKeysRecordMain, _indicesRecordMain);
                final TableInfo _existingRecordMain = TableInfo.read(_db, "RecordMain");
                // Tables are checked in this order and the first mismatch stops the database from
                // opening; the message prints both layouts to help find the difference.
                if (!_infoRecordMain.equals(_existingRecordMain)) {
                    throw new IllegalStateException("Migration didn't properly handle RecordMain(com.ixdetro.apidemo.model.db.tables.RecordMain).\n"
                            + " Expected:\n" + _infoRecordMain + "\n"
                            + " Found:\n" + _existingRecordMain);
                }
                final HashMap<String, TableInfo.Column> _columnsRecordStartSession = new HashMap<String, TableInfo.Column>(3);
                _columnsRecordStartSession.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsRecordStartSession.put("sessionId", new TableInfo.Column("sessionId", "TEXT", false, 0));
                _columnsRecordStartSession.put("connection_type_id", new TableInfo.Column("connection_type_id", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRecordStartSession = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRecordStartSession = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRecordStartSession = new TableInfo("RecordStartSession", _columnsRecordStartSession, _foreignKeysRecordStartSession, _indicesRecordStartSession);
                final TableInfo _existingRecordStartSession = TableInfo.read(_db, "RecordStartSession");
                if (!_infoRecordStartSession.equals(_existingRecordStartSession)) {
                    throw new IllegalStateException("Migration didn't properly handle RecordStartSession(com.ixdetro.apidemo.model.db.tables.RecordStartSession).\n"
                            + " Expected:\n" + _infoRecordStartSession + "\n"
                            + " Found:\n" + _existingRecordStartSession);
                }
                final HashMap<String, TableInfo.Column> _columnsRecordSimpleEvent = new HashMap<String, TableInfo.Column>(4);
                _columnsRecordSimpleEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsRecordSimpleEvent.put("eventName", new TableInfo.Column("eventName", "TEXT", false, 0));
                _columnsRecordSimpleEvent.put("eventValue", new TableInfo.Column("eventValue", "TEXT", false, 0));
                _columnsRecordSimpleEvent.put("sessionId", new TableInfo.Column("sessionId", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRecordSimpleEvent = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRecordSimpleEvent = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRecordSimpleEvent = new TableInfo("RecordSimpleEvent", _columnsRecordSimpleEvent, _foreignKeysRecordSimpleEvent, _indicesRecordSimpleEvent);
                final TableInfo _existingRecordSimpleEvent = TableInfo.read(_db, "RecordSimpleEvent");
                if (!_infoRecordSimpleEvent.equals(_existingRecordSimpleEvent)) {
                    throw new IllegalStateException("Migration didn't properly handle RecordSimpleEvent(com.ixdetro.apidemo.model.db.tables.RecordSimpleEvent).\n"
                            + " Expected:\n" + _infoRecordSimpleEvent + "\n"
                            + " Found:\n" + _existingRecordSimpleEvent);
                }
                final HashMap<String, TableInfo.Column> _columnsRecordEndSession = new HashMap<String, TableInfo.Column>(2);
                _columnsRecordEndSession.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsRecordEndSession.put("sessionId", new TableInfo.Column("sessionId", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRecordEndSession = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRecordEndSession = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRecordEndSession = new TableInfo("RecordEndSession", _columnsRecordEndSession, _foreignKeysRecordEndSession, _indicesRecordEndSession);
                final TableInfo _existingRecordEndSession = TableInfo.read(_db, "RecordEndSession");
                if (!_infoRecordEndSession.equals(_existingRecordEndSession)) {
                    throw new IllegalStateException("Migration didn't properly handle RecordEndSession(com.ixdetro.apidemo.model.db.tables.RecordEndSession).\n"
                            + " Expected:\n" + _infoRecordEndSession + "\n"
                            + " Found:\n" + _existingRecordEndSession);
                }
                // Example: a migration that left value as NOT NULL would read back with notNull
                // true, differ from the false expected here and make the check below throw.
                final HashMap<String, TableInfo.Column> _columnsRecordProfileFields = new HashMap<String, TableInfo.Column>(2);
                _columnsRecordProfileFields.put("name", new TableInfo.Column("name", "TEXT", true, 1));
                _columnsRecordProfileFields.put("value", new TableInfo.Column("value", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRecordProfileFields = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRecordProfileFields = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRecordProfileFields = new TableInfo("RecordProfileFields", _columnsRecordProfileFields, _foreignKeysRecordProfileFields, _indicesRecordProfileFields);
                final TableInfo _existingRecordProfileFields = TableInfo.read(_db, "RecordProfileFields");
                if (!_infoRecordProfileFields.equals(_existingRecordProfileFields)) {
                    throw new IllegalStateException("Migration didn't properly handle RecordProfileFields(com.ixdetro.apidemo.model.db.tables.RecordProfileFields).\n"
                            + " Expected:\n" + _infoRecordProfileFields + "\n"
                            + " Found:\n" + _existingRecordProfileFields);
                }
            }
        }, "008ca950232a556efc52261992bf0179", "9a4db67db47b19ffdf22d021b13d3bb4");
        // The database file name comes from the configuration; with a null name the helper opens
        // an in-memory database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory held in the configuration decides which SQLite implementation backs the
        // helper.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Observers are notified for writes to these five tables; a table added to the schema but
        // not listed here would not trigger them.
        return new InvalidationTracker(this, "RecordMain", "RecordStartSession", "RecordSimpleEvent", "RecordEndSession", "RecordProfileFields");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the configuration allows main-thread queries, since the
        // deletes and VACUUM below block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All five deletes run in one transaction, so either every table is emptied or, on
            // failure, none is.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `RecordMain`");
            _db.execSQL("DELETE FROM `RecordStartSession`");
            _db.execSQL("DELETE FROM `RecordSimpleEvent`");
            _db.execSQL("DELETE FROM `RecordEndSession`");
            _db.execSQL("DELETE FROM `RecordProfileFields`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise the
            // deletes roll back.
            super.endTransaction();
            // A full checkpoint moves write-ahead-log content into the main database file so the
            // later VACUUM can shrink it; the cursor is closed at once because only the side
            // effect is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot VACUUM inside a transaction, so this step is skipped while the caller
            // still holds an outer one.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public RecordMainDao recordMainDao() {
        // Fast path without locking once the DAO exists; the volatile field makes this read safe.
        if (_recordMainDao != null) {
            return _recordMainDao;
        } else {
            // A second null check under the lock means two threads racing past the fast path
            // create only one DAO instance.
            synchronized (this) {
                if (_recordMainDao == null) {
                    _recordMainDao = new RecordMainDao_Impl(this);
                }
                return _recordMainDao;
            }
        }
    }

    @Override
    public RecordStartSessionDao recordStartSessionDao() {
        // Same double-checked creation as recordMainDao, for the start-session DAO.
        if (_recordStartSessionDao != null) {
            return _recordStartSessionDao;
        } else {
            synchronized (this) {
                if (_recordStartSessionDao == null) {
                    _recordStartSessionDao = new RecordStartSessionDao_Impl(this);
                }
                return _recordStartSessionDao;
            }
        }
    }

    @Override
    public RecordSimpleEventDao recordSimpleEventDao() {
        // Same double-checked creation as recordMainDao, for the simple-event DAO.
        if (_recordSimpleEventDao != null) {
            return _recordSimpleEventDao;
        } else {
            synchronized (this) {
                if (_recordSimpleEventDao == null) {
                    _recordSimpleEventDao = new RecordSimpleEventDao_Impl(this);
                }
                return _recordSimpleEventDao;
            }
        }
    }

    @Override
    public RecordEndSessionDao recordEndSessionDao() {
        // Same double-checked creation as recordMainDao, for the end-session DAO.
        if (_recordEndSessionDao != null) {
            return _recordEndSessionDao;
        } else {
            synchronized (this) {
                if (_recordEndSessionDao == null) {
                    _recordEndSessionDao = new RecordEndSessionDao_Impl(this);
                }
                return _recordEndSessionDao;
            }
        }
    }

    @Override
    public RecordProfileFieldsDao recordProfileFieldsDao() {
        // Same double-checked creation as recordMainDao, for the profile-fields DAO that
        // updateProfile inserts through.
        if (_recordProfileFieldsDao != null) {
            return _recordProfileFieldsDao;
        } else {
            synchronized (this) {
                if (_recordProfileFieldsDao == null) {
                    _recordProfileFieldsDao = new RecordProfileFieldsDao_Impl(this);
                }
                return _recordProfileFieldsDao;
            }
        }
    }

}
