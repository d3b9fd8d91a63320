/*
 * Checks that the install-record provider, opened while the SD card is reported removed, still
 * saves a record and returns it by app id.
 */
package com.jaldara.lib.manager;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.jaldara.lib.datainterface.domain.InstallItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallTVProviderImplTest {

    @Test
    public void firstRunWithoutSdCardKeepsTheRecords() {
        // The card is removed before init, which is the case under test. The query for id 7 must
        // return the package just saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        InstallTVProviderImpl provider = new InstallTVProviderImpl();
        provider.init(RuntimeEnvironment.getApplication(), "installs.db");
        InstallItem item = new InstallItem();
        item.setAppid(7L);
        item.setPackagename("com.example.game");
        provider.save(item);
        assertEquals("com.example.game", provider.query(7L).getPackagename());
        provider.close();
    }
}
