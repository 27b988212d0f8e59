/*
 * Implements HjDb on Room: it creates and checks a three-table schema at version 2, tells the
 * invalidation tracker about those tables, can empty them all, and hands out one DAO object of
 * each kind. Room calls createOpenHelper while building the database. The returned helper runs
 * createAllTables on a new file, runs dropAllTables and then createAllTables on a destructive
 * fallback, runs validateMigration after a migration, and runs onOpen each time the file is
 * opened. Every DAO gets this instance as its RoomDatabase, so all of them share the same open
 * helper and transactions.
 */
package com.melvivan.utman.db;

import android.arch.persistence.room.RoomDatabase;

import com.melvivan.utman.db.dao.AppInfoDao;
import com.melvivan.utman.db.dao.AppInfoDao_Impl;
import com.melvivan.utman.db.dao.FwDao;
import com.melvivan.utman.db.dao.FwDao_Impl;
import com.melvivan.utman.db.dao.FwInfoDao;
import com.melvivan.utman.db.dao.FwInfoDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class HjDb_Impl extends HjDb {
  /**
   * Cached DAO instances; volatile so that the double-checked locking in the getters publishes a
   * fully built object to other threads.
   */
  private volatile AppInfoDao _appInfoDao;

  private volatile FwDao _fwDao;

  private volatile FwInfoDao _fwInfoDao;

  @Override
  protected android.arch.persistence.db.SupportSQLiteOpenHelper createOpenHelper(android.arch.persistence.room.DatabaseConfiguration configuration) {
    // Delegate version 2 is the schema version. The first hash string must equal the one written
    // into room_master_table in createAllTables, so changing any table definition means changing
    // both places together.
    final android.arch.persistence.room.RoomOpenHelper _openCallback = new android.arch.persistence.room.RoomOpenHelper(configuration, new android.arch.persistence.room.RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // package_name is the only primary key, so the INSERT OR REPLACE in AppInfoDao_Impl
        // replaces any row with the same package name; the two boolean flags are stored as INTEGER
        // 0 or 1.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `app_info` (`label` TEXT, `icon_url` TEXT, `is_general` INTEGER NOT NULL, `is_delete` INTEGER NOT NULL, `package_name` TEXT NOT NULL, `game_id` INTEGER NOT NULL, PRIMARY KEY(`package_name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `firmware_weak` (`id` INTEGER NOT NULL, `date_added` TEXT, `date_modified` TEXT, `version` TEXT, `device` TEXT, PRIMARY KEY(`id`))");
        // Composite three-column key: a fwVersion may appear once per devIc and chipType pair, and
        // the column order matches key positions 1 to 3 checked in validateMigration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FwInfo` (`devIc` INTEGER NOT NULL, `chipType` INTEGER NOT NULL, `fwVersion` TEXT NOT NULL, `md5Checksum` TEXT, `addTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`devIc`, `chipType`, `fwVersion`))");
        // Room keeps the schema identity hash in this single-row table and compares it on open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"149efc92229c55cf41704b8b85742316\")");
      }

      @Override
      public void dropAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // Only the three entity tables are dropped; room_master_table stays, and createAllTables
        // rewrites its row.
        _db.execSQL("DROP TABLE IF EXISTS `app_info`");
        _db.execSQL("DROP TABLE IF EXISTS `firmware_weak`");
        _db.execSQL("DROP TABLE IF EXISTS `FwInfo`");
      }

      @Override
      protected void onCreate(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks given to the database builder and may be null, in which
        // case nothing is forwarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker is set up before callbacks run, so a
        // callback can already query through Room.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // Each Column records name, SQL type, NOT NULL flag and primary key position (0 outside
        // the key, 1 for package_name). The expected TableInfo is compared with the one read back
        // from the migrated database.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsApp = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(6);
        _columnsApp.put("label", new android.arch.persistence.room.util.TableInfo.Column("label", "TEXT", false, 0));
        _columnsApp.put("icon_url", new android.arch.persistence.room.util.TableInfo.Column("icon_url", "TEXT", false, 0));
        _columnsApp.put("is_general", new android.arch.persistence.room.util.TableInfo.Column("is_general", "INTEGER", true, 0));
        _columnsApp.put("is_delete", new android.arch.persistence.room.util.TableInfo.Column("is_delete", "INTEGER", true, 0));
        _columnsApp.put("package_name", new android.arch.persistence.room.util.TableInfo.Column("package_name", "TEXT", true, 1));
        _columnsApp.put("game_id", new android.arch.persistence.room.util.TableInfo.Column("game_id", "INTEGER", true, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysApp = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesApp = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoApp = new android.arch.persistence.room.util.TableInfo("app_info", _columnsApp, _foreignKeysApp, _indicesApp);
        final android.arch.persistence.room.util.TableInfo _existingApp = android.arch.persistence.room.util.TableInfo.read(_db, "app_info");
        // Any difference in columns, keys or indices aborts opening, and the message shows both
        // table descriptions, so DAOs never run against an unexpected layout.
        if (! _infoApp.equals(_existingApp)) {
          throw new IllegalStateException("Migration didn't properly handle app_info(com.melvivan.utman.db.entity.AppInfo).\n"
                  + " Expected:\n" + _infoApp + "\n"
                  + " Found:\n" + _existingApp);
        }
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsFirmwareWeak = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(5);
        _columnsFirmwareWeak.put("id", new android.arch.persistence.room.util.TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFirmwareWeak.put("date_added", new android.arch.persistence.room.util.TableInfo.Column("date_added", "TEXT", false, 0));
        _columnsFirmwareWeak.put("date_modified", new android.arch.persistence.room.util.TableInfo.Column("date_modified", "TEXT", false, 0));
        _columnsFirmwareWeak.put("version", new android.arch.persistence.room.util.TableInfo.Column("version", "TEXT", false, 0));
        _columnsFirmwareWeak.put("device", new android.arch.persistence.room.util.TableInfo.Column("device", "TEXT", false, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysFirmwareWeak = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesFirmwareWeak = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoFirmwareWeak = new android.arch.persistence.room.util.TableInfo("firmware_weak", _columnsFirmwareWeak, _foreignKeysFirmwareWeak, _indicesFirmwareWeak);
        final android.arch.persistence.room.util.TableInfo _existingFirmwareWeak = android.arch.persistence.room.util.TableInfo.read(_db, "firmware_weak");
        if (! _infoFirmwareWeak.equals(_existingFirmwareWeak)) {
          throw new IllegalStateException("Migration didn't properly handle firmware_weak(com.melvivan.utman.db.entity.FwVersionWeakRecord).\n"
                  + " Expected:\n" + _infoFirmwareWeak + "\n"
                  + " Found:\n" + _existingFirmwareWeak);
        }
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsFwInfo = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(6);
        // Positions 1, 2 and 3 must follow the order PRIMARY KEY(devIc, chipType, fwVersion);
        // swapping them fails the comparison even with identical columns.
        _columnsFwInfo.put("devIc", new android.arch.persistence.room.util.TableInfo.Column("devIc", "INTEGER", true, 1));
        _columnsFwInfo.put("chipType", new android.arch.persistence.room.util.TableInfo.Column("chipType", "INTEGER", true, 2));
        _columnsFwInfo.put("fwVersion", new android.arch.persistence.room.util.TableInfo.Column("fwVersion", "TEXT", true, 3));
        _columnsFwInfo.put("md5Checksum", new android.arch.persistence.room.util.TableInfo.Column("md5Checksum", "TEXT", false, 0));
        _columnsFwInfo.put("addTime", new android.arch.persistence.room.util.TableInfo.Column("addTime", "INTEGER", true, 0));
        _columnsFwInfo.put("updateTime", new android.arch.persistence.room.util.TableInfo.Column("updateTime", "INTEGER", true, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysFwInfo = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesFwInfo = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoFwInfo = new android.arch.persistence.room.util.TableInfo("FwInfo", _columnsFwInfo, _foreignKeysFwInfo, _indicesFwInfo);
        final android.arch.persistence.room.util.TableInfo _existingFwInfo = android.arch.persistence.room.util.TableInfo.read(_db, "FwInfo");
        if (! _infoFwInfo.equals(_existingFwInfo)) {
          throw new IllegalStateException("Migration didn't properly handle FwInfo(com.melvivan.utman.db.entity.FwInfo).\n"
                  + " Expected:\n" + _infoFwInfo + "\n"
                  + " Found:\n" + _existingFwInfo);
        }
      }
    }, "149efc92229c55cf41704b8b85742316", "be47b6a8a02c6b35531fbcaef2c4fcf8");
    // The name comes from the builder, which HjDbManager sets to "hj", and the RoomOpenHelper
    // above becomes the SQLite open callback.
    final android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final android.arch.persistence.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected android.arch.persistence.room.InvalidationTracker createInvalidationTracker() {
    // Lists every table this database owns, so writes through the DAOs can mark them changed for
    // observers.
    return new android.arch.persistence.room.InvalidationTracker(this, "app_info","firmware_weak","FwInfo");
  }

  @Override
  public void clearAllTables() {
    // Room throws here on the main thread unless main-thread queries were allowed, as
    // HjDbManager.init does.
    super.assertNotMainThread();
    final android.arch.persistence.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes share one transaction, so a failure partway leaves all tables as they
      // were.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `app_info`");
      _db.execSQL("DELETE FROM `firmware_weak`");
      _db.execSQL("DELETE FROM `FwInfo`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes changes back to the main file.
      // VACUUM then shrinks the file, but SQLite refuses VACUUM inside a transaction, so it is
      // skipped while a caller still holds an outer one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AppInfoDao appInfoDao() {
    // Fast path without locking. On a miss, the lock on this instance and the second null check
    // ensure only one AppInfoDao_Impl is created, even when two threads arrive together.
    if (_appInfoDao != null) {
      return _appInfoDao;
    } else {
      synchronized(this) {
        if(_appInfoDao == null) {
          _appInfoDao = new AppInfoDao_Impl(this);
        }
        return _appInfoDao;
      }
    }
  }

  @Override
  public FwDao fwDao() {
    // Same double-checked creation as appInfoDao, giving a single FwDao_Impl per database.
    if (_fwDao != null) {
      return _fwDao;
    } else {
      synchronized(this) {
        if(_fwDao == null) {
          _fwDao = new FwDao_Impl(this);
        }
        return _fwDao;
      }
    }
  }

  @Override
  public FwInfoDao accessFwInfo() {
    // Same double-checked creation, giving a single FwInfoDao_Impl per database.
    if (_fwInfoDao != null) {
      return _fwInfoDao;
    } else {
      synchronized(this) {
        if(_fwInfoDao == null) {
          _fwInfoDao = new FwInfoDao_Impl(this);
        }
        return _fwInfoDao;
      }
    }
  }
}
