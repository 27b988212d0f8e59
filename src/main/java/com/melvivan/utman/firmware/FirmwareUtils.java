/*
 * Helpers for firmware handling. loadHistoryFirmware reads a per-device JSON version list from
 * local storage into HistoryFwBean objects. The device-code methods map an HJDevice to a code by
 * name prefix or by connect type. The version methods compare dotted version strings and pull
 * version text out of firmware image file names. All methods are static and share no state besides
 * LOG_TAG; getDeviceCode builds its fallback with formatVersionByte, and isSameVersion relies on
 * the private trimVersion.
 */
package com.melvivan.utman.firmware;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.melvivan.base.utils.FileUtils;
import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.beans.HistoryFwBean;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.packet.v1.FirmwareInfo;
import com.melvivan.utman.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 固件工具类
 *
 */
public class FirmwareUtils {

    private static final String LOG_TAG = "c";

    /**
     * 读取固件版本列表
     *
     * @param context    context
     */
    public static ArrayList<HistoryFwBean> loadHistoryFirmware(
            Context context, String deviceCode, boolean isDebug, boolean isCompat) {
        // The stored firmware_debug flag only matters when isDebug is false: then the directory
        // gets a "P" suffix, otherwise the plain FIRMWARE_DIR is used.
        boolean firmwareDebug = (Boolean) PreferenceHelper.getInstance(context).get(
                "firmware_debug", false);
        String path = !isDebug && firmwareDebug ? ServerConfig.FIRMWARE_DIR + "P" : ServerConfig.FIRMWARE_DIR;
        String fileName = isCompat ? "compat_ver" : "version";
        // The result is dir/deviceCode/compat_ver when isCompat is set, else
        // dir/deviceCode/version.
        String fullPath = FileUtils.joinPath(new String[]{path, deviceCode, fileName});
        String fileContent = FileUtils.readContent(fullPath);
        // A missing or empty file yields null rather than an empty list, so callers must check for
        // null.
        if (TextUtils.isEmpty(fileContent)) {
            Logger.d(LOG_TAG, "getFw, empty version file:%s(%s)", fullPath, deviceCode);
            return null;
        }
        Gson gson = new Gson();
        ArrayList<HistoryFwBean> histories = new ArrayList<>();
        // The content must be a JSON array. Malformed JSON or a non-array root makes Gson throw
        // instead of returning null. Each element is re-serialized and mapped to a HistoryFwBean,
        // keeping file order.
        JsonElement jsonArray = new JsonParser().parse(fileContent);
        for (JsonElement item : jsonArray.getAsJsonArray()) {
            HistoryFwBean bean = gson.fromJson(item.toString(), HistoryFwBean.class);
            histories.add(bean);
        }
        return histories;
    }

    /**
     * Keeps only the low byte and prints it as two lowercase hex digits, so 0x123 becomes 0x23 and
     * prints "0x23". Any value from 0xf0 to 0xff collapses to "0xff".
     */
    public static String formatVersionByte(int version) {
        version = version & 0x000000ff;

        if (version < 0xf0) {
            return String.format(Locale.getDefault(), "0x%02x", version);
        } else {
            return "0xff";
        }
    }

    public static String getFirmwareSuffix(final FirmwareInfo.FirmwareImage mFirmwareImage) {
            // Only image B gets the suffix; image A and anything else, including null, get an
            // empty string.
            if (mFirmwareImage == FirmwareInfo.FirmwareImage.B) {
                return "`";
            }
        return "";
    }

    /**
     * {@link FirmwareUtils#getDeviceCodeInt(HJDevice)}
     */
    public static String getDeviceCode(HJDevice device) {
        // A null device gets "0xff". Names starting with HJD3-T or HJK3-T override the connect
        // type. Otherwise the connect type is formatted, so a connect type of 0x1f3 masks to 0xf3
        // and returns "0xff".
        if (device == null) {
            return "0xff";
        }
        if (!TextUtils.isEmpty(device.getName()) && device.getName().startsWith("HJD3-T")) {
            return "0x10";
        } else if (!TextUtils.isEmpty(device.getName()) && device.getName().startsWith("HJK3-T")) {
            return "0x11";
        }
        return formatVersionByte(device.getConnectType());
    }

    /**
     * Same rules as getDeviceCode, but the fallback returns the raw connect type with no masking
     * or clamping.
     */
    public static int getDeviceCodeInt(HJDevice device) {
        if (device == null) {
            return 0xff;
        }
        if (!TextUtils.isEmpty(device.getName()) && device.getName().startsWith("HJD3-T")) {
            return 0x10;
        } else if (!TextUtils.isEmpty(device.getName()) && device.getName().startsWith("HJK3-T")) {
            return 0x11;
        }
        return device.getConnectType();
    }

