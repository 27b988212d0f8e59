/*
 * Holds one process-wide HjDbManager, created lazily under a class lock, which owns the Room
 * database. init must run before db(), or db() returns null; calling init again builds a new
 * database object.
 */
package com.melvivan.utman.db;

import android.arch.persistence.room.Room;
import android.content.Context;

public class HjDbManager {
    private static HjDbManager mHjDbImpl = null;
    private HjDb mHjDb;

    private HjDbManager(){

    }

    public static HjDbManager get(){
        synchronized (HjDbManager.class){
            if (mHjDbImpl == null){
                mHjDbImpl = new HjDbManager();
            }
        }
        return mHjDbImpl;
    }

    public void init(Context context){
        mHjDb = Room.databaseBuilder(context.getApplicationContext(),HjDb.class, "hj")
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build();
    }

    public HjDb db(){
        return mHjDb;
    }
}
