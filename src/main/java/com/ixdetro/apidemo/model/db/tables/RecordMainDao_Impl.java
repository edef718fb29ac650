/*
 * Implements RecordMainDao against a RoomDatabase, using insert, delete and update adapters built
 * once in the constructor. Each write runs in its own transaction that commits only when
 * setTransactionSuccessful is reached, so an exception rolls the write back in endTransaction. A
 * read fills new RecordMain objects from a cursor, then closes the cursor and releases the pooled
 * query in finally. deleteSession works differently: it builds its SQL at call time with one
 * placeholder per id and compiles that SQL directly.
 */
package com.ixdetro.apidemo.model.db.tables;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class RecordMainDao_Impl implements RecordMainDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfRecordMain;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRecordMain;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfRecordMain;

  public RecordMainDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecordMain = new EntityInsertionAdapter<RecordMain>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next rowid: for example 8
        // when 7 is the largest id in use and no larger id was ever handed out. Any nonzero id is
        // kept as given, and the insert aborts if that id is already taken.
        return "INSERT OR ABORT INTO `RecordMain`(`id`,`timeStamp`,`eventType`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordMain value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.timeStamp);
        stmt.bindLong(3, value.eventType);
      }
    };
    this.__deletionAdapterOfRecordMain = new EntityDeletionOrUpdateAdapter<RecordMain>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `RecordMain` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordMain value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfRecordMain = new EntityDeletionOrUpdateAdapter<RecordMain>(__db) {
      @Override
      public String createQuery() {
        // id fills both SET and WHERE, so the key stays fixed and the row with that id gets the
        // new timeStamp and eventType; an absent id updates nothing.
        return "UPDATE OR ABORT `RecordMain` SET `id` = ?,`timeStamp` = ?,`eventType` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordMain value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.timeStamp);
        stmt.bindLong(3, value.eventType);
        stmt.bindLong(4, value.id);
      }
    };
  }

  @Override
  public long insert(RecordMain recordMain) {
    __db.beginTransaction();
    try {
      // insertAndReturnId returns the rowid of the inserted row, which is the generated id when id
      // was 0; this method only returns that value and does not write it back into recordMain.
      long _result = __insertionAdapterOfRecordMain.insertAndReturnId(recordMain);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(ArrayList<RecordMain> recordMain) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the id-only delete once per element inside this one transaction, so
      // either every listed row is removed or, on an exception, none are.
      __deletionAdapterOfRecordMain.handleMultiple(recordMain);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(RecordMain recordMain) {
    __db.beginTransaction();
    try {
      __updateAdapterOfRecordMain.handle(recordMain);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<RecordMain> getAllMainRecords() {
    final String _sql = "SELECT * FROM RecordMain";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("timeStamp");
      final int _cursorIndexOfEventType = _cursor.getColumnIndexOrThrow("eventType");
      // The list is presized from getCount; an empty table gives an empty list.
      final List<RecordMain> _result = new ArrayList<RecordMain>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecordMain _item;
        _item = new RecordMain();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _item.eventType = _cursor.getInt(_cursorIndexOfEventType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RecordMain> getAllByType(long eventType) {
    // Returns every row whose eventType equals the bound value, or an empty list if none match.
    final String _sql = "SELECT * FROM RecordMain WHERE eventType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, eventType);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("timeStamp");
      final int _cursorIndexOfEventType = _cursor.getColumnIndexOrThrow("eventType");
      final List<RecordMain> _result = new ArrayList<RecordMain>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecordMain _item;
        _item = new RecordMain();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _item.eventType = _cursor.getInt(_cursorIndexOfEventType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RecordMain getById(long id) {
    final String _sql = "SELECT * FROM RecordMain WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("timeStamp");
      final int _cursorIndexOfEventType = _cursor.getColumnIndexOrThrow("eventType");
      final RecordMain _result;
      // Only the first matching row is read; no match returns null.
      if(_cursor.moveToFirst()) {
        _result = new RecordMain();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _result.eventType = _cursor.getInt(_cursorIndexOfEventType);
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
  public void deleteSession(Long... ids) {
    // The SQL text depends on ids.length, so it is rebuilt and compiled on every call instead of
    // coming from a pooled query; three ids give DELETE FROM RecordMain WHERE id IN (?,?,?).
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM RecordMain WHERE id IN (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Placeholders are numbered from 1 in array order; a null element binds NULL, which matches no
    // id.
    for (Long _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Binding happens before the transaction begins; only the execution of the delete runs inside
    // it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
