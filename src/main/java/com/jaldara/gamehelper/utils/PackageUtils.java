package com.jaldara.gamehelper.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {

    /**
     * The label of an APK file that need not be installed; null when the file is no readable APK.
     */
    public static String getUninstallAPKLabel(String apkPath, PackageManager pm) {
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        ApplicationInfo appInfo = info.applicationInfo;
        // Without these paths loadLabel cannot reach the archive's resources and falls back to the
        // package name.
        appInfo.sourceDir = apkPath;
        appInfo.publicSourceDir = apkPath;
        return appInfo.loadLabel(pm).toString();
    }
}
