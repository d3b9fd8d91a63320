package com.jaldara.lib.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jaldara.lib.utils.CommonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings and device facts. A saved value wins; otherwise the default below is
 * returned (device facts and paths are filled in by init).
 */
public class MzwConfig {

    public static final String SRC_MZW = "mzw";

    /**
     * Source tag sent with server requests; init sets it when given a src.
     */
    public static String SOURCE = "helper";

    private static final MzwConfig instance = new MzwConfig();

    private final Map<String, Object> defaults = new HashMap<String, Object>();

    private SharedPreferences prefs;

    private MzwConfig() {
        defaults.put(ConfigConstants.SETTINGS_SILENTINSTALL.getKey(), Boolean.FALSE);
        defaults.put(ConfigConstants.SETTINGS_EXTERNAL_MOUNT.getKey(), Boolean.FALSE);
        defaults.put(ConfigConstants.SETTINGS_GPKVERIFY.getKey(), Boolean.TRUE);
        defaults.put(ConfigConstants.SETTINGS_DOWNLOAD_ON_WIFI.getKey(), Boolean.TRUE);
        // The device facts start at 0 or at the Build values and are replaced by init.
        defaults.put("mount_success", 0);
        defaults.put("change_language", 0);
        defaults.put("brand", Build.MANUFACTURER);
        defaults.put("model", Build.MODEL);
        defaults.put("sysversion", Build.VERSION.SDK_INT);
        defaults.put("cpu", Build.CPU_ABI);
        defaults.put("density", 0);
        defaults.put("mzwversion", 0);
        defaults.put("sensor", 0);
        defaults.put("camera", 0);
    }

    public static MzwConfig getInstance() {
        return instance;
    }

    /**
     * Opens the settings store (one store whatever the src) and reads the device facts; src, when
     * not null, becomes SOURCE.
     */
    public synchronized void init(Context context, String src) {
        // A null src keeps the current SOURCE, which is "helper" unless an earlier init changed
        // it.
        if (src != null) {
            SOURCE = src;
        }
        prefs = context.getSharedPreferences("mzw_config", Context.MODE_PRIVATE);
        PackageManager pm = context.getPackageManager();
        try {
            defaults.put("mzwversion", pm.getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, mzwversion keeps its default of 0.
            e.printStackTrace();
        }
        defaults.put("density", context.getResources().getDisplayMetrics().densityDpi);
        defaults.put("sensor", pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER) ? 1 : 0);
        defaults.put("camera", pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) ? 1 : 0);
        // These two paths exist only after init. Before it, getValue returns null for them unless
        // one was saved.
        defaults.put("path_updates", new File(context.getFilesDir(), "updates").getAbsolutePath());
        defaults.put(ConfigConstants.SETTINGS_PATH_DOWNLOAD.getKey(),
                CommonUtil.getBasePath(context) + "/jaldara/download");
    }

    public synchronized Object getValue(String key) {
        // A saved value of any key wins, even over the device facts that init reads.
        if (prefs != null && prefs.contains(key)) {
            // getAll() reads the whole store to fetch one key, and the value keeps the type it was
            // saved with.
            return prefs.getAll().get(key);
        }
        return defaults.get(key);
    }

    /**
     * Stores a Boolean, Integer, Long, Float or String (null removes the key); before init the
     * value is kept in memory only.
     */
    public synchronized void saveValue(String key, Object value) {
        if (prefs == null) {
            // Before init the value lives in memory only, and init overwrites it for the keys it
            // fills itself.
            defaults.put(key, value);
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            // Any other type is stored as its toString(), so getValue later returns a String for
            // it.
            editor.putString(key, value.toString());
        }
        // apply() updates memory at once and writes to disk in the background.
        editor.apply();
    }
}
