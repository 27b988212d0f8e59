/*
 * Drives the main screen: onCreate registers with EventBus, loads notices, binds the device
 * service and registers a device event receiver, and onDestroy unregisters, clears the data
 * repository and releases both. App lists come from the model and pass through buildAppListStream,
 * which merges each app's delete flag from the database on an io thread and hands the visible
 * items to the view on the main thread. Upgrade and firmware-history queries read the
 * "firmware_debug" preference, store upgrades in UpgradeHolder, notify the view and start
 * HjFwDownloadService downloads. onFwDebugSwith sets fwDebugCheckPending, and the next onResume
 * consumes it to rerun the firmware checks; each subscription created in these methods is
 * registered with addDisposable.
 */
package com.melvivan.utman.presenter;

import android.Manifest;
import android.content.Context;
import android.database.sqlite.SQLiteFullException;
import android.os.Bundle;
import android.widget.Toast;

import com.melvivan.base.beans.HjNetData;
import com.melvivan.base.utils.DeviceBrandUtils;
import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.NetworkUtils;
import com.melvivan.base.utils.RxBus;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.R;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.beans.EventMessage;
import com.melvivan.utman.beans.GameWhiteList;
import com.melvivan.utman.beans.HistoryFwBean;
import com.melvivan.utman.beans.MainMultiDataWrapper;
import com.melvivan.utman.beans.NoticeList;
import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.db.entity.AppInfo;
import com.melvivan.utman.db.entity.FwVersionWeakRecord;
import com.melvivan.utman.drag.transfer.ConfigTransfer;
import com.melvivan.utman.firmware.FirmwareUtils;
import com.melvivan.utman.firmware.HjFwDownloadService;
import com.melvivan.utman.helper.DeviceStateHelper;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.hjdevice.DeviceEventReceiver;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceService;
import com.melvivan.utman.hjdevice.strategy.NProStrategy;
import com.melvivan.utman.hjdevice.strategy.V2D3Strategy;
import com.melvivan.utman.mvp.BasePresenter;
import com.melvivan.utman.contract.MainContract;
import com.melvivan.utman.manager.UpgradeHolder;
import com.melvivan.utman.util.PreferenceHelper;
import com.melvivan.utman.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainPresenter extends BasePresenter<MainContract.MainView, MainContract.MainModel> {

    private static final String TAG = "MainPresenter";

    /**
     * Created in initDeviceManager and unregistered in releaseDeviceManager, so
     * releaseDeviceManager needs initDeviceManager to have run first or this field is null.
     */
    private DeviceEventReceiver hjDeviceManager;


    /**
     * Owned by replaceSubscription only; it is not passed to addDisposable, so it is disposed only
     * when a newer one replaces it.
     */
    private Disposable subscription;

    public MainPresenter(MainContract.MainView view, MainContract.MainModel model) {
        super(view, model);
    }

    public void openDeviceInfo() {
        getRouter().build("/ui/activity/device_info").navigation();
    }

    public void openDisconnectQuestion() {
        // Navigation happens only when getLifecycleState() returns exactly 2; any other state
        // returns without opening the screen.
        if (getLifecycleState() != 2) {
            return;
        }
        getRouter().build("/ui/activity/question")
                .withString("question_extra_action", "melvivan.goplay.device.disconnected")
                .navigation();
    }

    /**
     * Starts up to three independent streams: the local app list without saving, the
     * whitelist-merged list with saving (only when the network is available), and the storage
     * permission request. Both list streams end in showMainItems, so they do not wait for each
     * other.
     */
    public void loadAppsAndPermissions(Context context) {
        // No permission required loading first
        Disposable titleDisposable = buildAppListStream(getModel().loadAppList(context), false);
        addDisposable(titleDisposable);
        // Whitelist errors are reported and then replaced by an empty stream, so on failure the
        // flatMap never runs, no second list is delivered, and the view keeps what the local pass
        // showed.
        if (NetworkUtils.isNetworkAvailable(context)) {
            // Request for white list and all app lists and merge
            Disposable appListWithGameWhiteList = buildAppListStream(
                    getModel().loadGameWhiteList()
                            .doOnError(throwable -> GlobalExceptionHelper.getInstance().reportError(throwable))
                            .onErrorResumeNext(Observable.empty())
                            .flatMap(gameWhiteListHjNetData -> {
                        Logger.info(TAG, "GameWhiteList:%s", gameWhiteListHjNetData);
                        return getModel().loadAppList(context).map(appInfos -> {
                            for (AppInfo info : appInfos) {
                                // The whitelist result is checked per app; when it is not OK every
                                // app keeps the flags loadAppList gave it.
                                if (gameWhiteListHjNetData.isOK()) {
                                    for (GameWhiteList.WhiteListBean bean : gameWhiteListHjNetData.getData().getWhiteList()) {
                                        // Matching is by package name; if the whitelist lists a
                                        // package twice, the last matching entry's id is the game
                                        // id kept.
                                        if (bean.getPkg().equals(info.getPkgName())) {
                                            // buildAppListStream later copies the delete flag from
                                            // any database row with the same package, so this
                                            // un-delete only survives for packages not yet in the
                                            // database. Example: an app whose saved row has delete
                                            // true stays hidden even if it is whitelisted.
                                            info.setDelete(false);
                                            info.setGameId(bean.getId());
                                        }
                                    }
                                }
                            }
                            return appInfos;
                        });
                    }), true);

            // Passing true makes the merged list, deleted entries included, be written through
            // addApp.
            addDisposable(appListWithGameWhiteList);
        }
        // The grant result is observed on the main thread; on grant the list is reloaded from the
        // database after a delay, and on refusal only a toast is shown.
        Disposable titleReqPermission = getModel().requestPermission(getView().getHostActivity())
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    if (aBoolean) {//通过请求
                        loadAppsDelayed();
                    } else {
                        ToastUtils.show(
                                getView().getHostActivity(),
                                R.string.read_write_permission_forbid_tips,
                                Toast.LENGTH_SHORT);
                    }
                });
        addDisposable(titleReqPermission);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering here lets onFwDebugSwith receive EventMessage posts; onDestroy unregisters
        // before anything else is released.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        loadNotice();
        bindDeviceService();
        initDeviceManager();
    }

    /**
     * Set by onFwDebugSwith and cleared at the next onResume, so the three firmware requests run
     * once when the screen is visible again, not at the moment the event arrives.
     */
    private boolean fwDebugCheckPending = false;

    @Override
    public void onResume() {
        super.onResume();
        // The device may be null here; the view is still told, and the disconnect question below
        // is opened for that case.
        getView().showDevice(getModel().getDevice());
        getModel().release();
        // Runs on every resume, so the transfer mode is cleared each time the screen returns.
        runAutoMode();
        // Posts a type 0 event with false on resume; onPause posts the same type with true, so
        // subscribers see the pair toggle with visibility.
        postHideBusEvent();
        if (getModel().getDevice() == null) {
            openDisconnectQuestion();
        }

        refreshDeviceMode();

        // The flag is cleared before the requests start, so an exception in one of them does not
        // make them repeat on the next resume.
        if (fwDebugCheckPending) {
            fwDebugCheckPending = false;
            checkFirmwareUpgrade();//Query whether the firmware needs to be upgraded again
            fetchFwHistory();
            fetchCompatFw();
        }
    }

    /**
     * Only a V2D3Strategy connection updates the status, and only when its phone type is not 1;
     * other strategies and a null device leave the view unchanged.
     */
    private void refreshDeviceMode() {
        HJDevice device = getModel().getDevice();
        if (device == null) {
            return;
        }
        NProStrategy strategy = device.getConnection().getStrategy();
        if (strategy instanceof V2D3Strategy) {

            int phoneType = ((V2D3Strategy) strategy).getPhoneType();
            if (phoneType != 1) {
                getView().showDeviceStatus((V2D3Strategy) strategy);
            }


        }
    }

    @Override
    public void onPause() {
        super.onPause();
        postShowBusEvent();
    }

    @Override
    public void onStop() {
        super.onStop();

    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Repository data is cleared after super.onDestroy, then the receiver is unregistered and
        // the service unbound.
        getModel().getDataRepository().clear();
        releaseDeviceManager();
        unbindDeviceService();
    }

    public void postShowBusEvent() {
        RxBus.getDefault().post(new BusEvent(0, true));
    }

    public void postHideBusEvent() {
        RxBus.getDefault().post(new BusEvent(0, false));
    }


    /**
     * Both maps run on an io thread because of subscribeOn; the result or error is delivered on
     * the main thread. The first map copies delete flags from stored rows with the same package
     * name, the second wraps only non-deleted apps. Example: apps A and B, with B stored as
     * deleted, give a one-item list holding A.
     */
    private Disposable buildAppListStream(Observable<List<AppInfo>> sourceStream, boolean shouldSaveOrUpdate) {
        return sourceStream.map(appInfos -> {
            /*Combined with the corresponding operation in the database*/
            List<AppInfo> dbAppInfo = HjDbManager.get().db().appInfoDao().getAllAppInfo();

            Logger.info(TAG, "dbAppInfo:%s", dbAppInfo);
            for (AppInfo info : appInfos) {
                for (AppInfo dbAppInf : dbAppInfo) {
                    // The loop does not stop at a match, so with duplicate stored rows for one
                    // package the last row's flag wins.
                    if (dbAppInf.getPkgName().equals(info.getPkgName())) {
                        info.setDelete(dbAppInf.isDelete());
                    }
                }
            }
            return appInfos;
        }).map(appInfos -> {
            /*Traverse the list of apps and show only the data that needs to be shown*/
            List finalList = new ArrayList<>();
            for (AppInfo info : appInfos) {
                if (!info.isDelete()) {
                    finalList.add(MainMultiDataWrapper.createItem(info));
                }
            }
            Logger.info(TAG, "final result:%s", finalList);
            if (shouldSaveOrUpdate) {
                // The full appInfos list is saved, not finalList, so deleted apps keep their rows
                // and flags.
                HjDbManager.get().db().appInfoDao().addApp(appInfos);
            }
            return finalList;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::showAppList, this::showLoadError);
    }

    private void showAppList(List multiItemInfos) {
        getView().showMainItems(multiItemInfos);
    }

    /**
     * After reporting the error, an SQLiteFullException adds a specific toast, and the view is
     * always given an empty list.
     */
    private void showLoadError(Throwable throwable) {
        GlobalExceptionHelper.getInstance().reportError(throwable);
        if (throwable instanceof SQLiteFullException) {
            getView().showToast(getView().getHostActivity().getString(R.string.sql_full_exception_error_tips));
        }
        getView().showMainItems(new ArrayList<>());
    }

    /**
     * retry(2) resubscribes after up to two errors, so up to three attempts are made before the
     * error reaches GlobalExceptionHelper.
     */
    public void loadNotice() {
        Disposable disposable = getModel().loadNotices()
                .subscribeOn(Schedulers.io())
                .retry(2L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showNotice, GlobalExceptionHelper.getInstance());
        addDisposable(disposable);
    }

    private void showNotice(HjNetData<NoticeList> noticeListHjNetData) {
        getView().showNotice(noticeListHjNetData);
    }

    /**
     * Clears both held upgrades, then loads combined app and firmware upgrades for the device code
     * and current version string; each emitted item goes to UpgradeHolder and the view by type.
     * Returns at once when no device is connected.
     */
    public void upgradeAppAndFirmware() {
        if (getModel().getDevice() == null) {
            return;
        }

        UpgradeHolder.getInstance().setUpgrade(null);
        UpgradeHolder.getInstance().setOtherUpgrade(null);

        String tagApp = "MainPresenter_app";
        String tagFirm = "MainPresenter_firm";
        getView().showMessage(tagApp);
        getView().showMessage(tagFirm);

        int deviceIc = FirmwareUtils.getDeviceCodeInt(getModel().getDevice());
        String nowVersion = getModel().getDevice().getFirmwareVersion().toString();

        //Judge online or test
        boolean isDebug = (boolean) PreferenceHelper.getInstance(getView().getHostActivity()).get("firmware_debug", false);
        Disposable disposable2 =
                getModel().loadUpgrades(nowVersion, deviceIc, isDebug)
                        .map(hjNetData -> {
                            Logger.info(TAG, "app and fw map: %s", hjNetData);
                            // Because each UpgradeHolder setter replaces the previous value,
                            // reversing decides which item of a type is kept last. Example: data
                            // [X, Y] is emitted as Y then X, so X ends up stored if both are of
                            // the same type.
                            if (hjNetData.isOK() && hjNetData.getData().size() > 1) {
                                Collections.reverse(hjNetData.getData());
                            }
                            return hjNetData;
                        })
                        .flatMap(hjNetData -> {
                            // A non-OK response becomes an empty stream, so nothing is emitted and
                            // the holders stay null.
                            if (hjNetData.isOK()) {
                                return Observable.fromIterable(hjNetData.getData());
                            } else {
                                Logger.error(TAG, "app and fw flatMap, error:%s", hjNetData.getMessage());
                                return Observable.empty();
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(upgrade -> {
                            Logger.info(TAG, "app and fw, subscribe:%s", upgrade);
                            if (upgrade != null) {
                                boolean isUpgrade = upgrade.isAppUpgrade();
                                if (isUpgrade) {//When the update type is App
                                    UpgradeHolder.getInstance().setOtherUpgrade(upgrade);
                                    getView().showUpgrade(upgrade);
                                } else {
                                    UpgradeHolder.getInstance().setUpgrade(upgrade);
                                    // The detail dialog is skipped when a stored record marks the
                                    // current version as reverted, but the holder and the
                                    // broadcast below are still set.
                                    if (!isRevertedFwVersion(deviceIc, nowVersion)) {
                                        getView().showUpgradeDetail(upgrade);
                                    }
                                    // The broadcast carries type 4 plus the force flag and target
                                    // version from the upgrade config.
                                    DeviceInfoPresenter.sendFwUpdateBroadcast(getView().getHostActivity(), 4, upgrade.getConfig().isForceUpgrade(), upgrade.getConfig().getVersion());
                                }
                            }
                        }, GlobalExceptionHelper.getInstance());
        addDisposable(disposable2);
    }

    /**
     * POSTING mode runs this on the poster's thread; the fetch methods it calls still subscribe on
     * io. Actions other than the three listed are ignored.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onFwDebugSwith(EventMessage eventMessage) {
        if (eventMessage.getAction().equals("com.melvivan.fw_debug_switch_check")) {
            Logger.info(TAG, "onFwDebugSwitch, and prepare check after resume.");
            fwDebugCheckPending = true;
        } else if (eventMessage.getAction().equals("com.melvivan.fetch_fw_list_info")) {
            fetchFwHistory();
        } else if (eventMessage.getAction().equals("com.melvivan.fetch_usb_compat_fw_info")) {
            fetchCompatFw();
        }
    }

    /**
     * Unlike upgradeAppAndFirmware, this uses refreshUpgrades, clears only the firmware holder and
     * does not reverse the list; the per-item handling is otherwise the same.
     */
    public void checkFirmwareUpgrade() {
        if (getModel().getDevice() == null) {
            return;
        }

        UpgradeHolder.getInstance().setUpgrade(null);
        String tagFirm = "MainPresenter_firm";
        String tagApp = "MainPresenter_app";
        getView().showMessage(tagApp);
        getView().showMessage(tagFirm);

        int deviceIc = FirmwareUtils.getDeviceCodeInt(getModel().getDevice());
        String nowVersion = getModel().getDevice().getFirmwareVersion().toString();

        //Judge online or test
        boolean isDebug = (boolean) PreferenceHelper.getInstance(getView().getHostActivity()).get("firmware_debug", false);
        Disposable disposable = getModel().refreshUpgrades(nowVersion, deviceIc, isDebug).flatMap(hjNetData -> {
            Logger.info(TAG, "fw, flatMap:%s.", hjNetData);
            if (hjNetData.isOK()) {
                return Observable.fromIterable(hjNetData.getData());
            } else {
                Logger.error(TAG, "fw flatMap error:%s", hjNetData.getMessage());
                return Observable.empty();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(upgrade -> {
                    Logger.info(TAG, "fw info, subscribe:%s.", upgrade);
                    if (upgrade != null) {
                        boolean isUpgrade = upgrade.isAppUpgrade();
                        if (isUpgrade) {//When the update type is App
                            UpgradeHolder.getInstance().setOtherUpgrade(upgrade);
                            getView().showUpgrade(upgrade);
                        } else {
                            UpgradeHolder.getInstance().setUpgrade(upgrade);
                            if (!isRevertedFwVersion(deviceIc, nowVersion)) {
                                getView().showUpgradeDetail(upgrade);
                            }
                            DeviceInfoPresenter.sendFwUpdateBroadcast(getView().getHostActivity(), 4, upgrade.getConfig().isForceUpgrade(), upgrade.getConfig().getVersion());
                        }
                    }
                }, GlobalExceptionHelper.getInstance());
        addDisposable(disposable);
    }

    /**
     * Determine whether there are records of downgrading and upgrading the current model
     */
    private boolean isRevertedFwVersion(int deviceIc, String nowVersion) {
        // Records are looked up by the formatted device code; true as soon as one record's version
        // matches the current version, false for a null or empty result.
        List<FwVersionWeakRecord> records = HjDbManager.get().db().fwDao().getRecord(FirmwareUtils.formatVersionByte(deviceIc));
        Logger.info(TAG, "isRevertedFwVer, records:%s.", records);
        if (records != null && records.size() > 0) {
            for (FwVersionWeakRecord record : records) {
                if (FirmwareUtils.isSameVersion(record.getVersion(), nowVersion)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The flatMap runs on io: it stamps every bean with the device code, hands the whole list to
     * the download service, then emits the beans so each gets its own download start on the main
     * thread. A non-OK response starts nothing.
     */
    public void fetchFwHistory() {
        if (getModel().getDevice() == null) {
            return;
        }

        int deviceIc = FirmwareUtils.getDeviceCodeInt(getModel().getDevice());
        Disposable disposable = getModel().loadFirmwareHistory(deviceIc, (boolean) PreferenceHelper.getInstance(getView().getHostActivity()).get("firmware_debug", false))
                .flatMap(hjNetData -> {
                    Logger.info(TAG, "fetchFwHistory,flatMap:%s", hjNetData);
                    if (hjNetData.isOK()) {
                        for (HistoryFwBean bean : hjNetData.getData()) {
                            bean.setDevIc(deviceIc);
                        }
                        HjFwDownloadService.startHistoryListDownload(getView().getHostActivity(), hjNetData.getData(), false);
                        return Observable.fromIterable(hjNetData.getData());
                    } else {
                        return Observable.empty();
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    HjFwDownloadService.startHistoryDownload(getView().getHostActivity(), bean, false, false);
                }, GlobalExceptionHelper.getInstance());
        addDisposable(disposable);
    }

    /**
     * Same flow as fetchFwHistory, but uses refreshFirmwareHistory and passes true as the compat
     * flag to both download calls.
     */
    public void fetchCompatFw() {
        if (getModel().getDevice() == null) {
            return;
        }

        int deviceIc = FirmwareUtils.getDeviceCodeInt(getModel().getDevice());
        Disposable disposable2 = getModel().refreshFirmwareHistory(deviceIc, (boolean) PreferenceHelper.getInstance(getView().getHostActivity()).get("firmware_debug", false))
                .flatMap(hjNetData -> {
                    Logger.info(TAG, "fetchCompatFw, flatMap:%s", hjNetData);
                    if (hjNetData.isOK()) {
                        for (HistoryFwBean bean : hjNetData.getData()) {
                            bean.setDevIc(deviceIc);
                        }
                        HjFwDownloadService.startHistoryListDownload(getView().getHostActivity(), hjNetData.getData(), true);
                        return Observable.fromIterable(hjNetData.getData());
                    } else {
                        return Observable.empty();
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    HjFwDownloadService.startHistoryDownload(getView().getHostActivity(), bean, true, false);
                }, GlobalExceptionHelper.getInstance());
        addDisposable(disposable2);
    }

    /**
     * Reloads the not-deleted apps from the database after a short delay.
     */
    public void loadAppsDelayed() {
        // delay(long, TimeUnit) moves emission to the computation scheduler, so the database read
        // and repository update run there about 500 ms after subscribing; the true result is
        // discarded.
        Disposable disposable = Observable.just(0)
                .subscribeOn(Schedulers.io())
                .delay(500L, TimeUnit.MILLISECONDS)
                .map(integer -> {
                    List<AppInfo> returnList;
                    returnList = HjDbManager.get().db().appInfoDao().getNotDeleteAppInfo();
                    getModel().getDataRepository().updateApps(returnList);
                    return true;
                })
                .subscribe(result -> {
                }, GlobalExceptionHelper.getInstance());
        addDisposable(disposable);
    }

    /**
     * ConfigTransfer is built and cleared off the main thread; only the log line marks completion.
     */
    private void runAutoMode() {
        Disposable disposable = Observable.just(0).subscribeOn(Schedulers.io())
                .map(integer -> {
                    ConfigTransfer configTransfer = new ConfigTransfer(getView().getHostActivity());
                    configTransfer.clearMode();
                    return integer;
                })
                .subscribe(integer -> Logger.info(TAG, "setAutoMode Over"), GlobalExceptionHelper.getInstance());
        addDisposable(disposable);
    }

    public void showTitle(String title) {
        getModel().getDataRepository().updatePackage(title);
    }

    /**
     * Disposes the previous subscription before storing the new one; a null argument simply clears
     * the field after disposal.
     */
    public void replaceSubscription(Disposable newSubscription) {
        if (subscription != null) {
            subscription.dispose();
        }
        subscription = newSubscription;
    }

    public void showDeviceBrandIcon() {
        // Brands are tested in order and the first match wins; any other device gets img_yhxz.
        int imgId = DeviceBrandUtils.isXiaomi() ? R.drawable.img_mi :
                DeviceBrandUtils.isHuawei() ? R.drawable.img_huawei :
                        DeviceBrandUtils.isVivo() ? R.drawable.img_vivo :
                                DeviceBrandUtils.isOppo() ? R.drawable.img_oppo :
                                        DeviceBrandUtils.isSamsung() ? R.drawable.img_samsung :
                                                R.drawable.img_yhxz;
        getView().showFirmwareProgress(imgId);
    }

    public void bindDeviceService() {
        getModel().getDeviceController().connectService(getView().getHostActivity(), HJDeviceService.class);
    }

    public void unbindDeviceService() {
        getModel().getDeviceController().disconnect(getView().getHostActivity());
    }

    public void initDeviceManager() {
        // The host activity is cast to MainActivity, so this presenter requires that host.
        hjDeviceManager = DeviceEventReceiver.create(new DeviceStateHelper((MainActivity) getView().getHostActivity()));
        hjDeviceManager.register(getView().getHostActivity());
    }


    public void releaseDeviceManager() {
        hjDeviceManager.unregister(getView().getHostActivity());
    }

    /**
     * System.exit(0) ends the process; the catch covers an exception thrown by the exit call
     * itself.
     */
    public void exitApp() {
        try {
            System.exit(0);
        } catch (Exception ignored) {
        }
    }
}
