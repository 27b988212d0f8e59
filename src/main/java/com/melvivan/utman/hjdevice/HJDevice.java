/*
 * Describes one controller for the app and across processes: its address, its name, a type derived
 * from the name, serial number, versions, connection type, firmware info and three integer
 * parameters. An instance built from a BluetoothDevice can also hold an HJDeviceConnection, and
 * GATT access and listeners go through it. The connection is not parcelled, so a copy read from a
 * Parcel has none: getGatt returns null and the setters do nothing.
 */
package com.melvivan.utman.hjdevice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.os.Parcel;
import android.os.Parcelable;

import com.melvivan.utman.firmware.FirmwareUpdateDialog;
import com.melvivan.utman.hjdevice.packet.v1.FirmwareInfo;

public class HJDevice implements Parcelable {
    /**
     * The type comes from DeviceNameUtils applied to the Bluetooth name.
     */
    public HJDevice(BluetoothDevice device, HJDeviceConnection connection) {
        this.address = device.getAddress();
        this.name = device.getName();
        this.deviceType = DeviceNameUtils.getDeviceType(device.getName());
        this.connection = connection;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. The firmware version read back
     * has patch 0, because patch is not parcelled.
     */
    protected HJDevice(Parcel in) {
        address = in.readString();
        alias = in.readString();
        name = in.readString();
        serialNumber = in.readString();
        firmwareVersion = in.readParcelable(DeviceVersionBean.class.getClassLoader());
        hardwareVersion = in.readParcelable(DeviceVersionBean.class.getClassLoader());

        connectType = in.readInt();
        firmwareInfo = in.readParcelable(FirmwareInfo.class.getClassLoader());
        param1 = in.readInt();
        param2 = in.readInt();
        param3 = in.readInt();
        deviceType = in.readInt();
    }

    /**
     * A type of -1 from the name means the device is not supported.
     */
    public static boolean isSupportedDevice(BluetoothDevice dev) {
        return DeviceNameUtils.getDeviceType(dev.getName()) != -1;
    }

    public HJDevice(BluetoothDevice device) {
        this(device, null);
    }

    private HJDeviceConnection connection;
    private String address;
    private String alias;
    private String name;
    private String serialNumber = "0000000000000000";
    /**
     * Starts as an empty bean printing "0.0.0", so it is never null unless set to null.
     * hardwareVersion starts as null.
     */
    private DeviceVersionBean firmwareVersion = new DeviceVersionBean();
    private DeviceVersionBean hardwareVersion ;
    /**
     * -1 until setConnectType is called.
     */
    private int connectType = -1;
    private FirmwareInfo firmwareInfo;
    private int param1;
    private int param2;
    private int param3;
    private int deviceType;

    public HJDeviceConnection getConnection() {
        return connection;
    }

    /**
     * Returns null when this instance has no connection.
     */
    public BluetoothGatt getGatt() {
        return connection != null ? connection.getGatt() : null;
    }

    public void setUpdateListener(FirmwareUpdateDialog.OadTransportListener listener) {
        if (connection != null) connection.setUpdateListener(listener);
    }

    public void setGattCallback(BluetoothGattCallback callback) {
        if (connection != null) connection.setGattCallback(callback);
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public FirmwareInfo getFirmwareInfo() {
        return firmwareInfo;
    }

    public void setFirmwareInfo(FirmwareInfo firmwareInfo) {
        this.firmwareInfo = firmwareInfo;
    }

    public DeviceVersionBean getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(DeviceVersionBean firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public DeviceVersionBean getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(DeviceVersionBean hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public int getConnectType() {
        return connectType;
    }

    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setParam1(int param1) {
        this.param1 = param1;
    }

    public void setParam2(int param2) {
        this.param2 = param2;
    }

    public void setParam3(int param3) {
        this.param3 = param3;
    }

    /**
     * For example, parameters 1, 2 and 3 give "1, 2, 3".
     */
    public String describeParams() {
        return param1 + ", " + param2 + ", " + param3;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order must be mirrored in the Parcel constructor.
        dest.writeString(address);
        dest.writeString(alias);
        dest.writeString(name);
        dest.writeString(serialNumber);
        dest.writeParcelable(firmwareVersion, flags);
        dest.writeParcelable(hardwareVersion, flags);
        dest.writeInt(connectType);
        dest.writeParcelable(firmwareInfo, flags);
        dest.writeInt(param1);
        dest.writeInt(param2);
        dest.writeInt(param3);
        dest.writeInt(deviceType);
    }

    public static final Creator<HJDevice> CREATOR = new Creator<HJDevice>() {
        @Override
        public HJDevice createFromParcel(Parcel source) {
            return new HJDevice(source);
        }

        @Override
        public HJDevice[] newArray(int size) {
            return new HJDevice[size];
        }
    };
}
