package com.jaldara.gamehelper.installer.scan;

import com.jaldara.gamehelper.installer.bean.InstallPackScanBean;

/**
 * Reads the bean's current file into its current package.
 */
public interface ScanParser {

    /**
     * FastPackScaner ignores the return value, so results must be written into the given bean's
     * current package.
     */
    public InstallPackScanBean parser(InstallPackScanBean scanBean);
}
