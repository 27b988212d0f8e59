package com.melvivan.utman.hjdevice.packet.v1;

/**
 * Per-connection state shared by the parsers of one protocol (see PacketState).
 */
public class PacketBase {
}
