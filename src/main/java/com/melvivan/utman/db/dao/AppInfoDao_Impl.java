/*
 * Implements AppInfoDao with SQL on app_info through the RoomDatabase that HjDb_Impl passes in.
 * Writes go through two statement adapters built once in the constructor, and each write runs
 * inside a transaction. Reads acquire a pooled RoomSQLiteQuery and map cursor rows to AppInfo
 * objects or single values; finally blocks close the cursor and release the query. Rows are keyed
 * by package name, and both the replacing insert and the update depend on that key.
 */
package com.melvivan.utman.db.dao;

import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.melvivan.utman.db.entity.AppInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class AppInfoDao_Impl implements AppInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAppInfo;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAppInfo;

  public AppInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppInfo = new EntityInsertionAdapter<AppInfo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means inserting an app whose package_name already exists deletes the old row
        // and writes the new one instead of failing.
        return "INSERT OR REPLACE INTO `app_info`(`label`,`icon_url`,`is_general`,`is_delete`,`package_name`,`game_id`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, AppInfo value) {
        // Bind positions 1 to 6 follow the column list above; nullable strings are bound as SQL
        // NULL because bindString does not take null.
        if (value.getAppLabel() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAppLabel());
        }
        if (value.getIconUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIconUrl());
        }
        // Booleans become 1 or 0, and the read methods turn any nonzero value back into true.
        stmt.bindLong(3, value.isGeneral() ? 1L : 0L);
        stmt.bindLong(4, value.isDelete() ? 1L : 0L);
        // package_name is NOT NULL with no default, so a null package name makes the statement
        // fail instead of storing the row.
        if (value.getPkgName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPkgName());
        }
        stmt.bindLong(6, value.getGameId());
      }
    };
    this.__updateAdapterOfAppInfo = new EntityDeletionOrUpdateAdapter<AppInfo>(__db) {
      @Override
      public String createQuery() {
        // The row is matched by the package name in parameter 7. An AppInfo whose package name
        // matches no row changes nothing and raises no error.
        return "UPDATE OR ABORT `app_info` SET `label` = ?,`icon_url` = ?,`is_general` = ?,`is_delete` = ?,`package_name` = ?,`game_id` = ? WHERE `package_name` = ?";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, AppInfo value) {
        if (value.getAppLabel() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAppLabel());
        }
        if (value.getIconUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIconUrl());
        }
        stmt.bindLong(3, value.isGeneral() ? 1L : 0L);
        stmt.bindLong(4, value.isDelete() ? 1L : 0L);
        if (value.getPkgName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPkgName());
        }
        stmt.bindLong(6, value.getGameId());
        // Parameter 7 repeats the package name for the WHERE clause, so the value set and the
        // value matched are the same and an app's package name cannot change here.
        if (value.getPkgName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPkgName());
        }
      }
    };
  }

  @Override
  public List<Long> addApp(AppInfo... apps) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls back, so
    // either all apps are stored or none.
    __db.beginTransaction();
    try {
      // Returns one row id per app in argument order; an empty argument gives an empty list.
      List<Long> _result = __insertionAdapterOfAppInfo.insertAndReturnIdsList(apps);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> addApp(List<AppInfo> apps) {
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfAppInfo.insertAndReturnIdsList(apps);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAppInfo(AppInfo... apps) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per app; its count of changed rows is dropped.
      __updateAdapterOfAppInfo.handleMultiple(apps);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AppInfo> getAllAppInfo() {
    final String _sql = "SELECT * FROM app_info";
    // Queries come from a shared pool; releasing in finally returns this one even if reading the
    // cursor throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indices are looked up by name once, before the loop; a missing column throws.
      final int _cursorIndexOfAppLabel = _cursor.getColumnIndexOrThrow("label");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("icon_url");
      final int _cursorIndexOfIsGeneral = _cursor.getColumnIndexOrThrow("is_general");
      final int _cursorIndexOfIsDelete = _cursor.getColumnIndexOrThrow("is_delete");
      final int _cursorIndexOfPkgName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfGameId = _cursor.getColumnIndexOrThrow("game_id");
      // No rows yields an empty list, never null.
      final List<AppInfo> _result = new ArrayList<AppInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppInfo _item;
        _item = new AppInfo();
        final String _tmpAppLabel;
        _tmpAppLabel = _cursor.getString(_cursorIndexOfAppLabel);
        _item.setAppLabel(_tmpAppLabel);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _item.setIconUrl(_tmpIconUrl);
        final boolean _tmpIsGeneral;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsGeneral);
        // Any nonzero stored value reads as true: 1 becomes true, 0 false.
        _tmpIsGeneral = _tmp != 0;
        _item.setGeneral(_tmpIsGeneral);
        final boolean _tmpIsDelete;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDelete);
        _tmpIsDelete = _tmp_1 != 0;
        _item.setDelete(_tmpIsDelete);
        final String _tmpPkgName;
        _tmpPkgName = _cursor.getString(_cursorIndexOfPkgName);
        _item.setPkgName(_tmpPkgName);
        final int _tmpGameId;
        _tmpGameId = _cursor.getInt(_cursorIndexOfGameId);
        _item.setGameId(_tmpGameId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AppInfo> getNotDeleteAppInfo() {
    // Same mapping as getAllAppInfo, limited to rows whose delete flag is stored as 0.
    final String _sql = "SELECT * FROM app_info WHERE is_delete = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAppLabel = _cursor.getColumnIndexOrThrow("label");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("icon_url");
      final int _cursorIndexOfIsGeneral = _cursor.getColumnIndexOrThrow("is_general");
      final int _cursorIndexOfIsDelete = _cursor.getColumnIndexOrThrow("is_delete");
      final int _cursorIndexOfPkgName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfGameId = _cursor.getColumnIndexOrThrow("game_id");
      final List<AppInfo> _result = new ArrayList<AppInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppInfo _item;
        _item = new AppInfo();
        final String _tmpAppLabel;
        _tmpAppLabel = _cursor.getString(_cursorIndexOfAppLabel);
        _item.setAppLabel(_tmpAppLabel);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _item.setIconUrl(_tmpIconUrl);
        final boolean _tmpIsGeneral;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsGeneral);
        _tmpIsGeneral = _tmp != 0;
        _item.setGeneral(_tmpIsGeneral);
        final boolean _tmpIsDelete;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDelete);
        _tmpIsDelete = _tmp_1 != 0;
        _item.setDelete(_tmpIsDelete);
        final String _tmpPkgName;
        _tmpPkgName = _cursor.getString(_cursorIndexOfPkgName);
        _item.setPkgName(_tmpPkgName);
        final int _tmpGameId;
        _tmpGameId = _cursor.getInt(_cursorIndexOfGameId);
        _item.setGameId(_tmpGameId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getGameNameById(int gameId) {
    // Several apps may share a game_id, so this returns every matching label, possibly including
    // nulls because label is nullable; no match gives an empty list.
    final String _sql = "SELECT label FROM app_info where game_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, gameId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Only label is selected, so it is always column 0.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getGameIdByPkgName(String pkgName) {
    final String _sql = "SELECT game_id FROM app_info WHERE package_name=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and package_name = NULL is never true in SQL, so the method then
    // returns 0.
    if (pkgName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkgName);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // At most one row can match because package_name is the key; with none the result is 0,
      // which callers cannot tell apart from a stored game_id of 0.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
