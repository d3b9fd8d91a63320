package com.jaldara.gamehelper.utils;

import com.jaldara.lib.manager.DownloadLimiter;
import com.jaldara.lib.manager.dir.DirType;
import com.jaldara.lib.manager.dir.DirectoryManager;
import com.jaldara.lib.manager.domain.DownloadOptions;
import com.jaldara.lib.manager.listener.DownloadManagerListener;

public class OptionsUtil {

    /**
     * Save files download into the download folder of the app's directory tree (made by
     * DirectoryManager before the download manager is set up), two at a time.
     */
    public static DownloadOptions getDefaultOptions() {
        // A fresh object on each call, so one caller's changes do not reach another.
        DownloadOptions options = new DownloadOptions();
        // The path is read here, so DirectoryManager must already be set up.
        options.downloadBasePath = DirectoryManager.getInstance().getDirPath(DirType.DOWNLOAD);
        options.limiter = new DownloadLimiter(2);
        // Database init success and failure are both ignored.
        options.managerListener = new DownloadManagerListener() {
            @Override
            public void onDatabaseInited() {
            }

            @Override
            public void onDatabaseInitedError() {
            }
        };
        options.keepWakelock = true;
        options.wifiAutoDown = false;
        return options;
    }
}
