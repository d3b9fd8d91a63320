/*
 * Queries and stops other installed packages through PackageManager and ActivityManager. The three
 * lookups never throw: any failure becomes a fallback of false, -1, or the package name itself.
 * The running checks match the package name against each task's root activity or against each
 * process name.
 */
package com.jaldara.lib.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class SystemApiUtil {

    public static boolean isAppInstall(PackageManager pm, String packageName) {
        try {
            // Only whether this throws matters; a NameNotFoundException, or any other failure,
            // means not installed.
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The installed version code, -1 when the package is not installed.
     */
    public static int versionCode(PackageManager pm, String packageName) {
        try {
            return pm.getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The installed app's label, or the package name when it is not installed.
     */
    public static String queryAppName(PackageManager pm, String packageName) {
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return info.loadLabel(pm).toString();
        } catch (Exception e) {
            return packageName;
        }
    }

    /**
     * True when a task of the package is running.
     */
    public static boolean isRunningTask(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every task the system will report.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
        if (tasks != null) {
            for (ActivityManager.RunningTaskInfo task : tasks) {
                // Tasks are matched by the package of their root activity; a task whose base
                // activity is null is skipped.
                if (task.baseActivity != null && packageName.equals(task.baseActivity.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when a process of the package is running.
     */
    public static boolean isRunningAppProcessInfo(ActivityManager am, String packageName) {
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The name must equal the package exactly, so a process named like
                // "com.example:remote" is not counted.
                if (packageName.equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Kills the package's processes through the shell (needs root).
     */
    public static void killApp(String packageName) {
        CmdUtils.killApp(packageName);
    }

    public static void killAppByApi(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The system kills only processes it regards as background, so a package in the foreground
        // keeps running.
        am.killBackgroundProcesses(packageName);
    }
}
