package com.melvivan.utman.mvp.model;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.melvivan.base.beans.HjNetData;
import com.melvivan.base.utils.DeviceBrandUtils;
import com.melvivan.utman.beans.GameWhiteList;
import com.melvivan.utman.beans.HistoryFwBean;
import com.melvivan.utman.beans.NoticeList;
import com.melvivan.utman.beans.Upgrade;
import com.melvivan.utman.manager.KeyMapUpdater;
import com.melvivan.utman.db.entity.AppInfo;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HjDeviceManager;
import com.melvivan.utman.mvp.ManagerModel;
import com.melvivan.utman.contract.MainContract;
import com.melvivan.utman.api.NetManager;
import com.melvivan.utman.util.AppInfoUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.e_2;

import java.util.ArrayList;
import java.util.List;

/**
 * 远程数据
 */
public class RemoteDataSource extends ManagerModel implements MainContract.MainModel {

    @Override
    public e_2<List<AppInfo>> loadAppList(Context context) {
        return e_2.a(context)
                .b(AppInfoUtils::getUserApps);
    }

    @Override
    public e_2<HjNetData<NoticeList>> loadNotices() {
        // The brand code is sent as its decimal string.
        return getDataSource().getNotices(String.valueOf(DeviceBrandUtils.getBrandCode()));
    }

    @Override
    public e_2<HjNetData<GameWhiteList>> loadGameWhiteList() {
        return getDataSource().getGameWhiteList();
    }

    @Override
    public RxPermissions requestPermission(FragmentActivity activity) {
        return new RxPermissions(activity);
    }

    @Override
    public HJDevice getDevice() {
        return getDeviceController().getSelectedHJDevice();
    }

    @Override
    public HjDeviceManager getDeviceController() {
        return HjDeviceManager.getInstance();
    }

    /**
     * Passes 2 as the last argument, while refreshUpgrades passes 1. forceSync switches to the
     * Forced variant.
     */
    @Override
    public e_2<HjNetData<List<Upgrade>>> loadUpgrades(String appKey, int type, boolean forceSync) {
        if (forceSync)
            return getDataSource().getUpgradesForced(appKey, type, 2);
        return getDataSource().getUpgrades(appKey, type, 2);
    }

    @Override
    public e_2<HjNetData<List<Upgrade>>> refreshUpgrades(String appKey, int type, boolean forceSync) {
        if (forceSync)
            return getDataSource().getUpgradesForced(appKey, type, 1);
        return getDataSource().getUpgrades(appKey, type, 1);
    }

    /**
     * The pairing is the reverse of the upgrade calls: load passes 1 here, and refresh passes 2 to
     * the list endpoints.
     */
    @Override
    public e_2<HjNetData<ArrayList<HistoryFwBean>>> loadFirmwareHistory(int type, boolean forceSync) {
        if (forceSync)
            return getDataSource().getFwHistoryForced(type, 1);
        return getDataSource().getFwHistory(type, 1);
    }

    /**
     * Uses getFwHistoryList rather than getFwHistory, with 2 as the last argument.
     */
    @Override
    public e_2<HjNetData<ArrayList<HistoryFwBean>>> refreshFirmwareHistory(int type, boolean forceSync) {
        if (forceSync)
            return getDataSource().getFwHistoryListForced(type, 2);
        return getDataSource().getFwHistoryList(type, 2);
    }

    @Override
    public KeyMapUpdater getDataRepository() {
        return NetManager.getInstance().getDataStore();
    }

    /**
     * Does nothing without a selected device. Otherwise it sets the device's type to 0 through
     * syncDeviceInfo.
     */
    @Override
    public void release() {
        HJDevice device = getDevice();
        if (device != null) {
            e_2.a(device).b(RemoteDataSource::syncDeviceInfo)
                    .b(io.reactivex.g.a_2.b())
                    .h();
        }
    }

    //同步device type
    private static String syncDeviceInfo(HJDevice device) {
        // The empty string return carries no data, since only the side effect matters.
        HjDeviceManager.getInstance().setDeviceType(device, 0);
        return "";
    }
}
