/*
 * Persists and queries firmware info rows keyed by device IC, chip type and firmware version, each
 * also holding an MD5 checksum string and added and updated times. The constructor prepares
 * insert, delete and update adapters on one database. Every write method wraps its adapter call in
 * a transaction that commits only when the call returns normally. getMd5Checksum is the only read
 * path, and it returns just the checksum of a matching row.
 */
package com.melvivan.utman.db.dao;

import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.melvivan.utman.db.entity.FwInfo;

public class FwInfoDao_Impl implements FwInfoDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<FwInfo> __insertionAdapterOfFwInfo;
    private final EntityDeletionOrUpdateAdapter<FwInfo> __deletionAdapterOfFwInfo;
    private final EntityDeletionOrUpdateAdapter<FwInfo> __updateAdapterOfFwInfo;

    public FwInfoDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFwInfo = new EntityInsertionAdapter<FwInfo>(__db) {
            @Override
            public String createQuery() {
                // Any constraint violation makes this statement throw instead of overwriting the
                // stored row.
                return "INSERT OR ABORT INTO `FwInfo`(`devIc`,`chipType`,`fwVersion`,`md5Checksum`,`addTime`,`updateTime`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, FwInfo value) {
                stmt.bindLong(1, value.getDevIc());
                stmt.bindLong(2, value.getChipType());
                if (value.getFwVersion() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getFwVersion());
                }

                if (value.getMd5Checksum() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMd5Checksum());
                }

                stmt.bindLong(5, value.getAddTime());
                stmt.bindLong(6, value.getUpdateTime());
            }
        };
        this.__deletionAdapterOfFwInfo = new EntityDeletionOrUpdateAdapter<FwInfo>(__db) {
            @Override
            public String createQuery() {
                // Rows match only on devIc, chipType and fwVersion; the passed object's checksum
                // and times are ignored. A null fwVersion binds NULL, which = never matches, so
                // such an object deletes nothing.
                return "DELETE FROM `FwInfo` WHERE `devIc` = ? AND `chipType` = ? AND `fwVersion` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, FwInfo value) {
                stmt.bindLong(1, value.getDevIc());
                stmt.bindLong(2, value.getChipType());
                if (value.getFwVersion() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getFwVersion());
                }

            }
        };
        this.__updateAdapterOfFwInfo = new EntityDeletionOrUpdateAdapter<FwInfo>(__db) {
            @Override
            public String createQuery() {
                // Parameters 1 to 6 set new values and 7 to 9 repeat the same object's key fields,
                // so only an existing key is updated and the key itself never changes.
                return "UPDATE OR ABORT `FwInfo` SET `devIc` = ?,`chipType` = ?,`fwVersion` = ?,`md5Checksum` = ?,`addTime` = ?,`updateTime` = ? WHERE `devIc` = ? AND `chipType` = ? AND `fwVersion` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, FwInfo value) {
                stmt.bindLong(1, value.getDevIc());
                stmt.bindLong(2, value.getChipType());
                if (value.getFwVersion() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getFwVersion());
                }

                if (value.getMd5Checksum() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMd5Checksum());
                }

                stmt.bindLong(5, value.getAddTime());
                stmt.bindLong(6, value.getUpdateTime());
                stmt.bindLong(7, value.getDevIc());
                stmt.bindLong(8, value.getChipType());
                if (value.getFwVersion() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getFwVersion());
                }

            }
        };
    }

    @Override
    public long insert(FwInfo o) {
        this.__db.beginTransaction();

        try {
            // Returns the new row ID. On a constraint failure the exception skips
            // setTransactionSuccessful, so endTransaction undoes the insert.
            long _result = this.__insertionAdapterOfFwInfo.insertAndReturnId(o);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public long[] insert(FwInfo... o) {
        this.__db.beginTransaction();

        try {
            // IDs come back in argument order. If the third of five objects fails, the first two
            // inserts are undone as well, because all five share one transaction.
            long[] _result = this.__insertionAdapterOfFwInfo.insertAndReturnIdsArray(o);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int delete(FwInfo o) {
        // total receives the affected row count, which is 0 when no row has this key.
        int total = 0;
        this.__db.beginTransaction();

        try {
            total += this.__deletionAdapterOfFwInfo.handle(o);
            this.__db.setTransactionSuccessful();
            return total;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int delete(FwInfo... o) {
        int total = 0;
        this.__db.beginTransaction();

        try {
            // Sums the rows removed for all objects; passing three objects of which two match one
            // row each returns 2.
            total += this.__deletionAdapterOfFwInfo.handleMultiple(o);
            this.__db.setTransactionSuccessful();
            return total;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int update(FwInfo o) {
        int total = 0;
        this.__db.beginTransaction();

        try {
            // Returns 0 rather than throwing when no row carries the object's key, so a zero
            // result is the only sign that nothing changed.
            total += this.__updateAdapterOfFwInfo.handle(o);
            this.__db.setTransactionSuccessful();
            return total;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public String getMd5Checksum(final int devIc, final int chipType, final String fwVersion) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select md5Checksum from FwInfo where devIc = ? and chipType = ? and fwVersion = ?", 3);
        _statement.bindLong(1, devIc);
        _statement.bindLong(2, chipType);
        // A null fwVersion can never match through =, so the method then returns null.
        if (fwVersion == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, fwVersion);
        }

        Cursor _cursor = this.__db.query(_statement);

        String _result;
        try {
            // Only the first row is read, and column 0 is the checksum because it is the sole
            // selected column. The result is null both when no row matches and when the stored
            // checksum is NULL, so callers cannot tell those cases apart.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getString(0);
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
