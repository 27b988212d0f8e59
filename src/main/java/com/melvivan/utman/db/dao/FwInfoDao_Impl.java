package com.melvivan.utman.db.dao;

import android.arch.persistence.room.b_2;
import android.arch.persistence.room.c_2;
import android.arch.persistence.room.f;
import android.arch.persistence.room.i;
import android.database.Cursor;

import com.melvivan.utman.db.entity.FwInfo;

/**
 * Rows are identified by devIc, chipType and fwVersion together. Delete and update match on all
 * three.
 */
public class FwInfoDao_Impl implements FwInfoDao {
    private final f __db;
    private final c_2<FwInfo> __insertionAdapterOfFwInfo;
    private final b_2<FwInfo> __deletionAdapterOfFwInfo;
    private final b_2<FwInfo> __updateAdapterOfFwInfo;

    public FwInfoDao_Impl(f __db) {
        this.__db = __db;
        this.__insertionAdapterOfFwInfo = new c_2<FwInfo>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT: inserting a row whose key already exists fails instead of replacing
                // it, unlike firmware_weak.
                return "INSERT OR ABORT INTO `FwInfo`(`devIc`,`chipType`,`fwVersion`,`md5Checksum`,`addTime`,`updateTime`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.f stmt, FwInfo value) {
                stmt.a(1, value.getDevIc());
                stmt.a(2, value.getChipType());
                if (value.getFwVersion() == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.getFwVersion());
                }

                if (value.getMd5Checksum() == null) {
                    stmt.a(4);
                } else {
                    stmt.a(4, value.getMd5Checksum());
                }

                stmt.a(5, value.getAddTime());
                stmt.a(6, value.getUpdateTime());
            }
        };
        this.__deletionAdapterOfFwInfo = new b_2<FwInfo>(__db) {
            @Override
            public String createQuery() {
                // A record with a null fwVersion matches no row here, since '= NULL' is never
                // true, so its delete removes nothing.
                return "DELETE FROM `FwInfo` WHERE `devIc` = ? AND `chipType` = ? AND `fwVersion` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.f stmt, FwInfo value) {
                stmt.a(1, value.getDevIc());
                stmt.a(2, value.getChipType());
                if (value.getFwVersion() == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.getFwVersion());
                }

            }
        };
        this.__updateAdapterOfFwInfo = new b_2<FwInfo>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `FwInfo` SET `devIc` = ?,`chipType` = ?,`fwVersion` = ?,`md5Checksum` = ?,`addTime` = ?,`updateTime` = ? WHERE `devIc` = ? AND `chipType` = ? AND `fwVersion` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.f stmt, FwInfo value) {
                stmt.a(1, value.getDevIc());
                stmt.a(2, value.getChipType());
                if (value.getFwVersion() == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.getFwVersion());
                }

                if (value.getMd5Checksum() == null) {
                    stmt.a(4);
                } else {
                    stmt.a(4, value.getMd5Checksum());
                }

                stmt.a(5, value.getAddTime());
                stmt.a(6, value.getUpdateTime());
                // Slots 7 to 9 repeat the key from the same object, so update cannot move a row to
                // a new key. To change the key, delete the row and insert it again.
                stmt.a(7, value.getDevIc());
                stmt.a(8, value.getChipType());
                if (value.getFwVersion() == null) {
                    stmt.a(9);
                } else {
                    stmt.a(9, value.getFwVersion());
                }

            }
        };
    }

    @Override
    public long insert(FwInfo o) {
        this.__db.beginTransaction();

        try {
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
            long[] _result = this.__insertionAdapterOfFwInfo.insertAndReturnIdsArray(o);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int delete(FwInfo o) {
        // Counts affected rows. 0 means no row had the record's key.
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
            total += this.__updateAdapterOfFwInfo.handle(o);
            this.__db.setTransactionSuccessful();
            return total;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public String getMd5Checksum(final int devIc, final int chipType, final String fwVersion) {
        // A null fwVersion matches nothing and so returns null.
        i _statement = i.a("select md5Checksum from FwInfo where devIc = ? and chipType = ? and fwVersion = ?", 3);
        _statement.a(1, devIc);
        _statement.a(2, chipType);
        if (fwVersion == null) {
            _statement.a(3);
        } else {
            _statement.a(3, fwVersion);
        }

        Cursor _cursor = this.__db.query(_statement);

        String _result;
        try {
            // Only the first returned row is read; any further matches are ignored.
            if (_cursor.moveToFirst()) {
                // Index 0 is md5Checksum, the only selected column.
                _result = _cursor.getString(0);
            } else {
                _result = null;
            }

            return _result;
        } finally {
            _cursor.close();
            _statement.b();
        }

    }
}
