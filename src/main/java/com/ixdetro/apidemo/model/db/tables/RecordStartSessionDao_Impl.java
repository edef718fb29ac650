/*
 * Implements the start-session DAO over a RoomDatabase. The constructor builds an insert, a delete
 * and an update adapter. Each pairs a fixed SQL statement with a bind method that copies the
 * entity's fields into its placeholders. The write methods run one adapter inside a transaction.
 * The read methods acquire a pooled query, bind any argument, turn cursor rows into
 * RecordStartSession objects, and close the cursor and release the statement in a finally block.
 */
package com.ixdetro.apidemo.model.db.tables;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public class RecordStartSessionDao_Impl implements RecordStartSessionDao {
  // Every adapter and query goes through this database, which also supplies the transactions.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfRecordStartSession;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRecordStartSession;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfRecordStartSession;

  public RecordStartSessionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholders are 1-based and follow the column list: 1 is id, 2 is sessionId, 3 is
    // connection_type_id.
    this.__insertionAdapterOfRecordStartSession = new EntityInsertionAdapter<RecordStartSession>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `RecordStartSession`(`id`,`sessionId`,`connection_type_id`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordStartSession value) {
        // The entity's id is bound as it is, so the row keeps the id already set on it, such as
        // the shared main-record id DBUtil assigns.
        stmt.bindLong(1, value.id);
        // A null sessionId has to go through bindNull, because bindString takes a non-null value.
        if (value.sessionId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.sessionId);
        }
        stmt.bindLong(3, value.connection_type_id);
      }
    };
    this.__deletionAdapterOfRecordStartSession = new EntityDeletionOrUpdateAdapter<RecordStartSession>(__db) {
      @Override
      public String createQuery() {
        // Deletes match on id alone, so the other fields of the passed entity play no part.
        return "DELETE FROM `RecordStartSession` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordStartSession value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfRecordStartSession = new EntityDeletionOrUpdateAdapter<RecordStartSession>(__db) {
      @Override
      public String createQuery() {
        // id is both set and used as the WHERE key, with the same value in each place, so an
        // update cannot move a row to a new id.
        return "UPDATE OR ABORT `RecordStartSession` SET `id` = ?,`sessionId` = ?,`connection_type_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordStartSession value) {
        stmt.bindLong(1, value.id);
        if (value.sessionId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.sessionId);
        }
        stmt.bindLong(3, value.connection_type_id);
        // The same id again, as the WHERE key; when no row has it, nothing changes and nothing is
        // inserted.
        stmt.bindLong(4, value.id);
      }
    };
  }

  @Override
  public void insert(final RecordStartSession recordStartSession) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls the insert back; a duplicate id under ABORT ends this way.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecordStartSession.insert(recordStartSession);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final RecordStartSession recordStartSession) {
    __db.beginTransaction();
    try {
      // handle runs the DELETE for this one entity; when no row has a matching id, nothing is
      // deleted and no error is raised.
      __deletionAdapterOfRecordStartSession.handle(recordStartSession);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final RecordStartSession recordStartSession) {
    __db.beginTransaction();
    try {
      // Same transaction pattern as insert, so a failed update leaves the row as it was.
      __updateAdapterOfRecordStartSession.handle(recordStartSession);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<RecordStartSession> getAllStartSessions() {
    final String _sql = "SELECT * FROM RecordStartSession";
    // acquire takes a pooled statement sized for zero arguments; every acquire needs the release
    // in finally so the statement goes back to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once, before the loop; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final int _cursorIndexOfConnectionTypeId = _cursor.getColumnIndexOrThrow("connection_type_id");
      // The list is sized by the row count, so it does not regrow; an empty table gives an empty
      // list, not null.
      final List<RecordStartSession> _result = new ArrayList<RecordStartSession>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecordStartSession _item;
        _item = new RecordStartSession();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpSessionId;
        _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        _item.sessionId = _tmpSessionId;
        final int _tmpConnection_type_id;
        _tmpConnection_type_id = _cursor.getInt(_cursorIndexOfConnectionTypeId);
        _item.connection_type_id = _tmpConnection_type_id;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, on both the normal path and the
      // exception path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RecordStartSession> getAllStartSessionsExceptCurrent(final String currSession) {
    // Rows whose sessionId is NULL never satisfy !=, so they are never returned, and a null
    // currSession gives an empty list.
    final String _sql = "SELECT * FROM RecordStartSession WHERE sessionId != ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument needs bindNull, which makes the condition read sessionId != NULL.
    if (currSession == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currSession);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final int _cursorIndexOfConnectionTypeId = _cursor.getColumnIndexOrThrow("connection_type_id");
      final List<RecordStartSession> _result = new ArrayList<RecordStartSession>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecordStartSession _item;
        _item = new RecordStartSession();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpSessionId;
        _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        _item.sessionId = _tmpSessionId;
        final int _tmpConnection_type_id;
        _tmpConnection_type_id = _cursor.getInt(_cursorIndexOfConnectionTypeId);
        _item.connection_type_id = _tmpConnection_type_id;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RecordStartSession getById(final long id) {
    final String _sql = "SELECT * FROM RecordStartSession WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final int _cursorIndexOfConnectionTypeId = _cursor.getColumnIndexOrThrow("connection_type_id");
      final RecordStartSession _result;
      // Only the first row is read; when no row has this id the method returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        _result = new RecordStartSession();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.id = _tmpId;
        final String _tmpSessionId;
        _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        _result.sessionId = _tmpSessionId;
        final int _tmpConnection_type_id;
        _tmpConnection_type_id = _cursor.getInt(_cursorIndexOfConnectionTypeId);
        _result.connection_type_id = _tmpConnection_type_id;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RecordStartSession getBySessionId(final String sessionId) {
    // If several rows share a sessionId, only the first one the cursor returns is used; with none,
    // the result is null.
    final String _sql = "SELECT * FROM RecordStartSession WHERE sessionId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null sessionId binds NULL, and = NULL matches no row, so the result is then null.
    if (sessionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final int _cursorIndexOfConnectionTypeId = _cursor.getColumnIndexOrThrow("connection_type_id");
      final RecordStartSession _result;
      if(_cursor.moveToFirst()) {
        _result = new RecordStartSession();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.id = _tmpId;
        final String _tmpSessionId;
        _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        _result.sessionId = _tmpSessionId;
        final int _tmpConnection_type_id;
        _tmpConnection_type_id = _cursor.getInt(_cursorIndexOfConnectionTypeId);
        _result.connection_type_id = _tmpConnection_type_id;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
