/*
 * Static helpers with no shared state. They build folder and archive names from a save's package
 * name and version code, and classify a save by substrings of its local path. They also locate and
 * write cached icon files. getGSVpath joins the getSaveNameFold folder with the getGSVName file
 * name. getIconCachePath creates its cache folder as a side effect, so writeIcon can then write to
 * the path it returns.
 */
package com.jaldara.lib.savefile.utils;

import android.os.Environment;

import com.jaldara.lib.savefile.domain.SaveFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * 备份工具类
 *
 */
public class BackupUtil {

    /**
     * Example: package a.b.game with version 12 gives "a.b.game$12"; a null package name is
     * appended as the text "null".
     */
    public static String getSaveNameFold(SaveFile savefile) {
        StringBuilder sb = new StringBuilder();
        String packageName = savefile.getPackageName();
        int version = savefile.getVersionCode();
        sb.append(packageName).append("$").append(version);
        return sb.toString();
    }

    /**
     * 返回GSV存档名称
     */
    public static String getGSVName(SaveFile savefile) {
        String packageName = savefile.getPackageName();
        int version = savefile.getVersionCode();
        // With no dot, lastIndexOf returns -1 and substring(0) keeps the whole name; for a.b.game
        // the segment is "game".
        int idx = packageName.lastIndexOf(".");
        String lastSegment = savefile.getPackageName().substring(idx + 1);
        // The date is taken at call time, so two calls around a date change can give different
        // names, and getGSVpath calls this again each time.
        String date = DateUtil.getDate(Calendar.getInstance(), "");
        StringBuilder sb = new StringBuilder();
        // Example: "game_" + date + "_12.gsv" for a.b.game at version 12.
        sb.append(lastSegment).append("_").append(date).append("_").append(version)
                .append(".gsv");
        return sb.toString();
    }

    public static String getGSVpath(SaveFile savefile) {
        // Returns a relative path with no root directory, e.g. "a.b.game$12/" followed by the
        // dated .gsv name.
        return getSaveNameFold(savefile) + File.separator + getGSVName(savefile);
    }

    /**
     * 获取SaveFile的来源类型
     */
    public static SAVEFILE_TYPE getSaveFileComeType(SaveFile saveFile) {
        // A save with no local path is classed like one whose path matches nothing.
        if (saveFile.getLocalPath() == null) {
            return SAVEFILE_TYPE.local;
        }

        // These are case-sensitive substring tests taken in order, and the first match wins. With
        // the default paths, "/sdcard/TitaniumBackup/x" is Titan, "/sdcard/GameBackup//download/x"
        // is download, and "/sdcard/GameBackup//local/x" is local.
        if (saveFile.getLocalPath().indexOf("TitaniumBackup") != -1) {
            return SAVEFILE_TYPE.Titan;
        } else if (saveFile.getLocalPath().indexOf("download") != -1) {
            return SAVEFILE_TYPE.download;
        } else if (saveFile.getLocalPath().indexOf("user") != -1) {
            // "user" can match anywhere in the path, including inside a longer word.
            return SAVEFILE_TYPE.User;
        } else {
            return SAVEFILE_TYPE.local;
        }
    }

    /**
     * Returns the path of a cache file named by the MD5 of the package name, after making sure its
     * parent folder exists.
     */
    public static String getIconCachePath(String packageName) {
        StringBuilder sb = new StringBuilder();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Example: "<external storage>/GameBackupTemp/iconCache/" followed by the package's
            // MD5.
            sb.append(Environment.getExternalStorageDirectory().getPath())
                    .append(File.separator).append("GameBackupTemp").append(File.separator)
                    .append("iconCache");
            File cacheDir = new File(sb.toString());
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            sb.append(File.separator).append(MD5.md5sum(packageName));
        } else {
            // The fallback already ends in a slash, so the appended separator gives ".../cache//"
            // before the hash; the path still resolves.
            sb.append("/data/data/com.jaldara.gamehelper.backup/cache/");
            File cacheDir = new File(sb.toString());
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            sb.append(File.separator).append(MD5.md5sum(packageName));
        }
        return sb.toString();
    }

    /**
     * Creates or overwrites the file at iconCachePath; an IOException is printed and not rethrown,
     * and nothing is returned, so the caller cannot tell whether the write succeeded.
     */
    public static void writeIcon(byte[] data, String iconCachePath) {
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(iconCachePath);
            output.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 保存文件的来源
     *
     */
    public enum SAVEFILE_TYPE {
        /**
         * 泰坦的备份
         */
        Titan,
        /**
         * 用户创建的
         */
        User,
        /**
         * 存档网站下载的
         */
        download,
        /**
         * 本地创建的
         */
        local;
    }
}
