/*
 * Fetches per-package key-mapping files, a version file and a data file, from a remote directory
 * and keeps local copies under a touch-data folder, replacing an existing local copy when the
 * remote version number is higher. updateApps and updatePackage pass packages to io-thread Rx
 * subscriptions that call updateKeyMap, which adds each package to an updated or a failed list
 * shared by all calls; nothing shown here clears those lists. updateKeyMap reports to the listener
 * itself unless batchMode is set, while updateApp and notifyListener report both accumulated lists
 * after every package in any mode. All subscriptions sit in one CompositeDisposable that clear and
 * dispose cancel.
 */
package com.melvivan.utman.manager;

import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.db.entity.AppInfo;
import com.melvivan.utman.exception.TouchDataException;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.util.DataFileUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class KeyMapUpdater {

    private UpdateListener listener;
    /**
     * Remote base; each package's files are fetched from rootDir/pkg/.
     */
    private String rootDir = ServerConfig.DOWNLOAD_URL;
    private boolean logEnabled = false;
    private String tag = "DataHandle";
    private DeviceType deviceType = DeviceType.PHONE;
    private boolean batchMode = false;

    /**
     * Local base; each package gets its own subfolder holding default.v and default.d.
     */
    private String touchDataDir = ServerConfig.UTMAN_DIR + "touchdata/";

    private CompositeDisposable disposables;
    /**
     * These lists accumulate package names across every run, and the listener is handed these same
     * list objects each time.
     */
    private final List<String> failedPackages = new ArrayList<>();
    private final List<String> updatedPackages = new ArrayList<>();

    public enum DeviceType {
        PHONE, TV
    }

    public interface UpdateListener{
        void onUpdateSuccess(List<String> data);
        void onUpdateFailed(List<String> data);
    }

    public KeyMapUpdater() {
        disposables = new CompositeDisposable();
    }

    public void updateApps(List<AppInfo> data) {
        // Nothing shown resets this, so after the first batch updateKeyMap leaves every listener
        // call to updateApp and notifyListener, for later single-package updates too.
        batchMode = true;
        // All packages go through one io-thread subscription, so the packages in a batch are
        // processed one after another.
        disposables.add(Observable.fromIterable(data)
                .subscribeOn(Schedulers.io())
                .subscribe((Consumer<AppInfo>) appInfo -> {
                    updateApp(appInfo);
                }));
    }

    private void updateApp(AppInfo data){
        updateKeyMap(data.getPkgName());
        // Both lists are reported after each package whenever they are non-empty, so the listener
        // sees lists that grow over the batch rather than one final result.
        if(failedPackages.size() > 0 && listener != null){
            listener.onUpdateFailed(failedPackages);
        }
        if(updatedPackages.size() > 0 && listener != null){
            listener.onUpdateSuccess(updatedPackages);
        }
    }

    public void updatePackage(String data) {
        disposables.add(Observable.just(data)
                .subscribeOn(Schedulers.io())
                .map(pkgName -> {
                    return refreshKeyMap(pkgName);
                })
                .subscribe((Consumer<String>) pkgName -> {
                    notifyListener(pkgName);
                }, GlobalExceptionHelper.getInstance()));
    }

    private String refreshKeyMap(String pkgName){
        updateKeyMap(pkgName);
        return pkgName;
    }

    private void notifyListener(String pkgName){
        if(failedPackages.size() > 0 && listener != null){
            listener.onUpdateFailed(failedPackages);
        }
        if(updatedPackages.size() > 0 && listener != null){
            listener.onUpdateSuccess(updatedPackages);
        }
    }

    /**
     * Compares the first line of the remote version file with the first line of the local one. No
     * remote lines marks the package failed; no local lines downloads both files straight into
     * place; if the remote number is higher, for example 5 against 3, both files are downloaded to
     * temp files, checked and renamed into place. Being public, it also runs synchronously on the
     * caller's thread.
     */
    public void updateKeyMap(String pkg) {
        String dataDir = touchDataDir + "/" + pkg,
        v = rootDir + "/" + pkg + "/default.v",
        d = rootDir + "/" + pkg + "/default.d";
         // TV devices fetch t.v and t.d remotely but still store them under the default local
         // names.
         if (deviceType == DeviceType.TV) {
            v = rootDir + "/" + pkg + "/t.v";
        }

        String v_val = touchDataDir + "/" + pkg + "/default.v";

        if (deviceType == DeviceType.TV) {
            d = rootDir + "/" + pkg + "/t.d";
        }

        Logger.logFormatted(tag, "update key map data, v:%s; d:%s.", v, d);

        String d_val = touchDataDir + "/" + pkg + "/default.d",
                tempv = touchDataDir + "/" + pkg + "/default.v.tmp",
                tempd = touchDataDir + "/" + pkg + "/default.d.tmp";

        File dir = new File(dataDir);
        List<String> _v = DataFileUtils.readUrlLines(v);
        if (_v.size() > 0) {
            // If mkdirs fails, the shared touch-data folders are ensured and a single-level mkdir
            // is retried; a failure is only logged and the code carries on.
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    if (DataFileUtils.ensureTouchDataDirs()) {
                        if (!dir.mkdir()) {
                            Logger.e(tag, "创建文件夹" + dataDir + "失败");
                        }
                    } else {
                        Logger.e(tag, "创建文件夹" + touchDataDir + "失败");
                    }
                }
            }
            List<String> val = DataFileUtils.readLines(v_val);
            if(val.size() > 0) {
                try {
                    // only replace the local data when the remote version number is newer
                    int _i_v = Integer.parseInt(_v.get(0).trim()),
                            _i_val = Integer.parseInt(val.get(0).trim());
                    if (_i_v > _i_val) {
                        // Data is downloaded to .tmp files first, so a bad download does not
                        // overwrite the current local copy.
                        DataFileUtils.downloadFile(d, tempd);
                        DataFileUtils.downloadFile(v, tempv);
                        // Only the data file is checked, and the version file is renamed only
                        // after the data rename succeeds, so the local version moves forward only
                        // together with checked data.
                        if (DataFileUtils.isValidDataFile(tempd)) {
                            if (DataFileUtils.renameFile(tempd, d_val)) {
                                DataFileUtils.renameFile(tempv, v_val);
                                synchronized (updatedPackages) {
                                    updatedPackages.add(pkg);
                                }
                                if (!batchMode && listener != null) {
                                    listener.onUpdateSuccess(updatedPackages);
                                }
                            } else {
                                DataFileUtils.deleteFileOnExit(tempd);
                                DataFileUtils.deleteFileOnExit(tempv);
                                synchronized (failedPackages) {
                                    failedPackages.add(pkg);
                                }
                                if (logEnabled) {
                                    Logger.e(tag, "重命名失败" + pkg);
                                }
                                if (!batchMode && listener != null) {
                                    listener.onUpdateFailed(failedPackages);
                                }
                            }
                        } else {
                            DataFileUtils.deleteFileOnExit(tempd);
                            DataFileUtils.deleteFileOnExit(tempv);
                            synchronized (failedPackages) {
                                failedPackages.add(pkg);
                            }
                            if (logEnabled) {
                                Logger.e(tag, "数据校验失败" + pkg);
                            }
                            if (!batchMode && listener != null) {
                                listener.onUpdateFailed(failedPackages);
                            }
                        }
                    } else {
                        // A remote number equal to or below the local one, for example 3 against
                        // 3, puts the package in the failed list and leaves the local files as
                        // they are.
                        synchronized (failedPackages) {
                            failedPackages.add(pkg);
                        }
                        if (!batchMode && listener != null) {
                            listener.onUpdateFailed(failedPackages);
                        }
                    }
                } catch (NumberFormatException e) {
                    try {
                        DataFileUtils.deleteFileOnExit(v_val);
                        DataFileUtils.deleteFileOnExit(d_val);
                        DataFileUtils.downloadFile(v,v_val);
                        DataFileUtils.downloadFile(d,d_val);
                    } catch (Exception e1) {
                        GlobalExceptionHelper.getInstance().reportError(new TouchDataException(e1, "本地有文件,但是文件格式错误,保存网络文件时，抛异常"));
                        synchronized (failedPackages) {
                            failedPackages.add(pkg);
                        }
                        if (!batchMode && listener != null) {
                            listener.onUpdateFailed(failedPackages);
                        }
                        return;
                    }
                    synchronized (updatedPackages) {
                        updatedPackages.add(pkg);
                    }
                    if (!batchMode && listener != null) {
                        listener.onUpdateSuccess(updatedPackages);
                    }
                }  catch (Exception e) {
                    GlobalExceptionHelper.getInstance().reportError(new TouchDataException(e, "未知异常"));
                    synchronized (failedPackages) {
                        failedPackages.add(pkg);
                    }
                    if (!batchMode && listener != null) {
                        listener.onUpdateFailed(failedPackages);
                    }
                    return;
                }
            } else {
                // No local version lines: both remote files are saved straight to their final
                // paths.
                try {
                    DataFileUtils.downloadFile(v,v_val);
                    DataFileUtils.downloadFile(d,d_val);
                } catch (Exception e) {
                    GlobalExceptionHelper.getInstance().reportError(new TouchDataException(e, "未知异常"));
                    if (logEnabled) {
                        Logger.e(tag, "本地没有文件,保存网络文件时，抛异常");
                    }
                    synchronized (failedPackages) {
                        failedPackages.add(pkg);
                    }
                    if (!batchMode && listener != null) {
                        listener.onUpdateFailed(failedPackages);
                    }
                    return;
                }
                synchronized (updatedPackages) {
                    updatedPackages.add(pkg);
                }
                if (!batchMode && listener != null) {
                    listener.onUpdateSuccess(updatedPackages);
                }
            }
        } else {
            // An empty remote version read marks the package failed without touching the local
            // files.
            if (logEnabled) {
                Logger.e(tag, "网络" + "  没有文件" + pkg);
            }
            synchronized (failedPackages) {
                failedPackages.add(pkg);
            }
            if (!batchMode && listener != null) {
                listener.onUpdateFailed(failedPackages);
            }
        }

    }

    /**
     * Drops the updates still running; later ones can still be started.
     */
    public void clear(){
        if(disposables != null){
            disposables.clear();
        }
    }

    /**
     * Unlike clear, disposing the composite also disposes any subscription added afterwards, so
     * later update calls do not run.
     */
    public void dispose(){
        if(disposables != null){
            disposables.dispose();
        }
    }
}
