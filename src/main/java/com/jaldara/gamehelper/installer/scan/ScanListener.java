package com.jaldara.gamehelper.installer.scan;

import com.jaldara.gamehelper.installer.domain.Nop;

/**
 * Scan callbacks; they come on the scanner's thread.
 */
public interface ScanListener<T> {

    public void onScanStart(T bean);

    public void onScaning(T bean);

    /**
     * One row as found: a GameInfo from AppScaner, an InstallPackage from FastPackScaner.
     */
    public void onScanedOne(Nop nop);

    public void onScanError(T bean);

    public void onScanComplte(T bean);
}
