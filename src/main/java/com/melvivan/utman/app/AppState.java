package com.melvivan.utman.app;

/**
 * Process-wide state of the app: whether the start-up screen has run, whether the app is in front,
 * the connect (device) type chosen for the device, and the "updated" flag the question page uses
 * to try one reconnect.
 */
public class AppState {

    private boolean inited;
    private boolean updated;
    private boolean foreground;
    private int deviceType;

    /**
     * True once the start-up screen has brought the app to the front.
     */
    public boolean isInited() {
        return inited;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
        if (foreground) {
            inited = true;
        }
    }

    public void setDeviceType(int type) {
        this.deviceType = type;
    }

    public int getConnectType() {
        return deviceType;
    }
}
