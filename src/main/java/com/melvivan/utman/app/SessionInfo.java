package com.melvivan.utman.app;

/**
 * A small record kept for the life of the process: a counter (type), the time its window started
 * and a label (the device address it counts for).
 */
public class SessionInfo {

    private byte type;
    private long timestamp;
    private String label;

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
