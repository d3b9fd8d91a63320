/*
 * Stores and returns the last scan bean; the getter takes a Context because the bean's own Context
 * is transient.
 */
package com.jaldara.gamehelper.installer.scan.packscan;

import android.content.Context;

import com.jaldara.gamehelper.installer.bean.InstallPackScanBean;

/**
 * Keeps the last scan result.
 */
public interface ScanCacheManager {

    public void setScanCache(InstallPackScanBean scanBean);

    public InstallPackScanBean getScanCache(Context context);
}
