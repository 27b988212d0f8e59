package com.melvivan.base.utils;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Where a package stands among the recently used apps (0 = in front).
 */
public class ProcessUtils {

    /** Set while the polling service is stopped or a check is under way. */
    public static boolean stopped = false;
    public static boolean checking = false;

    private static final long RECENT_WINDOW_MS = 60 * 60 * 1000;

    /**
     * The package's place among the apps used in the last hour, most recent first; -1 when it is
     * not among them.
     */
    public static int getRecentIndex(Context context, String pkg) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) {
            return -1;
        }
        long now = System.currentTimeMillis();
        List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - RECENT_WINDOW_MS, now);
        if (stats == null) {
            return -1;
        }
        List<UsageStats> recent = new ArrayList<>(stats);
        Collections.sort(recent, (a, b) -> Long.compare(b.getLastTimeUsed(), a.getLastTimeUsed()));
        for (int i = 0; i < recent.size(); i++) {
            if (recent.get(i).getPackageName().equals(pkg)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Before API 21: finds the package among the running tasks and broadcasts its place as the
     * polling service does.
     */
    @SuppressWarnings("deprecation")
    public static void checkRecentPackage(Context context, String pkg) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(10);
        int index = -1;
        for (int i = 0; tasks != null && i < tasks.size(); i++) {
            if (tasks.get(i).topActivity != null && pkg.equals(tasks.get(i).topActivity.getPackageName())) {
                index = i;
                break;
            }
        }
        Intent intent = new Intent("action_update_game_pkg_index");
        intent.putExtra("extra_game_index_in_recent", index);
        context.sendBroadcast(intent);
    }
}
