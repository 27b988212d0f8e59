/*
 * Declares single and batch insert and delete, single update, and a checksum lookup for firmware
 * info.
 */
package com.melvivan.utman.db.dao;

import com.melvivan.utman.db.entity.FwInfo;

//配置固件信息数据库操作接口
public interface FwInfoDao {

    long insert(FwInfo o);

    long[] insert(FwInfo... o);

    int delete(FwInfo o);

    int delete(FwInfo... o);

    int update(FwInfo o);

    String getMd5Checksum(int devIc, int chipType, String fwVersion);
}
