package com.melvivan.utman.app;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.api.NetManager;
import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.util.PreferenceHelper;
import com.melvivan.utman.util.KeyMapWindowHelper;
import com.tencent.bugly.crashreport.CrashReport;

import cn.sharesdk.framework.ShareSDK;
import cn.smssdk.SMSSDK;

/**
 * The application: sets up the network, the database, the router and crash reporting, and holds
 * the process-wide state (AppState and the two session records).
 */
public class HjApp extends Application {

    private static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";

    private static HjApp instance;

    private final AppState appState = new AppState();
    private final SessionInfo mainSession = new SessionInfo();
    private final SessionInfo backupSession = new SessionInfo();

    public static HjApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(AppActivityTracker.getInstance());
        NetManager.getInstance().init(this);
        HjDbManager.get().init(this);
        ARouter.init(this);
        // Crash reports go to the server on this machine, like every other host the app talks to.
        CrashReport.setServerUrl(ServerConfig.getLocalServer() + "/crash-report");
        CrashReport.initCrashReport(getApplicationContext(), BUGLY_APP_ID, false);
        SMSSDK.initSDK(this);
        ShareSDK.initSDK(this);
        KeyMapWindowHelper.init(this);
    }

    public AppState getAppState() {
        return appState;
    }

    /**
     * Counts connect attempts to one device.
     */
    public SessionInfo getMainSession() {
        return mainSession;
    }

    /**
     * Counts scans that found nothing.
     */
    public SessionInfo getBackupSession() {
        return backupSession;
    }

    /**
     * The firmware debug switch: selects the test server for firmware and shows connection errors.
     */
    public boolean isFirmwareDebug() {
        return (boolean) PreferenceHelper.getInstance(this).get("firmware_debug", false);
    }

    public boolean isForeground() {
        return appState.isForeground();
    }

    public void setForeground(boolean foreground) {
        appState.setForeground(foreground);
    }
}
