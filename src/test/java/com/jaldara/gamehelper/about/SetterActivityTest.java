/*
 * Checks the settings screen in two ways. The first test reaches the screen through the home menu
 * and expects a toggle to be refused without root. The second test uses the TwoStorages shadow for
 * ContextImpl through @Config, so only that test sees a second storage and the card row. Toggle
 * results are read back from the MzwConfig singleton, which holds the value the activity stored in
 * this process.
 */
package com.jaldara.gamehelper.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import com.jaldara.gamehelper.IndexActivity;
import com.jaldara.lib.config.ConfigConstants;
import com.jaldara.lib.config.MzwConfig;
import com.kkinstaller.helper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SetterActivityTest {

    @Test
    public void settingsFromHomeMenuRefuseChangesWithoutRoot() {
        // Storage is marked mounted before any activity is built, so the home screen and the
        // settings screen both set up with a mounted card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.mzw_main_setting);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SetterActivity.class.getName(), started.getComponent().getClassName());

        SetterActivity setter = Robolectric.buildActivity(SetterActivity.class, started).setup().get();
        // one storage only: the SD row is hidden
        assertEquals(View.GONE, setter.findViewById(R.id.mzw_settings_exsdcard_layout).getVisibility());

        // Under Robolectric the app has no root. Clicking auto-install is therefore expected to
        // leave the box unchecked, show the no-root toast and store FALSE for silent install.
        CheckBox auto = setter.findViewById(R.id.mzw_setting_auto_install);
        auto.performClick();
        assertFalse(auto.isChecked());
        assertEquals(setter.getString(R.string.mzw_installer_no_root), ShadowToast.getTextOfLatestToast());
        assertEquals(Boolean.FALSE, MzwConfig.getInstance().getValue(ConfigConstants.SETTINGS_SILENTINSTALL.getKey()));

        setter.findViewById(R.id.mzw_title_backbtn).performClick();
        assertTrue(setter.isFinishing());
    }

    @Test
    @Config(shadows = TwoStorages.class)
    public void sdRowShowsWithASecondStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Built without an intent, because the route through the home menu is already covered by
        // the first test.
        SetterActivity setter = Robolectric.buildActivity(SetterActivity.class).setup().get();
        assertEquals(View.VISIBLE, setter.findViewById(R.id.mzw_settings_exsdcard_layout).getVisibility());
        CheckBox sd = setter.findViewById(R.id.mzw_setting_install_out_sdcard);
        // With two storages the card box is shown. After one click it is expected to end
        // unchecked, with FALSE stored under the external-mount key.
        sd.performClick();
        assertFalse(sd.isChecked());
        assertEquals(Boolean.FALSE, MzwConfig.getInstance().getValue(ConfigConstants.SETTINGS_EXTERNAL_MOUNT.getKey()));
    }

    /** A device with a removable card beside the primary storage. */
    @Implements(className = "android.app.ContextImpl")
    public static class TwoStorages extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // The first entry comes from the normal getExternalFilesDir. The second is a fixed
            // card path that the test never creates on disk.
            return new File[]{getExternalFilesDir(type), new File("/storage/sdcard1/Android/data/files")};
        }
    }
}
