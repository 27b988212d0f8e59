/*
 * Room database contract exposing three DAOs; HjDb_Impl supplies the tables, schema checks and the
 * lazily created DAO objects behind these accessors.
 */
package com.melvivan.utman.db;

import android.arch.persistence.room.RoomDatabase;

import com.melvivan.utman.db.dao.AppInfoDao;
import com.melvivan.utman.db.dao.FwDao;
import com.melvivan.utman.db.dao.FwInfoDao;

public abstract class HjDb extends RoomDatabase {
    public abstract AppInfoDao appInfoDao();
    public abstract FwDao fwDao();
    public abstract FwInfoDao accessFwInfo();
}
