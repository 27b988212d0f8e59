/*
 * Backs the main screen with the local user-app list and several network requests made through
 * ManagerModel's data source. Those requests cover notices, the game whitelist, upgrade lists and
 * firmware history. Each upgrade and history method chooses between two endpoints by the forceSync
 * flag. It also passes a fixed integer that differs between the load and refresh variants. Device
 * access goes through the HjDeviceManager singleton. release starts a background device-type write
 * for the selected device.
 */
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

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 远程数据
 */
public class RemoteDataSource extends ManagerModel implements MainContract.MainModel {

    @Override
    public Observable<List<AppInfo>> loadAppList(Context context) {
        return Observable.just(context)
                .map(AppInfoUtils::getUserApps);
    }

    @Override
    public Observable<HjNetData<NoticeList>> loadNotices() {
        // The brand code is sent in its decimal string form.
        return getDataSource().getNoticeList(String.valueOf(DeviceBrandUtils.getBrandCode()));
    }

    @Override
    public Observable<HjNetData<GameWhiteList>> loadGameWhiteList() {
        return getDataSource().getGameWhiteList();
    }

    @Override
    public RxPermissions requestPermission(FragmentActivity activity) {
        // A new RxPermissions is built on each call, bound to the given activity.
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

    @Override
    public Observable<HjNetData<List<Upgrade>>> loadUpgrades(String appKey, int type, boolean forceSync) {
        // forceSync true routes to the DevHost endpoint; both branches pass 2 here, whereas
        // refreshUpgrades passes 1.
        if (forceSync)
            return getDataSource().getUpgradeDevHost(appKey, type, 2);
        return getDataSource().getUpgrade(appKey, type, 2);
    }

    @Override
    public Observable<HjNetData<List<Upgrade>>> refreshUpgrades(String appKey, int type, boolean forceSync) {
        if (forceSync)
            return getDataSource().getUpgradeDevHost(appKey, type, 1);
        return getDataSource().getUpgrade(appKey, type, 1);
    }

    @Override
    public Observable<HjNetData<ArrayList<HistoryFwBean>>> loadFirmwareHistory(int type, boolean forceSync) {
        // Here load passes 1 and refresh passes 2, the reverse of the upgrade pair, and refresh
        // uses the Alt endpoints.
        if (forceSync)
            return getDataSource().getUpgradeHistoryDevHost(type, 1);
        return getDataSource().getUpgradeHistory(type, 1);
    }

    @Override
    public Observable<HjNetData<ArrayList<HistoryFwBean>>> refreshFirmwareHistory(int type, boolean forceSync) {
        if (forceSync)
            return getDataSource().getUpgradeHistoryDevHostAlt(type, 2);
        return getDataSource().getUpgradeHistoryAlt(type, 2);
    }

    @Override
    public KeyMapUpdater getDataRepository() {
        return NetManager.getInstance().getDataStore();
    }

    @Override
    public void release() {
        // With no selected device, release does nothing.
        HJDevice device = getDevice();
        if (device != null) {
            // The write is subscribed on the io scheduler and its Disposable is not kept, so
            // release returns without waiting for it.
            Observable.just(device).map(RemoteDataSource::syncDeviceInfo)
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        }
    }

    //同步device type
    private static String syncDeviceInfo(HJDevice device) {
        // Sets the device's type to 0; the empty string only gives map a non-null result, which
        // RxJava 2 requires.
        HjDeviceManager.getInstance().setDeviceType(device, 0);
        return "";
    }
}
