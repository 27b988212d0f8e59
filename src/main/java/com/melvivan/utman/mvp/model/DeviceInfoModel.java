/*
 * Gathers what a device info screen shows for the selected device: name, serial, parameters,
 * firmware version and image, the firmware history lists, and whether a newer firmware is offered.
 * refreshDevice caches the device code and image; the constructor runs it before the history
 * loaders because they stay null without a device code. Update state comes from intent extras in
 * updateFwInfo, or from UpgradeHolder when the extras give no version or type 2. The getters for
 * device text look up the selected device afresh on each call; getImageInfo returns the cached
 * image.
 */
package com.melvivan.utman.mvp.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.StringUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.beans.HistoryFwBean;
import com.melvivan.utman.beans.Upgrade;
import com.melvivan.utman.manager.UpgradeHolder;
import com.melvivan.utman.firmware.FirmwareUtils;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HjDeviceManager;
import com.melvivan.utman.hjdevice.packet.v1.FirmwareInfo;
import com.melvivan.utman.ui.activity.HjDevTestActivity;
import com.melvivan.utman.util.DeferredHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用于管理设备固件版本信息
 */
public class DeviceInfoModel {

    private static final String TAG = "DeviceInfo";
    private Context context;
    private String deviceType;
    private ArrayList<HistoryFwBean> sortedFwHistory;
    private ArrayList<HistoryFwBean> fwHistory;
    private FirmwareInfo.FirmwareImage firmwareImage;
    private String latestVersion;
    private boolean forceUpdate;
    private int updateType;
    private boolean popFwDialog;

    public DeviceInfoModel(Context context) {
        this.context = context;
        refreshDevice();
        // Both history lists load through the deferred manager's when; a failure is only logged,
        // and the lists stay null.
        DeferredHolder.getDeferredManager().when(this::loadHistory)
                .fail(DeviceInfoModel::logReadError);
    }

    private void loadHistory() {
        getFwHistory();
        getSortedFwHistory();
    }

    private static void logReadError(Throwable e) {
        Logger.e(TAG, "read fw info failed.", e);
    }

    public String getDeviceName(Context context) {
        refreshDevice();
        HJDevice device = HjDeviceManager.getInstance().getSelectedHJDevice();
        return device != null ? device.getName()
                : context.getResources().getString(R.string.hj_dev_info_unavailable);
    }

    /**
     * With no selected device the fields keep their earlier values, so deviceType stays null until
     * a device has been seen once.
     */
    public void refreshDevice() {
        HJDevice device = HjDeviceManager.getInstance().getSelectedHJDevice();
        if (device != null) {
            deviceType = FirmwareUtils.getDeviceCode(device);
            firmwareImage = device.getFirmwareInfo() != null ? device.getFirmwareInfo().image : null;
            Logger.w(TAG, "device info, type:0x%x(%s); img:%s.", device.getConnectType(), deviceType, firmwareImage);
        }
    }

    public String getWrappedSn(Context context, float textSize, int maxWidth) {
        String sn = getDeviceSn(context);
        if (!TextUtils.isEmpty(sn) && maxWidth > 0) {
            Paint paint = new Paint();
            paint.setTextSize(textSize);
            Rect bounds = new Rect();
            paint.getTextBounds(sn, 0, sn.length(), bounds);
            //太长要换行
            if (maxWidth < bounds.width()) {
                // The break position scales the length by the share of the width that fits, e.g.
                // maxWidth 100, text width 200 and 16 characters give 8.
                int insertIndex = (int) ((float) maxWidth / bounds.width() * sn.length());
                //往前加最多5次
                Logger.i(TAG, "getDeviceSN, text.width:%d; insertIndex:%d.", bounds.width(), insertIndex);
                // Takes away min(5, insertIndex - 1) when insertIndex is above 1: 8 becomes 3, 3
                // becomes 1, and 0 or 1 stay as they are.
                for (int count = 5; count > 0 && insertIndex > 1; count--)
                    insertIndex--;
                sn = StringUtils.insertAt(sn, " ", insertIndex);
            }
            return sn;
        }
        return sn;
    }

    public String getDeviceSn(Context context) {
        HJDevice device = HjDeviceManager.getInstance().getSelectedHJDevice();
        if (device != null) {
            String sn = device.getSerialNumber();
            // A serial outside the accepted lengths is shown as sixteen zeros instead.
            if (!isValidSn(sn, false)) {
                sn = "0000000000000000";
            } else {
                sn = StringUtils.trimChars(sn, ":");
            }
            return sn;
        }
        return context.getResources().getString(R.string.hj_dev_info_unavailable);
    }

    public String getDeviceCode(Context context) {
        HJDevice device = HjDeviceManager.getInstance().getSelectedHJDevice();
        return device != null ? device.describeParams()
                : context.getResources().getString(R.string.hj_dev_info_unavailable);
    }

