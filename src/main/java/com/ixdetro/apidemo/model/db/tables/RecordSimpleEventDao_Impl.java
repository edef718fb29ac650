/*
 * Implements RecordSimpleEventDao on a RoomDatabase with an insert adapter and an id-only delete
 * adapter, both built once in the constructor. A write runs in a transaction that commits only
 * once setTransactionSuccessful is reached, so any exception lets endTransaction roll it back. The
 * three reads share one pattern: acquire a pooled RoomSQLiteQuery, bind its argument, copy the
 * four columns of each cursor row into a new RecordSimpleEvent, then close the cursor and release
 * the query in finally.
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
public class RecordSimpleEventDao_Impl implements RecordSimpleEventDao {
  /**
   * Database shared by every statement and query here; the caller supplies it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfRecordSimpleEvent;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRecordSimpleEvent;

  public RecordSimpleEventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecordSimpleEvent = new EntityInsertionAdapter<RecordSimpleEvent>(__db) {
      @Override
      public String createQuery() {
        // id is bound as given with ABORT on conflict, so callers must supply a distinct id;
        // reusing one fails the insert and rolls back its transaction.
        return "INSERT OR ABORT INTO `RecordSimpleEvent`(`id`,`eventName`,`eventValue`,`sessionId`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordSimpleEvent value) {
        stmt.bindLong(1, value.id);
        // Each of the three string fields is stored as SQL NULL when it is null, since the null
        // branch uses bindNull instead of bindString.
        if (value.eventName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.eventName);
        }
        if (value.eventValue == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.eventValue);
        }
        if (value.sessionId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.sessionId);
        }
      }
    };
    this.__deletionAdapterOfRecordSimpleEvent = new EntityDeletionOrUpdateAdapter<RecordSimpleEvent>(__db) {
      @Override
      public String createQuery() {
        // Matches on id only: the name, value and session id of the passed objects play no part,
        // and ids with no row are skipped without error.
        return "DELETE FROM `RecordSimpleEvent` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordSimpleEvent value) {
        stmt.bindLong(1, value.id);
      }
    };
  }

  @Override
  public void insert(RecordSimpleEvent simpleEvent) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecordSimpleEvent.insert(simpleEvent);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteEvents(List<RecordSimpleEvent> simpleEvents) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per list element within this single transaction, so a
      // failure partway rolls back the rows already deleted; an empty list commits with no change.
      __deletionAdapterOfRecordSimpleEvent.handleMultiple(simpleEvents);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<RecordSimpleEvent> getAllSimpleEvents() {
    final String _sql = "SELECT * FROM RecordSimpleEvent";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfEventName = _cursor.getColumnIndexOrThrow("eventName");
      final int _cursorIndexOfEventValue = _cursor.getColumnIndexOrThrow("eventValue");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      // Presized from getCount; an empty table returns an empty list, not null.
      final List<RecordSimpleEvent> _result = new ArrayList<RecordSimpleEvent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecordSimpleEvent _item;
        _item = new RecordSimpleEvent();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.eventName = _cursor.getString(_cursorIndexOfEventName);
        _item.eventValue = _cursor.getString(_cursorIndexOfEventValue);
        _item.sessionId = _cursor.getString(_cursorIndexOfSessionId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RecordSimpleEvent> getBySessionId(String sessionId) {
    final String _sql = "SELECT * FROM RecordSimpleEvent WHERE sessionId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null sessionId binds NULL, and sessionId = NULL is never true in SQL, so the result is
    // then an empty list even if some rows have a NULL session id.
    if (sessionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfEventName = _cursor.getColumnIndexOrThrow("eventName");
      final int _cursorIndexOfEventValue = _cursor.getColumnIndexOrThrow("eventValue");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      // Unlike getById, this collects every matching row, in whatever order SQLite returns them.
      final List<RecordSimpleEvent> _result = new ArrayList<RecordSimpleEvent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecordSimpleEvent _item;
        _item = new RecordSimpleEvent();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.eventName = _cursor.getString(_cursorIndexOfEventName);
        _item.eventValue = _cursor.getString(_cursorIndexOfEventValue);
        _item.sessionId = _cursor.getString(_cursorIndexOfSessionId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RecordSimpleEvent getById(long id) {
    final String _sql = "SELECT * FROM RecordSimpleEvent WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfEventName = _cursor.getColumnIndexOrThrow("eventName");
      final int _cursorIndexOfEventValue = _cursor.getColumnIndexOrThrow("eventValue");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final RecordSimpleEvent _result;
      // Only the first row is read; no match yields null rather than an exception.
      if(_cursor.moveToFirst()) {
        _result = new RecordSimpleEvent();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.eventName = _cursor.getString(_cursorIndexOfEventName);
        _result.eventValue = _cursor.getString(_cursorIndexOfEventValue);
        _result.sessionId = _cursor.getString(_cursorIndexOfSessionId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup runs even when getColumnIndexOrThrow throws for a missing column.
      _cursor.close();
      _statement.release();
    }
  }
}
