package com.jaldara.lib.installer.uninstall.impl;

/**
 * The data record a GPK install keeps for its package: size and the data paths it copied.
 */
public class DataInfo {

    private long size;
    /**
     * Holds the record's "paths" array; the field name differs from the key.
     */
    private String[] path;

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String[] getPath() {
        return path;
    }

    public void setPath(String[] path) {
        this.path = path;
    }
}