    public String getDeviceMac(Context context) {
        HJDevice device = HjDeviceManager.getInstance().getSelectedHJDevice();
        // Shows the firmware version's text, or an empty string when the device reports no
        // version.
        return device != null ? (device.getFirmwareVersion() != null ? device.getFirmwareVersion().toString() : "")
                : context.getResources().getString(R.string.hj_dev_info_unavailable);
    }

    public ArrayList<HistoryFwBean> getFwHistory() {
        // Loaded once and cached; while deviceType is null it stays null and the load is tried
        // again on a later call.
        if (fwHistory == null && deviceType != null)
            fwHistory = FirmwareUtils.loadHistoryFirmware(context, deviceType, false, false);
        return fwHistory;
    }

    /**
     * Loaded with the last flag true, unlike getFwHistory, and sorted again on every call, newest
     * first.
     */
    public ArrayList<HistoryFwBean> getSortedFwHistory() {
        if (sortedFwHistory == null && deviceType != null)
            sortedFwHistory = FirmwareUtils.loadHistoryFirmware(context, deviceType, false, true);
        if (sortedFwHistory != null && sortedFwHistory.size() > 1) {
            //降序排列
            Collections.sort(sortedFwHistory, (a, b) -> compareVersion(a, b));
        }
        return sortedFwHistory;
    }

    /**
     * Returns 0 when neither version is newer than the other.
     */
    private static int compareVersion(HistoryFwBean a, HistoryFwBean b) {
        // A newer a returns -1 and so sorts before b, which gives the descending order; versions
        // neither side finds newer keep their relative order.
        if (FirmwareUtils.isVersionNewer(a.getVersion(), b.getVersion(), false))
            return -1;
        return FirmwareUtils.isVersionNewer(b.getVersion(), a.getVersion(), false) ? 1 : 0;
    }

    public boolean openDevTest(Context context) {
        HJDevice device = HjDeviceManager.getInstance().getSelectedHJDevice();
        if (device != null) {
            HjDevTestActivity.startActivity(context, device.getDeviceType());
        } else {
            return false;
        }
        return true;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public boolean hasUpdate() {
        HJDevice device = HjDeviceManager.getInstance().getSelectedHJDevice();
        // Only types 4 and 1 count, and only when latestVersion is newer than the device's
        // version; with no device or no version the comparison is against an empty string.
        return (updateType == 4 || updateType == 1)
                && FirmwareUtils.isVersionNewer(latestVersion,
                device != null && device.getFirmwareVersion() != null ? device.getFirmwareVersion().toString() : "", false);
    }

    public boolean isPopFwDialog() {
        return popFwDialog;
    }

    public FirmwareInfo.FirmwareImage getImageInfo() {
        return firmwareImage;
    }

    public void updateFwInfo(Intent intent) {
        if (intent != null) {
            latestVersion = intent.getStringExtra("extra_fw_latest_ver");
            forceUpdate = intent.getBooleanExtra("extra_fw_update_force", false);
            // The type defaults to 2 when the extra is absent.
            updateType = intent.getIntExtra("extra_fw_update_type", 2);
            popFwDialog = intent.getBooleanExtra("extra_pop_fw_dialog", false);
            Logger.i(TAG, "updateFwInfo, ver:%s; type:%d; force:%b; pop:%b.",
                    latestVersion, updateType, forceUpdate, popFwDialog);
            // Type 2 or an empty version sends the state to loadUpgradeInfo, which overwrites the
            // type, and with a config also the version and force flag; popFwDialog keeps the
            // extra's value.
            if (TextUtils.isEmpty(latestVersion) || updateType == 2) {
                loadUpgradeInfo();
            }
        } else {
            // With no intent at all the state comes only from UpgradeHolder.
            loadUpgradeInfo();
        }
    }

    private void loadUpgradeInfo() {
        Upgrade upgrade = UpgradeHolder.getInstance().getUpgrade();
        if (upgrade == null) {
            Logger.w(TAG, "HjUpgrade no data.");
            // Type 2 makes hasUpdate false; latestVersion and forceUpdate keep whatever they held
            // before.
            updateType = 2;
            return;
        }
        Logger.i(TAG, "update:%s.", upgrade.toString());
        Upgrade.ConfigBean config = upgrade.getConfig();
        if (config == null) {
            updateType = 2;
            return;
        }
        // Type 4 marks data from UpgradeHolder, which hasUpdate accepts like type 1.
        updateType = 4;
        latestVersion = config.version;
        forceUpdate = config.isForceUpgrade();
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    private boolean isValidSn(String sn, boolean isAdded) {
        // Counts word characters only: added serials need exactly 16 or 32, others 15, 16, 30 or
        // 32, so a 20-character serial fails both.
        String regex = isAdded ? "[\\w]{16}|[\\w]{32}" : "[\\w]{15,16}|[\\w]{30}|[\\w]{32}";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(sn);
        return m.matches();
    }
}
