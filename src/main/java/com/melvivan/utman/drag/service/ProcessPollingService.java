package com.melvivan.utman.drag.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.ProcessUtils;
import com.melvivan.utman.drag.rules.FloatBall;

// 定时轮询 checkPackage 在最近任务中的位置
public class ProcessPollingService extends IntentService {

    private static final String TAG = ProcessPollingService.class.getSimpleName();
    private String checkPackage;

    public ProcessPollingService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        checkTopPackage();
    }

    public static boolean stopped;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "onStartCommand, stop:%s.", stopped);

        if (!stopped) {
            if (intent == null) {
                Logger.error(TAG, "onStartCommand, intent is null, just return");
                return START_NOT_STICKY;
            }

            AlarmManager am = ((AlarmManager) getSystemService(ALARM_SERVICE));
            if (am == null) {
                Logger.error(TAG, "AlarmManager not exists!");
                return START_NOT_STICKY;
            }

            String pkgUpdated = intent.getStringExtra("extra_check_package");
            if (!TextUtils.isEmpty(pkgUpdated)) {
                checkPackage = pkgUpdated;
            }

            int delay = 2500;

            long exeTime = SystemClock.elapsedRealtime() + delay;
            Intent pollIntent = new Intent(this, ProcessPollingService.class);
            pollIntent.putExtra("extra_check_package", checkPackage);
            PendingIntent pendingIntent = PendingIntent.getService(this, 713, pollIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, exeTime, pendingIntent);

            if (TextUtils.isEmpty(checkPackage)) {
                Logger.warn(TAG, "the package for check is empty, dismiss this check request.");
                ProcessUtils.stopped = false;
                ProcessUtils.checking = false;
                am.cancel(pendingIntent);
                stopSelf();
                return START_NOT_STICKY;
            }

        } else {
            stopSelf();
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void checkTopPackage() {
        if (FloatBall.isLollipopOrLater()) {
            int index = ProcessUtils.getRecentIndex(this, checkPackage);
            Intent intent = new Intent("action_update_game_pkg_index");
            intent.putExtra("extra_game_index_in_recent", index);
            sendBroadcast(intent);
            Logger.info(TAG, "checkTopPkg, broadcast sent, pkg:%s index:%s.", checkPackage, index);
        } else {
            ProcessUtils.checkRecentPackage(this, checkPackage);
        }
    }

    @Override
    public void onCreate() {
        Logger.info(TAG, "onCreate()");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
