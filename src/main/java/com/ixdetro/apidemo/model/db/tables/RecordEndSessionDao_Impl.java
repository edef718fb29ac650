/*
 * Implements RecordEndSessionDao on a RoomDatabase through three statement adapters, built once in
 * the constructor and reused by each write. A write runs inside a transaction that commits only if
 * setTransactionSuccessful is reached, so an exception makes endTransaction roll it back. A read
 * acquires a pooled RoomSQLiteQuery and copies cursor columns into new RecordEndSession objects.
 * It then closes the cursor and releases the query in a finally block, even when a column lookup
 * throws.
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

@SuppressWarnings("unchecked")
public class RecordEndSessionDao_Impl implements RecordEndSessionDao {
  /**
   * Database that every statement and query in this class runs against; the caller supplies it and
   * it is kept for the life of the object.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfRecordEndSession;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRecordEndSession;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfRecordEndSession;

  public RecordEndSessionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insert statement with ABORT on conflict: a row whose id already exists makes the insert fail
    // and the surrounding transaction roll back.
    this.__insertionAdapterOfRecordEndSession = new EntityInsertionAdapter<RecordEndSession>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `RecordEndSession`(`id`,`sessionId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordEndSession value) {
        stmt.bindLong(1, value.id);
        // A missing session id is stored as SQL NULL through bindNull rather than bindString.
        if (value.sessionId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.sessionId);
        }
      }
    };
    // Deletes by id alone, so the sessionId of the passed object is ignored; an id with no row
    // deletes nothing.
    this.__deletionAdapterOfRecordEndSession = new EntityDeletionOrUpdateAdapter<RecordEndSession>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `RecordEndSession` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordEndSession value) {
        stmt.bindLong(1, value.id);
      }
    };
    // The id is bound both as the new value and in the WHERE clause, so the key never changes.
    // Only sessionId of the row with that id is rewritten, and no row is touched if that id is
    // absent.
    this.__updateAdapterOfRecordEndSession = new EntityDeletionOrUpdateAdapter<RecordEndSession>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `RecordEndSession` SET `id` = ?,`sessionId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordEndSession value) {
        stmt.bindLong(1, value.id);
        if (value.sessionId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.sessionId);
        }
        stmt.bindLong(3, value.id);
      }
    };
  }

  @Override
  public void insert(RecordEndSession endSession) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecordEndSession.insert(endSession);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(RecordEndSession endSession) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfRecordEndSession.handle(endSession);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(RecordEndSession endSession) {
    __db.beginTransaction();
    try {
      __updateAdapterOfRecordEndSession.handle(endSession);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<RecordEndSession> getAllEndSessions() {
    final String _sql = "SELECT * FROM RecordEndSession";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException if the column is missing from the
      // result; the finally block still closes the cursor and releases the query.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      // getCount sizes the list up front; an empty table yields an empty list, never null.
      final List<RecordEndSession> _result = new ArrayList<RecordEndSession>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecordEndSession _item;
        _item = new RecordEndSession();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.sessionId = _cursor.getString(_cursorIndexOfSessionId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled statement is released for reuse.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RecordEndSession getById(long id) {
    final String _sql = "SELECT * FROM RecordEndSession WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final RecordEndSession _result;
      // Only the first row is read; with no match the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new RecordEndSession();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.sessionId = _cursor.getString(_cursorIndexOfSessionId);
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
  public RecordEndSession getBySessionId(String sessionId) {
    final String _sql = "SELECT * FROM RecordEndSession WHERE sessionId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, and sessionId = NULL is never true in SQL, so the lookup then
    // returns null even for rows whose sessionId is NULL.
    if (sessionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final RecordEndSession _result;
      if(_cursor.moveToFirst()) {
        _result = new RecordEndSession();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.sessionId = _cursor.getString(_cursorIndexOfSessionId);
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
