/*
 * Names a save's archive by delegating entirely to BackupUtil.getGSVpath, so any change to the
 * path layout belongs there.
 */
package com.jaldara.lib.savefile.creator;

import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.savefile.utils.BackupUtil;

/**
 * "package$version/lastSegment_yyyyMMddHHmmss_version.gsv"
 */
public class TimeLineFileNameCreator implements FileNameCreator {

    @Override
    public String createFileName(SaveFile saveFile) {
        return BackupUtil.getGSVpath(saveFile);
    }
}
