package com.jaldara.gamehelper.installer.scan.packscan;

import android.content.Context;
import android.os.Environment;

import com.jaldara.gamehelper.installer.bean.InstallPackScanBean;
import com.jaldara.gamehelper.installer.domain.InstallPackage;
import com.jaldara.gamehelper.installer.scan.ScanListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Scans external storage for .apk and .gpk files: it first lists them all, so the progress
 * (current file of file count) is known, then parses and reports them one by one. Both steps end
 * when the scan is cancelled.
 */
public class FastPackScaner extends PackScaner<InstallPackScanBean> {

    public FastPackScaner() {
        // Only the root of external storage is added here.
        addScanPath(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
    }

    @Override
    public void registeListener(ScanListener<InstallPackScanBean> listener) {
        super.registeListener(listener);
    }

    @Override
    protected void listFiles(File file) {
        List<File> found = new ArrayList<File>();
        collect(file, found);
        // Set before any parsing, so the first onScaning already knows the total.
        scanBean.setFileCount(found.size());
        // stop is read before each file, so a cancelled scan ends with currentFileCount below
        // fileCount.
        for (int i = 0; i < found.size() && !stop; i++) {
            scanBean.setCurrentFile(found.get(i).getAbsolutePath());
            scanBean.setCurrentFileCount(i + 1);
            // the parser fills the current package, so each file needs a new one
            scanBean.setCurrentPackage(new InstallPackage());
            scanParser.parser(scanBean);
            // Counts every parsed file, including ones the parser could not read.
            count++;
            for (ScanListener<InstallPackScanBean> listener : listeners) {
                // onScaning comes before onScanedOne for the same file, so listeners see the
                // progress first.
                listener.onScaning(scanBean);
            }
            for (ScanListener<InstallPackScanBean> listener : listeners) {
                listener.onScanedOne(scanBean.getCurrentPackage());
            }
        }
    }

    private void collect(File dir, List<File> found) {
        File[] files = dir.listFiles();
        // listFiles gives null for unreadable folders, which are skipped. After a cancel, the rest
        // of the tree is not listed.
        if (files == null || stop) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, found);
            } else if (f.getName().endsWith(".apk") || f.getName().endsWith(".gpk")) {
                found.add(f);
            }
        }
    }
}
