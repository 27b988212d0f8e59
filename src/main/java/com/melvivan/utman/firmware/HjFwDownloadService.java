/*
 * Downloads firmware image files for the currently selected device into a per-device folder and
 * reports progress as status events on the EventBus. Each start intent is handled on the
 * IntentService worker thread and takes one of three paths. A list of history versions is recorded
 * in the database and in a version file, and old images are pruned. Otherwise a single history
 * version is downloaded, or the version held by UpgradeHolder is. Downloads run asynchronously
 * through OkHttpUtils, so a synchronized pending counter tracks them; the last callback to finish
 * posts the final status and, once the service is destroyed, unregisters it from the EventBus.
 */
package com.melvivan.utman.firmware;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melvivan.base.utils.FileUtils;
import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.base.utils.TimeUtils;
import com.melvivan.utman.beans.EventMessage;
import com.melvivan.utman.beans.HistoryFwBean;
import com.melvivan.utman.beans.Upgrade;
import com.melvivan.utman.manager.UpgradeHolder;
import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.db.entity.FwInfo;
import com.melvivan.utman.util.PreferenceHelper;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HjDeviceManager;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.FileCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HjFwDownloadService extends IntentService {
    private static final String TAG = HjFwDownloadService.class.getSimpleName();
    /**
     * One shared event object: every notifyStatus posts this same instance after changing its
     * status, and it also carries the image A and B paths set before a download starts.
     */
    private EventMessage statusMessage;
    /**
     * Number of downloads queued but not yet finished; changed only through changePending because
     * download callbacks and the worker thread both touch it.
     */
    private int pendingCount;
    /**
     * Last status code actually posted by notifyStatus; this is what onRequestStatus reports, so
     * updateStatus alone does not change it.
     */
    private int status;
    /**
     * Set in onDestroy so the last finishing download knows it must unregister the service from
     * the EventBus.
     */
    private boolean destroyed;

    public HjFwDownloadService() {
        super(TAG);
    }

    /**
     * Sends only the override flag, so onHandleIntent takes the UpgradeHolder path; with reset
     * true, images already on disk are fetched again.
     */
    public static void startOverride(Context context, boolean reset) {
        Intent intent = new Intent(context, HjFwDownloadService.class);
        intent.putExtra("com.melvivan.fw_download_override", reset);
        context.startService(intent);
    }

    /**
     * Starts the single-history path, which downloads that bean's image URLs for its version; for
     * a compat device only the A URL is used.
     */
    public static void startHistoryDownload(Context context, HistoryFwBean bean,
                                            boolean isCompatDevice,
                                            boolean reset) {
        Intent intent = new Intent(context, HjFwDownloadService.class);
        intent.putExtra("com.melvivan.fw_history_bean", bean);
        intent.putExtra("com.melvivan.fw_is_compat", isCompatDevice);
        intent.putExtra("com.melvivan.fw_download_override", reset);
        context.startService(intent);
    }

    /**
     * Starts the list path, which records the versions and prunes old files but downloads nothing,
     * so no override flag is passed.
     */
    public static void startHistoryListDownload(Context context,
                                                ArrayList<HistoryFwBean> beans,
                                                boolean isCompatDevice) {
        Intent intent = new Intent(context, HjFwDownloadService.class);
        intent.putParcelableArrayListExtra("com.melvivan.fw_history_bean_array", beans);
        intent.putExtra("com.melvivan.fw_is_compat", isCompatDevice);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each early exit posts its own status code and returns before any download is queued.
        if (intent == null) {
            Logger.debug(TAG, "null intent dismissed.");
            notifyStatus(3);
            return;
        }

        HJDevice hjDevice = HjDeviceManager.getInstance().getSelectedHJDevice();
        if (hjDevice == null) {
            Logger.debug(TAG, "cannot find selected device.");
            notifyStatus(5);
            return;
        }

        final boolean overrideExistFirmware = intent.getBooleanExtra("com.melvivan.fw_download_override", false);
        final boolean idCompatDevice = intent.getBooleanExtra("com.melvivan.fw_is_compat", false);
        final String urlDirect = intent.getStringExtra("com.melvivan.fw_download_url");

        Parcelable history = intent.getParcelableExtra("com.melvivan.fw_history_bean");
        ArrayList<HistoryFwBean> historyArray = intent.getParcelableArrayListExtra("com.melvivan.fw_history_bean_array");

        String basicPath = ServerConfig.FIRMWARE_DIR; // get basic firmware storage directory.
        // When the "firmware_debug" preference is true the storage root gets a "P" suffix, keeping
        // those images apart from the normal folder.
        final String basicDecodePath = (Boolean) PreferenceHelper.getInstance(this).get("firmware_debug", false)
                ? basicPath + "P"
                : basicPath;
        // Images are stored under a subfolder named by the device code, so each device keeps its
        // own versions.
        final String saveImgPath = FileUtils.joinPath(basicDecodePath, FirmwareUtils.getDeviceCode(hjDevice));

        // The list extra is checked first, so an intent carrying both a list and a single bean
        // only records and prunes.
        if (historyArray != null && historyArray.size() > 0) { // pair#1 multiple firmware file info, multiple fixed version.
            writeVersionInfo(historyArray, saveImgPath, idCompatDevice);
            deleteOldVersions(historyArray, saveImgPath, idCompatDevice);
            EventBus.getDefault().post(new EventMessage("com.melvivan.fw_list_refresh", 0));
        } else if (history instanceof HistoryFwBean) { // pair#2 single history entry, fixed version.
            HistoryFwBean histBean = (HistoryFwBean) history;
            downloadFirmwareImages(histBean.getVersion(), histBean.getUrla(),
                    histBean.getUrlb(), saveImgPath, overrideExistFirmware, idCompatDevice);
            Logger.info(TAG, "parsed history, count:%d; ver:%s.", pendingCount, histBean.getVersion());
        } else if (TextUtils.isEmpty(urlDirect)) { // pair#3 current upgrade info.
            Upgrade upgrade = UpgradeHolder.getInstance().getUpgrade();
            if (upgrade == null) {
                Logger.debug(TAG, "HjUpgrade no data.");
                notifyStatus(4);
                return;
            } else {
                Logger.info(TAG, "override:%b; update:%s.", overrideExistFirmware, upgrade.toString());
            }
            Upgrade.ConfigBean configBean = upgrade.getConfig();
            if (configBean == null || configBean.getUrl() == null) {
                notifyStatus(4);
                return;
            } else {
                // The first config URL is image A and the second is image B; a missing entry
                // becomes null, and downloadBinA or downloadBinB then skips that image because its
                // URL is empty.
                downloadFirmwareImages(configBean.getVersion(),
                        configBean.getUrl().size() > 0 ? configBean.getUrl().get(0) : null,
                        configBean.getUrl().size() > 1 ? configBean.getUrl().get(1) : null,
                        saveImgPath, overrideExistFirmware, false);
                Logger.info(TAG, "parsed, count:%d; ver:%s.", pendingCount, configBean.getVersion());
            }
        }

        // No download was queued (list path, files already present, or empty URLs), so the final
        // status is posted here; otherwise the last download callback posts it.
        if (pendingCount == 0) {
            notifyStatus(2);
        }
    }

    /**
     * Pruning starts only when more than three firmware files are present. For compat devices no
     * max version is kept, so only versions in the new list survive.
     */
    private void deleteOldVersions(ArrayList<HistoryFwBean> newestVersions, String saveDirPath, boolean idCompatDevice) {
        File saveDir = new File(saveDirPath);
        if (saveDir.exists() && saveDir.isDirectory()) {
            ArrayList<String> namedFwFiles = listVersionFiles(saveDir, idCompatDevice);
            if (namedFwFiles != null && namedFwFiles.size() > 3) {
                String maxVersion;
                if (idCompatDevice) {
                    maxVersion = null;
                } else {
                    maxVersion = findMaxVersion(namedFwFiles, newestVersions);
                }
                Logger.info(TAG, "delete out of ver info, max:%s.", maxVersion);
                deleteStaleFiles(saveDir, namedFwFiles, maxVersion, newestVersions);
            }
        }
    }

    private ArrayList<String> listVersionFiles(File saveDir, boolean idCompatDevice) {
        ArrayList<String> namedFwFiles = new ArrayList<>();
        String[] names = saveDir.list();
        if (names != null && names.length > 0) {
            for (String name : names) {
                if (FirmwareUtils.isFirmwareFileName(name, idCompatDevice)) {
                    namedFwFiles.add(name);
                }
            }
        }
        return namedFwFiles;
    }

    /**
     * Returns the newest version among files not in the keep list. The first such candidate must
     * be a "dataImgA" file to seed the maximum; after that any newer file replaces it. Returns
     * null when no candidate qualifies.
     */
    private String findMaxVersion(ArrayList<String> namedFwFiles, ArrayList<HistoryFwBean> not) {
        String maxVersion = null;
        for (String fileName : namedFwFiles) {
            String fileVer = FirmwareUtils.extractFirmwareVersion(fileName, 0);
            boolean isInMustKeepList = containsVersion(not, fileVer);
            if (!isInMustKeepList) {
                if (maxVersion == null) {
                    boolean validName = fileName.startsWith("dataImgA");
                    if (!validName) {
                        continue;
                    } else {
                        maxVersion = fileVer;
                    }
                } else {
                    if (FirmwareUtils.isVersionNewer(fileVer, maxVersion, false)) {
                        maxVersion = fileVer;
                    }
                }
            }
        }
        return maxVersion;
    }

    /**
     * Deletes every listed file whose version is neither the kept maximum nor in the new version
     * list.
     */
    private void deleteStaleFiles(File saveDir, ArrayList<String> namedFwFiles, String maxVersion,
                                  ArrayList<HistoryFwBean> not) {
        if (namedFwFiles != null) {
            for (String fileName : namedFwFiles) {
                String fileVer = FirmwareUtils.extractFirmwareVersion(fileName, 2);
                boolean isNotDeletion = FirmwareUtils.isSameVersion(fileVer, maxVersion)
                        || containsVersion(not, fileVer);
                if (!isNotDeletion) {
                    File file = new File(saveDir, fileName);
                    boolean deleted = FileUtils.deleteFile(file, false);
                    Logger.debug(TAG, "deleted:%s(%b).", file.getAbsolutePath(), deleted);
                }
            }
        }
    }

    private boolean containsVersion(ArrayList<HistoryFwBean> entries, String version) {
        if (entries == null) {
            return false;
        }
        for (HistoryFwBean entry : entries) {
            if (FirmwareUtils.isSameVersion(entry.getVersion(), version)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The database rows for these versions are deleted and then inserted again, so each one is
     * replaced with a fresh add time and checksum. The same entries are joined into a bracketed,
     * comma-separated string and written to "version" or "compat_ver" in the device folder.
     */
    private void writeVersionInfo(ArrayList<HistoryFwBean> historyArray, String saveDirPath, boolean isCompatD) {
        StringBuilder builder = new StringBuilder("[");
        FwInfo[] infoArr = new FwInfo[historyArray.size()];
        HistoryFwBean historyFwBean;
        for (int i = 0; i < historyArray.size(); i++) {
            historyFwBean = historyArray.get(i);
            if (historyFwBean == null) {
                continue;
            }
            builder.append(historyFwBean.toString()).append(",");
            infoArr[i] = new FwInfo(historyFwBean.getDevIc(), isCompatD ? 1 : 0, historyFwBean.getVersion());
            infoArr[i].setAddTime(TimeUtils.currentTimeMillis());
            infoArr[i].setMd5Checksum(extractMd5(historyFwBean.getUrla()));
        }
        int delCount = HjDbManager.get().db().accessFwInfo().delete(infoArr);
        long[] inserted = HjDbManager.get().db().accessFwInfo().insert(infoArr);

        // Replaces the trailing comma left by the loop with the closing bracket.
        builder.replace(builder.length() - 1, builder.length(), "]");
        String saveFwInfoFile = FileUtils.joinPath(saveDirPath,
                isCompatD ? "compat_ver" : "version");
        Logger.info(TAG, "db#deleted:%d rows; and insert:%d rows.\n" +
                "sd#write version info:%s to %s.", delCount, inserted.length,
                builder.toString(), saveFwInfoFile);
        FileUtils.writeFile(saveFwInfoFile, builder.toString(), false);
    }

    /**
     * Treats the A URL as an MD5 checksum when, after dashes are removed, it is exactly 32 hex
     * digits; for example an 8-4-4-4-12 dashed form of 36 characters becomes 32 digits and is
     * returned. Anything else yields an empty string.
     */
    private String extractMd5(String url) {
        url = FileUtils.removeChar(url, '-');
        Pattern md5Pattern = Pattern.compile("^[\\da-fA-F]{32}$");
        return md5Pattern.matcher(url).matches() ? url : "";
    }

    private void downloadFirmwareImages(String version,
                                        String urlA, String urlB,
                                        String dirPath,
                                        boolean override,
                                        boolean isCompatDevice) {
        // The version is added to the base file name, so several versions can sit side by side in
        // the folder.
        String binAName = FileUtils.appendToFileName(
                isCompatDevice ? "dataCompatImg.bin" : "dataImgA.bin",
                version);
        downloadBinA(urlA, new File(dirPath, binAName), override);
        // Compat devices have only one image, so image B is never fetched for them.
        if (isCompatDevice) {
            return;
        }
        String binBName = FileUtils.appendToFileName("dataImgB.bin", version);
        downloadBinB(urlB, new File(dirPath, binBName), override);
    }

    private void downloadBinA(String urlA, File binA, boolean override) {
        // Sets status 8 on the shared message without posting it or changing the reported status
        // field.
        updateStatus(8);
        // An existing file is kept unless override is set; the pending count is raised before the
        // request starts so the worker's final zero check sees it.
        if (!binA.exists() || override) {
            if (!TextUtils.isEmpty(urlA)) {
                statusMessage.setImgAPath(binA.getAbsolutePath());
                changePending(1);
                downloadBin(urlA, binA.getParent(), binA.getName());
            }
        }
    }

    private void downloadBinB(String urlB, File binB, boolean override) {
        if (!binB.exists() || override) {
            if (!TextUtils.isEmpty(urlB)) {
                statusMessage.setImgBPath(binB.getAbsolutePath());
                changePending(1);
                downloadBin(urlB, binB.getParent(), binB.getName());
            }
        }
    }

    /**
     * Synchronized because the worker thread raises the count while download callbacks lower it.
     * Called with 0 from onDestroy, it only checks whether the service can unregister now.
     */
    private synchronized int changePending(int delta) {
        pendingCount += delta;
        // A stopped service keeps answering status requests until its last download ends.
        if (pendingCount == 0 && destroyed) {
            EventBus.getDefault().unregister(this);
        }
        return pendingCount;
    }

    /**
     * Posts status 1 with the shared message, then fetches the file with a 10,000 ms (10 s) read
     * timeout and writes it to dir/fileName through FileCallback.
     */
    private void downloadBin(final String url, final String dir, final String fileName) {
        notifyStatus(1);
        OkHttpUtils.get(url)
                .readTimeOut(10000L)
                .execute(new FileCallback(dir, fileName) {
                    @Override
                    public void onSuccess(File file, Call call, Response response) {
                        ResponseBody body = response.body();
                        // The count is lowered before the size check, so only the callback that
                        // brings it to zero posts a final status; an earlier failure is only
                        // logged.
                        final int count = changePending(-1);
                        Logger.info(TAG, "bin file written finished, path:%s; " +
                                        "file size:%d; res size:%d; count:%d.",
                                FileUtils.joinPath(dir, fileName), file.length(),
                                body != null ? body.contentLength() : null,
                                count);
                        // a downloaded file whose size differs from a known response length is discarded
                        if (file.exists() && file.isFile() && (body == null
                                || (body.contentLength() >= 0 && body.contentLength() != file.length()))) {
                            boolean deleted = file.delete();
                            if (count == 0) {
                                notifyStatus(7);
                            }
                            Logger.debug(TAG, "bin file check error, and deleted:%s; url:%s.", deleted, url);
                        } else if (count == 0) {
                            notifyStatus(2);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        final int count = changePending(-1);
                        Logger.debug(TAG, "fw bin file fetch error:%s; count:%d.", url, count);
                        if (count == 0) {
                            notifyStatus(6);
                        }
                    }
                });
    }

    /**
     * Runs on the posting thread and answers a status check with the last posted code; other
     * actions, including this service's own status posts, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onRequestStatus(EventMessage event) {
        if (event.getAction().equals("com.melvivan.event.CHECK_FW_DOWNLOAD_STATUS")) {
            EventBus.getDefault().post(new EventMessage(
                    "com.melvivan.event.NOTIFY_FW_DOWNLOAD_STATUS",
                    status));
        }
    }

    private void updateStatus(int status) {
        if (statusMessage == null) {
            statusMessage = new EventMessage("com.melvivan.event.NOTIFY_FW_DOWNLOAD_STATUS", status);
        } else {
            statusMessage.setStatus(status);
        }
    }

    private void notifyStatus(int status) {
        updateStatus(status);
        this.status = status;
        EventBus.getDefault().post(statusMessage);
    }

    @Override
    public void onCreate() {
        Logger.info(TAG, "onCreate");
        // Posted before registering, so the service does not receive its own first status event.
        notifyStatus(0);
        EventBus.getDefault().register(this);
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy");
        // The IntentService may be destroyed while downloads still run; unregistering now happens
        // only if none are pending, otherwise the last callback does it through changePending.
        destroyed = true;
        changePending(0);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }
}
