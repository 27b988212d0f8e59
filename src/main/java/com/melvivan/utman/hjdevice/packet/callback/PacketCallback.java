package com.melvivan.utman.hjdevice.packet.callback;

/**
 * Values that v2 parsers hand back to the device strategy.
 */
public interface PacketCallback {

    void onNotifyValue(int value);

    void setRemainSpace(int space);
}
