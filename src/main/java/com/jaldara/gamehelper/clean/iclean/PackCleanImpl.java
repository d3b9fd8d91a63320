/*
 * Reports each package's save path, then deletes that one file; the recorded size is returned even
 * if File.delete fails.
 */
package com.jaldara.gamehelper.clean.iclean;

import com.jaldara.gamehelper.installer.domain.InstallPackage;

import java.io.File;

/**
 * Deletes install package files.
 */
public class PackCleanImpl extends AbstractClean<InstallPackage> {

    @Override
    protected long delete(InstallPackage pack) {
        onPath(pack.getSavePath());
        new File(pack.getSavePath()).delete();
        return pack.getSize();
    }
}
