/*
 * Identifies the game a backup belongs to by label, package and version. The decoder restores into
 * folders named by packageName, so that field decides where a restore writes. name holds the
 * installed label when one was available.
 */
package com.jaldara.lib.savefile.domain.attrs;

/**
 * 游戏属性
 */
public class GameAttribute {

    private String name;

    private String packageName;

    private int versionCode;

    private String versionName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
