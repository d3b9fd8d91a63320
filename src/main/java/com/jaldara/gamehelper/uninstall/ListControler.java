package com.jaldara.gamehelper.uninstall;

import android.content.Context;

import com.jaldara.gamehelper.installer.adapter.SortBaseAdapter;
import com.jaldara.gamehelper.installer.domain.InstallPackage;
import com.jaldara.lib.utils.PreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Moves packages between the "not installed" and "installed" lists of the install screen.
 */
public class ListControler {

    private Context context;
    private SortBaseAdapter installedAdapter;
    private SortBaseAdapter uninstallAdapter;

    public ListControler(Context context, SortBaseAdapter installedAdapter, SortBaseAdapter uninstallAdapter) {
        this.context = context;
        this.installedAdapter = installedAdapter;
        this.uninstallAdapter = uninstallAdapter;
    }

    /**
     * The package is now installed: it leaves the "not installed" list and joins the other.
     */
    public void installOne(InstallPackage pack) {
        uninstallAdapter.removeOneItem(pack);
        // 1 marks the package as installed.
        pack.setInstallType(1);
        // Checked first so a package already in the installed list is not added twice.
        if (!installedAdapter.getDataList().contains(pack)) {
            installedAdapter.addForScan(pack);
        }
    }

    /**
     * Moves every not-installed package file of that package name.
     */
    public void installOne(String packageName) {
        // Matches are gathered first so the adapter's list is not walked while its items are
        // removed. packageName must not be null.
        List<InstallPackage> moved = new ArrayList<InstallPackage>();
        for (Object o : uninstallAdapter.getDataList()) {
            InstallPackage pack = (InstallPackage) o;
            if (packageName.equals(pack.getPackageName())) {
                moved.add(pack);
            }
        }
        for (InstallPackage pack : moved) {
            installOne(pack);
        }
    }

    /**
     * True when the scan cache file is still the one the last scan wrote.
     */
    public boolean isCacheLastModifyTime() {
        // 0 means no time was saved. A missing file's lastModified is also 0, and both cases give
        // false.
        long saved = PreferencesUtils.loadPrefLong(context, "cacheTimeKey", 0);
        return saved != 0 && saved == new File(context.getCacheDir(), "scaned.ser").lastModified();
    }

    public void batchRemoveUninstallPck(List<InstallPackage> list) {
        for (InstallPackage pack : list) {
            uninstallAdapter.removeOneItem(pack);
        }
    }

    public void batchRemoveInstallPck(List<InstallPackage> list) {
        for (InstallPackage pack : list) {
            installedAdapter.removeOneItem(pack);
        }
    }
}
