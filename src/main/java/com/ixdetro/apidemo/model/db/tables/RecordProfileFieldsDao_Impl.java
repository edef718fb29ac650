/*
 * Implements RecordProfileFieldsDao on a RoomDatabase with one insert adapter, built in the
 * constructor, and one read query. insert writes the whole list in a single transaction, so an
 * exception on any element rolls all of them back. getAllProfileFields copies every row into new
 * objects through the two-argument constructor.
 */
package com.ixdetro.apidemo.model.db.tables;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class RecordProfileFieldsDao_Impl implements RecordProfileFieldsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfRecordProfileFields;

  public RecordProfileFieldsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecordProfileFields = new EntityInsertionAdapter<RecordProfileFields>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE overwrites the value of a name that is already stored instead of
        // failing.
        return "INSERT OR REPLACE INTO `RecordProfileFields`(`name`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordProfileFields value) {
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        // A null value is stored as SQL NULL through bindNull.
        if (value.value == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.value);
        }
      }
    };
  }

  @Override
  public void insert(List<RecordProfileFields> profileFields) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecordProfileFields.insert(profileFields);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<RecordProfileFields> getAllProfileFields() {
    final String _sql = "SELECT * FROM RecordProfileFields";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final List<RecordProfileFields> _result = new ArrayList<RecordProfileFields>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecordProfileFields _item;
        // Name and value are read into locals first because the entity has no no-argument
        // constructor whose fields could be filled afterwards.
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _item = new RecordProfileFields(_tmpName,_tmpValue);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }
}
