/*
 * Stores and reads firmware_weak rows, each with an integer id, added and modified date strings, a
 * version and a device. The constructor builds two statement adapters on the shared database: one
 * inserts with replace-on-conflict, the other updates the row found by its id. Each insert or
 * update call runs its whole batch in a single transaction, so the batch either commits entirely
 * or rolls back on the first exception. The two getRecord overloads filter by version and device,
 * or by device alone, and turn every cursor row into a new record object.
 */
package com.melvivan.utman.db.dao;

import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.melvivan.utman.db.entity.FwVersionWeakRecord;

import java.util.ArrayList;
import java.util.List;

public class FwDao_Impl implements FwDao {
    private final RoomDatabase __db;
    /**
     * Binds all five columns in table order; a row that breaks a uniqueness constraint is replaced
     * instead of making the insert fail.
     */
    private final EntityInsertionAdapter<FwVersionWeakRecord> __insertionAdapterOfFwVersionWeakRecord;
    /**
     * The same id is bound into both SET and WHERE, so this adapter updates the row already
     * holding that id and can never change a row's id.
     */
    private final EntityDeletionOrUpdateAdapter<FwVersionWeakRecord> __updateAdapterOfFwVersionWeakRecord;

    public FwDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFwVersionWeakRecord = new EntityInsertionAdapter<FwVersionWeakRecord>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `firmware_weak`(`id`,`date_added`,`date_modified`,`version`,`device`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, FwVersionWeakRecord value) {
                stmt.bindLong(1, value.getId());
                // Each string is checked so that a missing value is stored as SQL NULL instead of
                // being passed to bindString.
                if (value.getDateAdd() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getDateAdd());
                }

                if (value.getDateModified() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDateModified());
                }

                if (value.getVersion() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getVersion());
                }

                if (value.getDevice() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDevice());
                }

            }
        };
        this.__updateAdapterOfFwVersionWeakRecord = new EntityDeletionOrUpdateAdapter<FwVersionWeakRecord>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `firmware_weak` SET `id` = ?,`date_added` = ?,`date_modified` = ?,`version` = ?,`device` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, FwVersionWeakRecord value) {
                stmt.bindLong(1, value.getId());
                if (value.getDateAdd() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getDateAdd());
                }

                if (value.getDateModified() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDateModified());
                }

                if (value.getVersion() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getVersion());
                }

                if (value.getDevice() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDevice());
                }

                // Parameter 6 is the WHERE key. For a record with id 7, parameters 1 and 6 are
                // both 7.
                stmt.bindLong(6, value.getId());
            }
        };
    }

    @Override
    public List<Long> insert(FwVersionWeakRecord... records) {
        // If an exception is thrown before setTransactionSuccessful, endTransaction in finally
        // rolls back every row inserted so far in this call.
        this.__db.beginTransaction();

        try {
            // Returns one row ID per record, in argument order. An empty array writes nothing and
            // yields an empty list.
            List _result = this.__insertionAdapterOfFwVersionWeakRecord.insertAndReturnIdsList(records);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<Long> insert(List<FwVersionWeakRecord> records) {
        this.__db.beginTransaction();

        try {
            List _result = this.__insertionAdapterOfFwVersionWeakRecord.insertAndReturnIdsList(records);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void update(FwVersionWeakRecord... records) {
        this.__db.beginTransaction();

        try {
            // Runs the update once per record. A record whose id matches no row changes nothing
            // and raises no error, while a constraint violation aborts and rolls back the whole
            // batch.
            this.__updateAdapterOfFwVersionWeakRecord.handleMultiple(records);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    @Override
    public List<FwVersionWeakRecord> getRecord(final String version, final String device) {
        // The query comes from a pool sized for two arguments and must be released in finally so
        // it can be reused.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM firmware_weak where version = ? and device = ?", 2);
        // A null argument is bound as SQL NULL, but version = NULL is never true in SQLite, so a
        // null version or device always gives an empty list.
        if (version == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, version);
        }

        if (device == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, device);
        }

        Cursor _cursor = this.__db.query(_statement);

        List _result;
        try {
            // Column positions are resolved by name once, so the mapping does not depend on the
            // column order of SELECT *. A missing column throws before any row is read.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfDateAdd = _cursor.getColumnIndexOrThrow("date_added");
            int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("date_modified");
            int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            int _cursorIndexOfDevice = _cursor.getColumnIndexOrThrow("device");
            // The list is presized to the row count; no matches gives an empty list, never null.
            _result = new ArrayList(_cursor.getCount());

            while (_cursor.moveToNext()) {
                // Each row becomes a fresh object filled through setters; a NULL string column
                // comes back as null.
                FwVersionWeakRecord _item = new FwVersionWeakRecord();
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setDateAdd(_cursor.getString(_cursorIndexOfDateAdd));
                _item.setDateModified(_cursor.getString(_cursorIndexOfDateModified));
                _item.setVersion(_cursor.getString(_cursorIndexOfVersion));
                _item.setDevice(_cursor.getString(_cursorIndexOfDevice));
                _result.add(_item);
            }

            return _result;
        } finally {
            // The cursor is closed and the pooled query released even when mapping throws.
            _cursor.close();
            _statement.release();
        }

    }

    @Override
    public List<FwVersionWeakRecord> getRecord(final String device) {
        // Matches on device alone, so every stored version for that device is returned, in no
        // defined order since there is no ORDER BY.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM firmware_weak where device = ?", 1);
        if (device == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, device);
        }

        Cursor _cursor = this.__db.query(_statement);

        List _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfDateAdd = _cursor.getColumnIndexOrThrow("date_added");
            int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("date_modified");
            int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            int _cursorIndexOfDevice = _cursor.getColumnIndexOrThrow("device");
            _result = new ArrayList(_cursor.getCount());

            while (_cursor.moveToNext()) {
                FwVersionWeakRecord _item = new FwVersionWeakRecord();
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setDateAdd(_cursor.getString(_cursorIndexOfDateAdd));
                _item.setDateModified(_cursor.getString(_cursorIndexOfDateModified));
                _item.setVersion(_cursor.getString(_cursorIndexOfVersion));
                _item.setDevice(_cursor.getString(_cursorIndexOfDevice));
                _result.add(_item);
            }

            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

    }

}
