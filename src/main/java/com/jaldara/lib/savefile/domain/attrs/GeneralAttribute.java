/*
 * Carries the archive format version, set from SaveFileConstants.VERSION_GSV when a backup's
 * configuration is built.
 */
package com.jaldara.lib.savefile.domain.attrs;

/**
 * 存档格式信息
 */
public class GeneralAttribute {

    private int gsvVersion;

    public int getGsvVersion() {
        return gsvVersion;
    }

    public void setGsvVersion(int gsvVersion) {
        this.gsvVersion = gsvVersion;
    }
}
