/*
 * Each callback gets the same InstallPackScanBean that the scanner keeps updating, so an override
 * that stores the bean will later see changed fields; overrides run on the scanner's thread.
 */
package com.jaldara.gamehelper.installer.scan;

import com.jaldara.gamehelper.installer.bean.InstallPackScanBean;
import com.jaldara.gamehelper.installer.domain.Nop;

/**
 * Package scan listener with empty bodies; override what is needed.
 */
public class PackScanListener implements ScanListener<InstallPackScanBean> {

    @Override
    public void onScanStart(InstallPackScanBean bean) {
    }

    @Override
    public void onScaning(InstallPackScanBean bean) {
    }

    @Override
    public void onScanedOne(Nop nop) {
    }

    @Override
    public void onScanError(InstallPackScanBean bean) {
    }

    @Override
    public void onScanComplte(InstallPackScanBean bean) {
    }
}
