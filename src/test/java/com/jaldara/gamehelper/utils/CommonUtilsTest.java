package com.jaldara.gamehelper.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.view.dialog.SimpleDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void marketOpensTheGameOrSearchesWhenAnIdIsMissing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo market = new PackageInfo();
        market.packageName = "com.jaldara.market";
        market.versionCode = 413;
        shadowOf(activity.getPackageManager()).installPackage(market);
        SaveFile save = new SaveFile();
        save.setPackageName("com.example.rpg");
        save.setVersionCode(3);
        save.setVersionName("1.2");
        save.setGameId("88");
        save.setGameAppId("12");

        CommonUtils.downloadGameByMzw(new SimpleDialog(activity), save);
        // appid comes from gameAppId 12 and id from gameId 88.
        assertEquals("mzw://detail?appid=12&id=88&fromid=3", shadowOf(activity).getNextStartedActivity().getDataString());

        // a game without a market app id (-1) is looked up by package
        save.setGameAppId("-1");
        CommonUtils.downloadGameByMzw(new SimpleDialog(activity), save);
        // The search link carries the package name, version code 3 and version name 1.2 from the
        // SaveFile.
        assertEquals("mzw://search?packagename=com.example.rpg&versioncode=3&versionname=1.2",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutTheMarketItsDownloadIsFetchedOverHttps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleDialog dialog = new SimpleDialog(activity);
        // No market package is installed, and an empty SaveFile is enough to reach the download
        // prompt. button1, the positive button, then starts the https link.
        CommonUtils.downloadGameByMzw(dialog, new SaveFile());
        dialog.findViewById(android.R.id.button1).performClick();
        assertEquals("https://market.example/apk/Market_SAVEFILE.apk", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
