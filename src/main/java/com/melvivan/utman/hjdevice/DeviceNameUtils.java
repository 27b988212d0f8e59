/*
 * Classifies Bluetooth device names by prefix. getDeviceType maps a name to a numeric type code,
 * and the name predicates answer membership questions. Both route through startsWithAnyName, which
 * uppercases the name and the prefixes and strips space characters before comparing, so case and
 * spacing in advertised names do not affect the result.
 */
package com.melvivan.utman.hjdevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.melvivan.base.utils.Logger;

public class DeviceNameUtils {
    private static BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * 通过设备名称判断设备类型
     * @param deviceName 设备名称
     * @return 设备类型，无法判断时返回 -1
     */
    public static int getDeviceType(String deviceName) {
        // A null or empty name returns -1 with an error log instead of reaching the prefix checks.
        if (deviceName == null || deviceName.equals("")){
            Logger.e("DeviceNameUtils",
                    "设备名称为空，无法判断设备类型");
            return -1;
        }
        // Checks run from top to bottom and the first matching group wins, so a more specific
        // prefix must sit above any broader one that begins the same way. For example, "MelviVan
        // M2 Pro" becomes MELVIVANM2PRO and returns 1 here, so it never reaches the "MelviVan Pro"
        // group.
        if (DeviceNameUtils.startsWithAnyName(deviceName,"MelviVan M2")){
            return 1;
        }
        // The padding spaces in these literals are removed before comparing, so "HJ npro2    " is
        // matched as HJNPRO2.
        if (DeviceNameUtils.startsWithAnyName(deviceName,"MelviVan nPro","MelviVan Pro","HandJoyn","HJ npro2    ")){
            return 2;
        }
        if (DeviceNameUtils.startsWithAnyName(deviceName,"HJ kmax     ","STK M","HJ D3       ")){
            return 3;
        }
        if (DeviceNameUtils.startsWithAnyName(deviceName,"HJ tmax     ")){
            return 4;
        }
        if (DeviceNameUtils.startsWithAnyName(deviceName,"HY01")){
            return 5;
        }
        // For example, "hj k3 lite" becomes HJK3LITE, misses HJKMAX, STKM and HJD3 above, and
        // returns 6 here. HJKING1 does not match HJK3 because the fourth characters differ.
        if (DeviceNameUtils.startsWithAnyName(deviceName,"HJ King1    ","HJ K3       ")){
            return 6;
        }
        if (DeviceNameUtils.startsWithAnyName(deviceName,"HSPro")){
            return 7;
        }
        if (DeviceNameUtils.startsWithAnyName(deviceName,"HJ Xmax     ", "HJ Nano     ")){
            return 8;
        }
        // Also returns 8. Only spaces are dropped, so the hyphen must be present: "Melvivan X1"
        // does not match "Melvivan-X".
        if (DeviceNameUtils.startsWithAnyName(deviceName, "Melvivan-X")) {
            return 8;
        }
        return -1;
    }

    /**
     * String#startsWith 方法增强版：忽略大小写和空格，匹配任一前缀即返回 true
     * @param deviceName 设备名称
     * @param modes 名称前缀
     * @return 是否匹配任一前缀
     */
    public static boolean startsWithAnyName(String deviceName, String...modes){
        // A null or empty name never matches, whatever prefixes are given.
        if (TextUtils.isEmpty(deviceName)){
            return false;
        }
        // Both sides are uppercased and lose only the ' ' character, so tabs and other whitespace
        // stay in place. A prefix that is empty or all spaces reduces to an empty string and
        // matches every non-empty name. An empty modes array returns false.
        deviceName = deviceName.toUpperCase();
        for (int i = 0; i < modes.length; i++) {
            // 去除空格后比较
            String name = deviceName.replace(" ", "");
            String mode = modes[i].toUpperCase().replace(" ", "");
            if (name.startsWith(mode)){
                return true;
            }
        }

        return false;
    }

    /**
     * Covers only the "HJ" and "STK M" prefixes. "MelviVan M2", "HY01" and "HSPro" are not
     * included.
     */
    public static boolean isKnownDevice(String deviceName){
        return startsWithAnyName(deviceName,
                "HJ kmax     ","HJ tmax     ","STK M",
                "HJ D3       ", "HJ npro2    ",
                "HJ King1    ", "HJ K3       ",
                "HJ Xmax     ", "HJ Nano     ");
    }

    public static boolean isK3OrD3Device(BluetoothDevice device){
        // A device whose name is null gives false, through the empty-name check in
        // startsWithAnyName.
        return isK3OrD3Name(device.getName());
    }

    public static boolean isK3OrD3Name(String deviceName){
        return startsWithAnyName(deviceName,
                "HJ K3       ", "HJ D3       ");
    }

    private static boolean isMelvivanName(String deviceName) {
        return startsWithAnyName(deviceName, "Melvivan");
    }

    /**
     * The case-insensitive "Melvivan" prefix already covers every "MelviVan…" and "Melvivan-X" name
     * that getDeviceType knows.
     */
    public static boolean isHjDeviceName(String deviceName){
        return isMelvivanName(deviceName)
                || isKnownDevice(deviceName)
                || startsWithAnyName(deviceName,"HSPro", "HY01", "HandJoyn");
    }

    /**
     * A name that is empty or not one of the app's devices.
     */
    public static boolean isUnknownName(String deviceName) {
        return TextUtils.isEmpty(deviceName) || !isHjDeviceName(deviceName);
    }

    public static boolean isHy01Type(int type) {
        // 5 is the code that getDeviceType returns for names starting with HY01.
        return type == 5;
    }

    public static boolean isCompatible(int slot, int type) {
        return false;
    }

    public static boolean isProType(int type) {
        return false;
    }

    public static boolean isMiniType(int type) {
        return false;
    }

    public static boolean isLegacyType(int type) {
        return false;
    }

    public static boolean isExtraDeviceName(String deviceName) {
        return false;
    }
}
