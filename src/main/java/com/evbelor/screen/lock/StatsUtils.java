/*
 * Uses UsageStatsManager and AppOpsManager to check usage access and to find the package used most
 * recently. IsUsageStatsRequired reports whether access is still missing, and getPackageRunning
 * calls it first and returns "" unless it says false. usageStatsCheckAllowed asks AppOpsManager
 * directly instead of querying data.
 */
package com.evbelor.screen.lock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class StatsUtils  {

    /**
     * True means access is needed: the check throws SecurityException or the last hour, 1000*3600
     * = 3,600,000 ms, gives no stats. Below API 21 it returns false.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean IsUsageStatsRequired(Context mContext) {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            boolean usageStatsNotAllowed = true;
            try {
                // An empty result for the last hour means usage access has not been granted
                UsageStatsManager mUsageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
                long time = System.currentTimeMillis();
                List<UsageStats> usageStats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, time - 1000*3600, time);
                if(usageStats == null || usageStats.isEmpty()) {
                    usageStatsNotAllowed = true;
                } else {
                    usageStatsNotAllowed = false;
                }
            } catch (SecurityException e) {
                return true;
            }

            return usageStatsNotAllowed;

        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public  static String getPackageRunning(Context mContext, long range) {
        String currentApp = "";
        if(!IsUsageStatsRequired(mContext)) {
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, time - range, time);
            if (stats != null) {
                SortedMap<Long, UsageStats> runningTask = new TreeMap<>();
                for (int i = 0; i < stats.size(); i++) {
                    UsageStats usageStats = stats.get(i);
                    runningTask.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (runningTask != null && !runningTask.isEmpty()) {
                    currentApp = runningTask.get(runningTask.lastKey()).getPackageName();
                }
            }
        }
        return currentApp;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean usageStatsCheckAllowed(Activity mContext) {
        // API 20 and below have no usage access to grant, so this reports allowed.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH){
            return true;
        }
        try {
            AppOpsManager mAppOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
            // Only MODE_ALLOWED counts; any other mode, such as MODE_DEFAULT, returns false.
            return mAppOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                    mContext.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } catch (SecurityException e){
        }
        // Reached only after a SecurityException, which is treated as not allowed.
        return false;
    }


}
