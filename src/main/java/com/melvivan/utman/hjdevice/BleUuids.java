/*
 * Holds fixed Bluetooth UUIDs as public constants and has no behaviour of its own. Most values are
 * 16-bit short identifiers placed in the standard Bluetooth base UUID. One group shares a
 * different 96-bit tail, and two services use full custom 128-bit values.
 */
package com.melvivan.utman.hjdevice;

import java.util.UUID;

public class BleUuids {
    //------------------------------------以下：UUID一览-----------------------------------

    /**
     * 电量 Service UUID
     */
    public static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    /**
     * 电量 Characteristic UUID
     */
    public static final UUID BATTERY_LEVEL_UUID = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");

    /**
     * Each 0000xxxx constant puts its short identifier in hex digits five to eight of the base
     * UUID, so ff01 becomes 0000ff01-0000-1000-8000-00805f9b34fb. UUID.fromString reads hex
     * without regard to case, and UUID.equals compares the 128-bit value, so the uppercase battery
     * strings and these lowercase ones compare correctly however they are spelled.
     */
    public static final UUID SERVICE_FF00_UUID = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    public static final UUID CHAR_FF01_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID CHAR_FF02_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    public static final UUID CHAR_FF04_UUID = UUID.fromString("0000ff04-0000-1000-8000-00805f9b34fb");

    public static final UUID SERVICE_FFF0_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHAR_FFF2_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID CHAR_FFF3_UUID = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    public static final UUID CHAR_FFF9_UUID = UUID.fromString("0000fff9-0000-1000-8000-00805f9b34fb");

    public static final UUID CHAR_FFF5_UUID = UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb");
    public static final UUID CHAR_FFFC_UUID = UUID.fromString("0000fffc-0000-1000-8000-00805f9b34fb");

    public static final UUID CHAR_FFF6_UUID = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
    public static final UUID CHAR_FFF7_UUID = UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb");

    /**
     * Constants in this group differ only in their first hex group and share the tail
     * e619-419b-bc43-821e71a409b8, so that tail must be copied exactly when a sibling is added.
     */
    public static final UUID CHAR_2000_UUID = UUID.fromString("00002000-e619-419b-bc43-821e71a409b8");
    public static final UUID CHAR_2001_UUID = UUID.fromString("00002001-e619-419b-bc43-821e71a409b8");
    public static final UUID CHAR_2002_UUID = UUID.fromString("00002002-e619-419b-bc43-821e71a409b8");
    public static final UUID CHAR_2003_UUID = UUID.fromString("00002003-e619-419b-bc43-821e71a409b8");
    public static final UUID CHAR_2004_UUID = UUID.fromString("00002004-e619-419b-bc43-821e71a409b8");
    public static final UUID CHAR_2005_UUID = UUID.fromString("00002005-e619-419b-bc43-821e71a409b8");
    public static final UUID CHAR_2006_UUID = UUID.fromString("00002006-e619-419b-bc43-821e71a409b8");
    public static final UUID CHAR_2102_UUID = UUID.fromString("00002102-e619-419b-bc43-821e71a409b8");
    public static final UUID CHAR_2103_UUID = UUID.fromString("00002103-e619-419b-bc43-821e71a409b8");
    /**
     * These two services are full 128-bit values that share no pattern with the constants above.
     */
    public static final UUID SERVICE_E38E_UUID = UUID.fromString("e38e721e-36e0-4a99-9256-c5a8d46f3da6");
    public static final UUID SERVICE_A71E_UUID = UUID.fromString("a71eb84e-2ab5-4c00-8581-8fe418b60856");

    // 00002902-0000-1000-8000-00805f9b34fb
    public static final UUID CUSTOM_UUID_1 = new UUID(0x0000290200001000L, 0x800000805F9B34FBL);
    // 00002a05-0000-1000-8000-00805f9b34fb
    public static final UUID CUSTOM_UUID_2 = new UUID(0x00002A0500001000L, 0x800000805F9B34FBL);

}
