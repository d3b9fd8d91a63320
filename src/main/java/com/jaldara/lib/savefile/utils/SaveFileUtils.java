package com.jaldara.lib.savefile.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 存档工具
 */
public class SaveFileUtils {

    public static boolean isSDCardMouted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 存档列表显示的日期 */
    public static String formatSaveFileDate(Date date) {
        // Locale.US keeps the digits ASCII. The device's time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
    }

    /** 配置里的创建日期 */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    public static String getCpuType() {
        // The preferred ABI comes first in SUPPORTED_ABIS. CPU_ABI is used only when that list is
        // empty.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
    }

    /** 游戏内部数据的根目录 */
    public static final String DATA_ROOT = "/data/data/";

    /**
     * Opens another app's data folder to this app the way TitaniumDecoder does (root, busybox,
     * chown to this app, modes kept). Returns 0, or -1001 not rooted, -1002 busybox not installed,
     * -1003 chown failed.
     */
    public static int openDataDir(Context context, String packageName) {
        // The checks run in order, and the first one that fails decides the code returned.
        if (!OS.isRooted()) {
            return -1001;
        }
        // Probing again after an install stores the flag that makes chmodDir use the private busybox.
        if (!OS.busyboxInstalled(context) && !(OS.installBusybox(context) && OS.busyboxInstalled(context))) {
            return -1002;
        }
        // The folder is given this app's uid so it can read and write the game's files.
        // closeDataDir gives it back.
        if (!OS.chownDir(DATA_ROOT + packageName, android.os.Process.myUid(), context)) {
            return -1003;
        }
        return 0;
    }

    /** Gives the folder back to its game. */
    public static void closeDataDir(Context context, String packageName) {
        try {
            // The game's uid is looked up fresh. If the package is not installed,
            // getApplicationInfo throws and the folder stays with this app.
            OS.chownDir(DATA_ROOT + packageName, context.getPackageManager().getApplicationInfo(packageName, 0).uid, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