    /**
     * Compares dot-separated numeric parts from left to right and returns true only when
     * curVersion is larger at the first differing part. Equal versions, or versions equal up to
     * the shorter length (1.2 vs 1.2.5), give false. A null curVersion gives false and an empty
     * newestVersion gives defaultValue.
     */
    public static boolean isVersionNewer(String curVersion, String newestVersion, boolean defaultValue) {
        if (curVersion == null) {
            return false;
        }
        if (TextUtils.isEmpty(newestVersion)) {
            return defaultValue;
        }
        String[] curInts = curVersion.split("\\.");
        String[] newestInts = newestVersion.split("\\.");
        int minLen = Math.min(curInts.length, newestInts.length);
        for (int i = 0; i < minLen; i++) {
            int curVerPart = 0;
            int newVerPart = 0;
            // A part that fails to parse counts as 0. If only newestInts[i] fails, curVerPart
            // keeps its parsed value, so "1.3" against "1.b" compares 3 with 0 and returns true.
            try {
                curVerPart = Integer.parseInt(curInts[i]);
                newVerPart = Integer.parseInt(newestInts[i]);
            } catch (NumberFormatException e) {
                Logger.error(LOG_TAG, "cannot parse version part.", e);
            }
            if (curVerPart > newVerPart) {
                return true;
            } else if (curVerPart < newVerPart) {
                return false;
            }
        }
        return false;
    }

    /**
     * 去掉末尾的0
     */
    private static String trimVersion(String version) {
        if (version == null || version.length() == 0) {
            return version;
        }
        String[] verParts = version.split("\\.");
        int zeroCount = 0;
        for (int i = verParts.length - 1; i >= 0; i--) {
            int verPart;
            try {
                verPart = Integer.parseInt(verParts[i]);
            } catch (NumberFormatException e) {
                break;
            }
            if (verPart != 0) {
                break;
            }
            zeroCount++;
        }
        if (zeroCount == verParts.length) {
            return "0";
        } else if (zeroCount > 0) {
            // Rejoins the leading non-zero parts with dots, then drops the final dot.
            StringBuilder verPartBuilder = new StringBuilder();
            for (int i = 0; i < verParts.length - zeroCount; i++) {
                verPartBuilder.append(verParts[i]).append(".");
            }
            String verPartStr = verPartBuilder.toString();
            return verPartStr.substring(0, verPartStr.length() - 1);
        }
        return version;
    }

    /**
     * 比较版本是否一致
     */
    public static boolean isSameVersion(String versionA, String versionB) {
        // Trailing zero parts are ignored, so "1.2" equals "1.2.0". Two nulls are equal, while
        // null and "" are not.
        String trimmedVersionA = trimVersion(versionA);
        String trimmedVersionB = trimVersion(versionB);
        return TextUtils.equals(trimmedVersionA, trimmedVersionB);
    }

    /**
     * Type 0 accepts only A images, types 1 and 2 accept A or B, and type 3 accepts compat images
     * whose version is digits and dots. Any other type returns fileName unchanged, and a name that
     * does not fully match returns null. For example, "dataImgB1.2.3.bin" gives null for type 0
     * and "1.2.3" for type 1.
     */
    public static String extractFirmwareVersion(String fileName, int type) {
        String regex;
        switch (type) {
            case 0:
                regex = "dataImgA(.+)\\.bin";
                break;

            case 1:
            case 2:
                regex = "dataImg[AB](.+)\\.bin";
                break;

            case 3:
                // compatImg
                regex = "^dataCompatImg([\\d.]+)\\.bin$";
                break;

            default:
                return fileName;
        }
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(fileName);
        if (matcher.matches()) {
            return matcher.group(1);
        }
        return null;
    }

    public static boolean isFirmwareFileName(String fileName, boolean isCompatImg) {
        // Stricter than extractFirmwareVersion for types 0 to 2, because the version must be
        // digits and dots. So "dataImgAbeta.bin" fails here, though type 1 extraction returns
        // "beta".
        Pattern p = Pattern.compile(isCompatImg ? "^dataCompatImg[\\d.]+\\.bin$" :"^dataImg[AB]{1}[\\d.]+\\.bin$");
        Matcher m = p.matcher(fileName);
        return m.matches();
    }

}
