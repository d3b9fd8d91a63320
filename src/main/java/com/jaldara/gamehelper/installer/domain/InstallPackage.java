/*
 * One .apk or .gpk file found by a scan, adding to the shared row fields its path, type, install
 * state, package data, icon bytes and UI flags. Its identity is the save path alone: equals and
 * hashCode both use it, so a set keeps one entry per file, and changing other fields does not move
 * an entry within a hash set.
 */
package com.jaldara.gamehelper.installer.domain;

/**
 * A scanned .apk or .gpk file; two packages are equal when they have the same file.
 */
public class InstallPackage extends Nop {

    private static final long serialVersionUID = 1L;

    /**
     * The identity used by equals and hashCode, and the file PackCleanImpl deletes.
     */
    private String savePath;
    /**
     * 1 APK, 2 GPK
     */
    private int type;
    /**
     * 1 installed, 2 not installed
     */
    private int installType;
    private String versionName;
    private String packageName;
    /**
     * PNG of the icon, kept because the Drawable is not serialized
     */
    private byte[] iconBytes;
    private boolean broken;
    private boolean oldPackage;
    private boolean checked;
    /**
     * clean state: -1 idle, 11001 queued, -2 cleaned
     */
    private int cleaned = -1;

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getInstallType() {
        return installType;
    }

    public void setInstallType(int installType) {
        this.installType = installType;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public byte[] getIconBytes() {
        return iconBytes;
    }

    public void setIconBytes(byte[] iconBytes) {
        this.iconBytes = iconBytes;
    }

    public boolean isBroken() {
        return broken;
    }

    public void setBroken(boolean broken) {
        this.broken = broken;
    }

    public void setOldPackage(boolean oldPackage) {
        this.oldPackage = oldPackage;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int isCleaned() {
        return cleaned;
    }

    public void setCleaned(int cleaned) {
        this.cleaned = cleaned;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A package with no save path equals only itself, because the identity check above is then
        // the only way to return true.
        if (!(o instanceof InstallPackage) || savePath == null) {
            return false;
        }
        return savePath.equals(((InstallPackage) o).savePath);
    }

    @Override
    public int hashCode() {
        // A null path hashes to 0, which stays consistent with equals.
        return savePath == null ? 0 : savePath.hashCode();
    }
}
