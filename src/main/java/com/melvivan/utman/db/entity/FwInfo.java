/*
 * Holds one firmware record as a mutable bean with the devIc value, chip type, version string, MD5
 * checksum and add/update timestamps, and renders itself as JSON through Gson in toString.
 */
package com.melvivan.utman.db.entity;

import com.google.gson.Gson;

public class FwInfo {
    private int devIc;
    private int chipType;
    private String fwVersion;
    private String md5Checksum;
    private long addTime;
    private long updateTime;

    /**
     * These are the two declared chipType values, but neither the constructor nor setChipType
     * checks the int it is given against them.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_CHIP559 = 1;

    /**
     * Only devIc, chipType and fwVersion are set here, so md5Checksum stays null and both
     * timestamps stay 0 until their setters are called.
     */
    public FwInfo(int devIc, int chipType, String fwVersion) {
        this.devIc = devIc;
        this.chipType = chipType;
        this.fwVersion = fwVersion;
    }

    public int getDevIc() {
        return devIc;
    }

    public void setDevIc(int devIc) {
        this.devIc = devIc;
    }

    public int getChipType() {
        return chipType;
    }

    public void setChipType(int chipType) {
        this.chipType = chipType;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public String getMd5Checksum() {
        return md5Checksum;
    }

    public void setMd5Checksum(String md5Checksum) {
        this.md5Checksum = md5Checksum;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // A fresh Gson instance serializes the fields by reflection on every call. With default
        // Gson settings, a null md5Checksum or fwVersion is left out of the JSON rather than
        // written as null.
        return new Gson().toJson(this);
    }
}
