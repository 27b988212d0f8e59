/*
 * Lists what the main screen's presenter may ask of its view and its model. The model returns
 * Observables for the app list, notices, the game whitelist, upgrades and firmware history, and
 * exposes the device, its manager, the key-map updater and a permission helper; the view receives
 * the finished results to display. Each network result arrives wrapped in HjNetData, so callers
 * unwrap it before use.
 */
package com.melvivan.utman.contract;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.melvivan.base.beans.HjNetData;
import com.melvivan.utman.beans.GameWhiteList;
import com.melvivan.utman.beans.HistoryFwBean;
import com.melvivan.utman.beans.NoticeList;
import com.melvivan.utman.beans.Upgrade;
import com.melvivan.utman.db.entity.AppInfo;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HjDeviceManager;
import com.melvivan.utman.hjdevice.strategy.V2D3Strategy;
import com.melvivan.utman.manager.KeyMapUpdater;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: its game list, notices, device and upgrade prompts.
 */
public interface MainContract {

    interface MainView {

        FragmentActivity getHostActivity();

        void showDevice(HJDevice device);

        void showDeviceStatus(V2D3Strategy strategy);

        /**
         * The games to show, as MainMultiDataWrapper items.
         */
        void showMainItems(List items);

        void showToast(String message);

        void showNotice(HjNetData<NoticeList> notices);

        void showMessage(String tag);

        void showUpgrade(Upgrade upgrade);

        void showUpgradeDetail(Upgrade upgrade);

        /**
         * Takes a resource id to show, not a progress number.
         */
        void showFirmwareProgress(int imageRes);
    }

    interface MainModel {

        Observable<List<AppInfo>> loadAppList(Context context);

        Observable<HjNetData<NoticeList>> loadNotices();

        Observable<HjNetData<GameWhiteList>> loadGameWhiteList();

        /**
         * Takes the activity because RxPermissions works through a FragmentActivity.
         */
        RxPermissions requestPermission(FragmentActivity activity);

        HJDevice getDevice();

        HjDeviceManager getDeviceController();

        /**
         * The load and refresh variants share one signature, so callers choose between them by
         * name; forceSync is passed through as given.
         */
        Observable<HjNetData<List<Upgrade>>> loadUpgrades(String appKey, int type, boolean forceSync);

        Observable<HjNetData<List<Upgrade>>> refreshUpgrades(String appKey, int type, boolean forceSync);

        Observable<HjNetData<ArrayList<HistoryFwBean>>> loadFirmwareHistory(int type, boolean forceSync);

        Observable<HjNetData<ArrayList<HistoryFwBean>>> refreshFirmwareHistory(int type, boolean forceSync);

        KeyMapUpdater getDataRepository();

        void release();
    }
}
