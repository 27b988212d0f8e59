/*
 * Data access contract for firmware_weak records, implemented by FwDao_Impl: lookups by device or
 * by version and device, batch inserts returning ids, and updates.
 */
package com.melvivan.utman.db.dao;

import com.melvivan.utman.db.entity.FwVersionWeakRecord;

import java.util.List;

public interface FwDao {
    List<FwVersionWeakRecord> getRecord(String device);
    List<FwVersionWeakRecord> getRecord(String version, String device);
    List<Long> insert(FwVersionWeakRecord... records);
    List<Long> insert(List<FwVersionWeakRecord> records);
    void update(FwVersionWeakRecord... records);
}
