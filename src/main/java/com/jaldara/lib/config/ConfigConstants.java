/*
 * Each constant carries the preference key MzwConfig stores that setting under; code looks
 * settings up with getKey(), not name().
 */
package com.jaldara.lib.config;

/**
 * Keys of the user settings kept by MzwConfig.
 */
public enum ConfigConstants {

    SETTINGS_SILENTINSTALL("settings_silentinstall"),
    SETTINGS_EXTERNAL_MOUNT("settings_external_mount"),
    SETTINGS_GPKVERIFY("settings_gpkverify"),
    SETTINGS_PATH_DOWNLOAD("settings_path_download"),
    SETTINGS_DOWNLOAD_ON_WIFI("settings_download_on_wifi");

    private final String key;

    ConfigConstants(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
