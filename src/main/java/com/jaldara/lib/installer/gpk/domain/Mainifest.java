package com.jaldara.lib.installer.gpk.domain;

import android.graphics.Bitmap;

/**
 * What mainifest.dat of a .gpk says about the game; appSize and icon are set from the .gpk file
 * and its icon.png.
 */
public class Mainifest {

    /**
     * Each text field is null when its key is missing from mainifest.dat, since getString gives
     * null for an absent key.
     */
    private String packageName;
    private String appName;
    private String versionName;
    /**
     * the folder (<storage root>/Android) the data entries are copied under
     */
    private String copyPath;
    /**
     * Stays 0 after jsonTransMainifest; that parser sets only the four text fields.
     */
    private long appSize;
    /**
     * Stays null unless set; jsonTransMainifest never sets it.
     */
    private Bitmap icon;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getCopyPath() {
        return copyPath;
    }

    public void setCopyPath(String copyPath) {
        this.copyPath = copyPath;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }
}
