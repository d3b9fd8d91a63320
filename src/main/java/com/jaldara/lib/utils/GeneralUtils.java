package com.jaldara.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

public class GeneralUtils {

    public static boolean isNetworkEnable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // isConnected leaves out a network that is still connecting.
        return info != null && info.isConnected();
    }

    /**
     * True when the active, connected network is Wi-Fi.
     */
    public static boolean isWifiEnable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isSDCardMouted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free bytes on the external storage, 0 when it is not mounted.
     */
    public static long getAvailableExternalMemorySize() {
        // getUsableSpace counts only the bytes this app may write, which can be fewer than the
        // free bytes.
        return isSDCardMouted() ? Environment.getExternalStorageDirectory().getUsableSpace() : 0;
    }

    public static long getAllExternalMemorySize() {
        return isSDCardMouted() ? Environment.getExternalStorageDirectory().getTotalSpace() : 0;
    }

    /**
     * Free bytes on the storage holding path; a null path means the external storage.
     */
    public static long getAvailableMemorySize(String path) {
        File file = path == null ? Environment.getExternalStorageDirectory() : new File(path);
        // The path need not exist yet. A file that does not exist reports 0.
        return file.getUsableSpace();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Starts the launcher activity of an installed package; nothing happens when it has none.
     */
    public static void startApp(Context context, String packageName) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK is needed because context may not be an Activity, and it gives the game its
            // own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
