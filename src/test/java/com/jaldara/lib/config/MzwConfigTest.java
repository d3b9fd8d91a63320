/*
 * Checks the MzwConfig singleton through its init, getValue and saveValue calls under Robolectric.
 * The first test inits with the src "helper" and reads the defaults for settings flags, counters,
 * the download and update paths and device fields. The second writes the mount settings after
 * SetterActivity has run. It then re-inits with null and with "helper" and expects the same values
 * back, read from the one "mzw_config" preferences file.
 */
package com.jaldara.lib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.jaldara.gamehelper.about.SetterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MzwConfigTest {

    @Test
    public void defaultsForEveryKeyTheCodeReads() {
        // Storage is marked mounted first, because the download-path assertion below expects a
        // path under the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        MzwConfig config = MzwConfig.getInstance();
        config.init(app, "helper");
        assertEquals(Boolean.FALSE, config.getValue(ConfigConstants.SETTINGS_SILENTINSTALL.getKey()));
        assertEquals(Boolean.FALSE, config.getValue(ConfigConstants.SETTINGS_EXTERNAL_MOUNT.getKey()));
        assertEquals(Boolean.TRUE, config.getValue(ConfigConstants.SETTINGS_GPKVERIFY.getKey()));
        assertEquals(Boolean.TRUE, config.getValue(ConfigConstants.SETTINGS_DOWNLOAD_ON_WIFI.getKey()));
        // The literal 0 is boxed to Integer for assertEquals(Object, Object), so getValue must
        // return an Integer; a Long or Boolean zero would fail.
        assertEquals(0, config.getValue("mount_success"));
        assertEquals(0, config.getValue("change_language"));
        assertEquals(Environment.getExternalStorageDirectory() + "/jaldara/download",
                config.getValue(ConfigConstants.SETTINGS_PATH_DOWNLOAD.getKey()));
        // Only the prefix is checked: path_updates must lie under the app's internal files
        // directory.
        assertTrue(((String) config.getValue("path_updates")).startsWith(app.getFilesDir().getPath()));
        // Only presence is required for these keys, and the key is passed as the message so a
        // failure names the missing one.
        for (String key : new String[] { "brand", "model", "mzwversion", "sysversion", "cpu", "density",
                "sensor", "camera" }) {
            assertTrue(key, config.getValue(key) != null);
        }
    }

    @Test
    public void settingsAreOneStoreWhateverTheSrc() {
        Application app = RuntimeEnvironment.getApplication();
        MzwConfig config = MzwConfig.getInstance();
        config.init(app, "helper");
        // the settings screen and the install dialog init with SRC_MZW and write the mount settings
        Robolectric.buildActivity(SetterActivity.class).setup();
        config.saveValue(ConfigConstants.SETTINGS_EXTERNAL_MOUNT.getKey(), Boolean.TRUE);
        config.saveValue("mount_success", Integer.valueOf(1));

        // the save-file session inits with null; the splash with "helper" on the next start
        config.init(app, null);
        // The value saved under the earlier init is still read after an init with a null src, so
        // the setting does not depend on the src.
        assertEquals(Boolean.TRUE, config.getValue(ConfigConstants.SETTINGS_EXTERNAL_MOUNT.getKey()));
        config.init(app, "helper");
        assertEquals(1, config.getValue("mount_success"));
        // The flag is also read straight from the "mzw_config" SharedPreferences with mode 0,
        // which shows it was persisted and not only held in memory.
        assertEquals(Boolean.TRUE, app.getSharedPreferences("mzw_config", 0)
                .getBoolean(ConfigConstants.SETTINGS_EXTERNAL_MOUNT.getKey(), false));
    }
}
