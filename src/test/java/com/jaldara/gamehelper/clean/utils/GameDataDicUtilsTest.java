package com.jaldara.gamehelper.clean.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jaldara.gamehelper.HelperDreamStartActivity;
import com.jaldara.gamehelper.Host;
import com.jaldara.gamehelper.IndexActivity;
import com.jaldara.gamehelper.StartApp;
import com.jaldara.gamehelper.clean.dao.GameDataDao;
import com.jaldara.gamehelper.clean.domain.GameDataDicItem;
import com.jaldara.lib.utils.constants.Paths;
import com.kkinstaller.helper.R;
import com.kkinstaller.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GameDataDicUtilsTest {

    /**
     * On a fresh card the first start makes the app's folder and writes the cache; after Back from a
     * running scan, a second start in the same process asks only for what changed after the cache.
     */
    @Test
    public void secondStartSyncsOnlyWhatChangedSinceTheCache() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        File dic = new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + context.getPackageName() + "/MzwGameDataDic.txt");
        IndexActivity home = (IndexActivity) StartApp.start();
        // The first start is done once the file has content and holds a sync time.
        Host.waitFor(() -> dic.length() > 0
                && new GameDataLocalData.DefaultLocalData().load(dic.getPath()).containsKey("datatime"));
        // Starts a scan and leaves it with Back while it runs.
        home.findViewById(R.id.mzw_main_installer_install).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        home.onBackPressed();

        // cache synced on 2014-01-01: only the entry changed after it comes and replaces the cached one
        GameDataLocalData.DefaultLocalData local = new GameDataLocalData.DefaultLocalData();
        Map<String, GameDataDicItem> cached = local.load(dic.getPath());
        // The written cache is replaced by a known one, so the sync result can be checked entry by
        // entry.
        cached.clear();
        cached.put("datatime", item("2014-01-01 00:00:00", null));
        cached.put("com.example.racing", item("Racing cached", "com.example.racing", "/mnt/sdcard/racing"));
        cached.put("com.example.rpg", item("RPG cached", "com.example.rpg", "/mnt/sdcard/rpg"));
        local.save(dic.getPath());
        Map<String, GameDataDicItem> map = sync(dic, "2014-01-01 00:00:00");
        // Racing did not change after the cache time, so the cached title and path stay.
        assertEquals("Racing cached", map.get("com.example.racing").getTitle());
        assertArrayEquals(new String[] { "/mnt/sdcard/racing" }, map.get("com.example.racing").getDatapaths());
        // RPG changed after it, so the server's entry replaces the cached one.
        assertEquals("RPG Example", map.get("com.example.rpg").getTitle());
        // Puzzle is neither cached nor changed after the time, so it never comes.
        assertFalse(map.containsKey("com.example.puzzle"));
    }

    /**
     * Without a card (its folder is missing and cannot be made) a removed package has no data, the
     * splash's dictionary sync comes back, and a scan reads an empty dictionary.
     */
    @Test
    public void withoutCardNothingIsFound() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // as in a new process
        ReflectionHelpers.setStaticField(GameDataDicUtils.class, "gameDataDicMap", null);
        ReflectionHelpers.setStaticField(GameDataDicUtils.class, "gameDataLocalData", null);
        File notDir = File.createTempFile("nocard", null);
        // The storage dir sits under a plain file, so it cannot be created.
        ShadowEnvironment.setExternalStorageDirectory(new File(notDir, "sdcard").toPath());
        StubServer.start();
        // null, not false: there is no dictionary to answer from.
        assertNull(GameDataDicUtils.hasData(context, "com.example.rpg"));

        // as the splash does
        final GameDataDao dao = new GameDataDao(null, Paths.PATH_PREFIX_GENERAL + "/mzwhelper/mzw_game_data_dic.php");
        GameDataDicUtils.initGameDataDic(context, new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                // On the loaded message the dao starts its first load, as the splash does.
                dao.first(true);
            }
        }, dao);
        Host.waitFor(() -> dao.isLoadCount());
        assertTrue(GameDataDicUtils.getGameDataDic(context).isEmpty());
    }

    /** Starts the launcher, which loads the cache and has the server send what changed since. */
    private static Map<String, GameDataDicItem> sync(File dic, String oldTime) throws Exception {
        // One second back, so a sync time written within this second still passes the check below.
        String before = GameDataDicUtils.getTimeString(System.currentTimeMillis() - 1000);
        Robolectric.buildActivity(HelperDreamStartActivity.class).setup();
        List<Map<String, GameDataDicItem>> synced = new ArrayList<Map<String, GameDataDicItem>>();
        // the file is written on the main thread, while the looper runs
        Host.waitFor(() -> {
            // An empty file counts as not yet written.
            Map<String, GameDataDicItem> map = dic.length() == 0 ? null
                    : new GameDataLocalData.DefaultLocalData().load(dic.getPath());
            GameDataDicItem time = map == null ? null : map.get("datatime");
            // add returns true, so the wait ends and keeps the map read in the same step.
            return time != null && !time.getTitle().equals(oldTime) && synced.add(map);
        });
        // Text comparison matches time order only in this fixed-width form, e.g. "2014-01-01
        // 00:00:00".
        assertTrue(synced.get(0).get("datatime").getTitle().compareTo(before) >= 0);
        return synced.get(0);
    }

    /**
     * The sync-time entry is built with a null package and no paths.
     */
    public static GameDataDicItem item(String title, String packagename, String... paths) {
        GameDataDicItem item = new GameDataDicItem();
        item.setTitle(title);
        item.setPackagename(packagename);
        item.setDatapaths(paths);
        return item;
    }
}
