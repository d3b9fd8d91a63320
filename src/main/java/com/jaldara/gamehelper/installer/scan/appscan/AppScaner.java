/*
 * Builds one GameInfo for each installed non-system app other than this one and streams it to the
 * listeners on a new thread started by each start call. Each row gets its label, icon, last update
 * time, data entry and size. Listeners get onScanStart, then one onScanedOne per app, then
 * onScanComplte, all on that thread. setContext must come before start.
 */
package com.jaldara.gamehelper.installer.scan.appscan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jaldara.gamehelper.clean.domain.GameDataDicItem;
import com.jaldara.gamehelper.clean.utils.GameDataDicUtils;
import com.jaldara.gamehelper.installer.bean.GameInfoInstallBean;
import com.jaldara.gamehelper.installer.domain.GameInfo;
import com.jaldara.gamehelper.installer.scan.ScanListener;
import com.jaldara.gamehelper.utils.PinyinUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Lists the installed non-system apps (this one left out) on a new thread, each with the data
 * paths the game-data dictionary holds for it; size = package file + data found.
 */
public class AppScaner {

    private Context context;
    /**
     * A listener registered twice is called once; the set is read on the scan thread.
     */
    private Set<ScanListener<GameInfoInstallBean>> listeners = new HashSet<ScanListener<GameInfoInstallBean>>();
    private GameInfoInstallBean bean = new GameInfoInstallBean();

    public void setContext(Context context) {
        this.context = context;
    }

    public void registerListener(ScanListener<GameInfoInstallBean> listener) {
        listeners.add(listener);
    }

    public void start() {
        new Thread() {
            public void run() {
                for (ScanListener<GameInfoInstallBean> listener : listeners) {
                    listener.onScanStart(bean);
                }
                PackageManager pm = context.getPackageManager();
                for (PackageInfo info : pm.getInstalledPackages(0)) {
                    ApplicationInfo app = info.applicationInfo;
                    // Updated system apps still carry FLAG_SYSTEM, so they are skipped as well.
                    if (app == null || (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                            || info.packageName.equals(context.getPackageName())) {
                        continue;
                    }
                    GameInfo game = new GameInfo();
                    game.setPackageName(info.packageName);
                    game.setName(String.valueOf(pm.getApplicationLabel(app)));
                    game.setIcon(pm.getApplicationIcon(app));
                    game.setModifyTime(info.lastUpdateTime);
                    GameDataDicItem data = GameDataDicUtils.hasData(context, info.packageName);
                    // Without a dictionary entry a placeholder whose single path is "" is used, so
                    // every row has a non-null entry.
                    if (data == null) {
                        data = new GameDataDicItem();
                        data.setDatapaths(new String[] { "" });
                    }
                    game.setPackageDataPaths(data);
                    // File.length gives 0 for an unreadable file; for example, a 40 MB APK with 10
                    // MB of data gives a 50 MB row.
                    long apkSize = app.sourceDir == null ? 0 : new File(app.sourceDir).length();
                    game.setSize(apkSize + data.getSize());
                    // A failed lookup is printed and leaves the default char, so one name cannot
                    // end the scan.
                    try {
                        game.setFistNameChar(PinyinUtils.cn2FirstSpell(game.getName()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for (ScanListener<GameInfoInstallBean> listener : listeners) {
                        listener.onScanedOne(game);
                    }
                }
                for (ScanListener<GameInfoInstallBean> listener : listeners) {
                    listener.onScanComplte(bean);
                }
            }
        }.start();
    }
}
