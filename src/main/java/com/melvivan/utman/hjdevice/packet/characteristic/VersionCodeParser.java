/*
 * Decodes a firmware version characteristic from fixed byte positions, namely major and minor
 * version, a hardware id, an image marker and a two-byte patch, then stores a version object, the
 * connect type and optional image info on the device.
 */
package com.melvivan.utman.hjdevice.packet.characteristic;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.gatt.base.CharacteristicParser;
import com.melvivan.utman.hjdevice.packet.v1.FirmwareInfo;
import com.melvivan.utman.hjdevice.packet.v1.parser.FirmwareInfoParser;

public class VersionCodeParser implements CharacteristicParser {

    @Override
    public void parse(BluetoothGattCharacteristic characteristic, HJDeviceConnection connection) {
        byte[] value = characteristic.getValue();
        if(value == null) {
            return;
        }

        // Reading byte 5 needs at least 6 bytes, and note that the major byte at index 3 comes
        // after the minor byte at index 2.
        byte major = value[3];
        byte minor = value[2];
        byte hwId = value[5];
        byte imageA = value[4];

        FirmwareInfo info = null;
        // 0x41 and 0x42 are ASCII 'A' and 'B', and any other marker leaves info null, which is
        // still stored on the device.
        if(imageA == 0x41 || imageA == 0x42) {
            info = new FirmwareInfo();
            info.image = imageA == 0x41 ? FirmwareInfo.FirmwareImage.A : FirmwareInfo.FirmwareImage.B;
        }

        int patch = 0;
        // The patch uses bytes 9 then 8, and a value shorter than 10 bytes throws here, which is
        // swallowed so patch stays 0.
        try {
            byte[] data = new byte[]{value[9], value[8]};
            patch = FirmwareInfoParser.bytesToInt(data);
        } catch(Exception e) {}

        connection.getDevice().setFirmwareVersion(new DeviceVersionBean(major, minor).setPatch(patch));
        connection.getDevice().setConnectType(hwId);
        connection.getDevice().setFirmwareInfo(info);

    }

    @Override
    public String getName() {
        return "VersionCodeV2Parser";
    }
}
