/*
 * Plain row object for a firmware version chosen per device, with id and the two timestamps kept
 * as strings; it only gets and sets values and does no checking.
 */
package com.melvivan.utman.db.entity;

/**
 * A firmware version the user chose for a device (table firmware_weak), with when the record was
 * added and changed.
 */
public class FwVersionWeakRecord {

    /**
     * Row id; stays 0 until set, as int fields default to zero.
     */
    private int id;
    private String dateAdd;
    private String dateModified;
    private String version;
    private String device;

    public FwVersionWeakRecord() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDateAdd() {
        return dateAdd;
    }

    public void setDateAdd(String dateAdd) {
        this.dateAdd = dateAdd;
    }

    public String getDateModified() {
        return dateModified;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    @Override
    public String toString() {
        // Prints id, device, version and dateModified; dateAdd is not included.
        return "FwVersionWeakRecord{" + id + ", " + device + ", " + version + ", " + dateModified + '}';
    }
}
