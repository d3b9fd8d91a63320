/*
 * Checks GameDataScanImpl against a dictionary written to the emulated card and loaded through
 * GameDataDicUtils.initGameDataDic, with the GameDataDao aimed at a local address. One scanner
 * runs twice, each time with a fresh listener that collects item rows and end codes. Each listener
 * is unregistered after its run, so the two runs keep separate results. A last scan adds an item
 * whose setSize stops the scanner, and the test only waits for onEnd.
 */
package com.jaldara.gamehelper.clean.iscan;

import static com.jaldara.gamehelper.clean.utils.GameDataDicUtilsTest.item;
import static com.jaldara.gamehelper.uninstall.UninstallActivityTest.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jaldara.gamehelper.Host;
import com.jaldara.gamehelper.clean.dao.GameDataDao;
import com.jaldara.gamehelper.clean.domain.GameDataDicItem;
import com.jaldara.gamehelper.clean.listener.CleanListener;
import com.jaldara.gamehelper.clean.utils.GameDataDicUtils;
import com.jaldara.gamehelper.clean.utils.GameDataLocalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GameDataScanImplTest {

    /**
     * Root of the emulated external storage under which the dictionary and game files are written.
     */
    private File ext;

    /**
     * An item's size is the sum of its folders (all levels) and files; an item whose paths are all
     * empty or missing comes without item; the sync-time entry is skipped. A second scan on the
     * same scanner counts its progress afresh. A scan stopped right after an item is measured ends.
     */
    @Test
    public void sumsSizesPerItemAndCountsEachScanAfresh() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ext = Environment.getExternalStorageDirectory();
        Context context = RuntimeEnvironment.getApplication();
        String dic = new File(ext, "Android/data/" + context.getPackageName() + "/MzwGameDataDic.txt").getPath();
        new File(dic).getParentFile().mkdirs();
        GameDataLocalData.DefaultLocalData local = new GameDataLocalData.DefaultLocalData();
        Map<String, GameDataDicItem> map = local.load(dic);
        map.put("datatime", item("2014-01-01 00:00:00", null));
        // X has a saves folder with slot1 at 100 bytes and old/slot2 one level deeper at 200, plus
        // config.dat at 50. That gives the expected X=350.
        map.put("com.example.x", item("X", "com.example.x", ext + "/x/saves", ext + "/x/config.dat"));
        // E has an empty folder and a file that is never created, so the test expects it to come
        // through with a null item, shown as the "-" row.
        map.put("com.example.e", item("E", "com.example.e", ext + "/e/empty", ext + "/e/missing.dat"));
        local.save(dic);
        file(new File(ext, "x/saves/slot1.dat"), 100);
        file(new File(ext, "x/saves/old/slot2.dat"), 200);
        file(new File(ext, "x/config.dat"), 50);
        new File(ext, "e/empty").mkdirs();

        // the dictionary as the splash loads it; the server sync is not started
        final boolean[] loaded = new boolean[1];
        GameDataDicUtils.initGameDataDic(context, new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                loaded[0] = true;
            }
        }, new GameDataDao(null, "http://127.0.0.1/none"));
        // The handler runs once the dictionary is loaded into memory, so the scan after this reads
        // the entries written above.
        Host.waitFor(() -> loaded[0]);

        GameDataScanImpl scaner = new GameDataScanImpl();
        // Running twice on one scanner tests the progress count: the check in onProgress, 1 <=
        // current <= total, would fail on the second run if the count carried over.
        for (int run = 0; run < 2; run++) {
            final List<String> rows = new ArrayList<String>();
            final List<Integer> ends = new ArrayList<Integer>();
            CleanListener listener = new CleanListener() {
                public void onStart() {
                }

                public void onProgress(Object path) {
                }

                public void onProgress(Object item, int total, int current, long size) {
                    assertTrue(current + "/" + total, current >= 1 && current <= total);
                    // A null item becomes "-"; any other item becomes its title and size, such as
                    // "X=350".
                    rows.add(item == null ? "-" : ((GameDataDicItem) item).getTitle() + "=" + size);
                }

                public void onEnd(int code) {
                    ends.add(code);
                }

                public void onError(int code) {
                }
            };
            scaner.registerListener(listener);
            scaner.scan(context, null);
            Host.waitFor(() -> !ends.isEmpty());
            scaner.unregisterListener(listener);
            // Sorting makes the comparison independent of the order in which items are reported.
            Collections.sort(rows);
            assertEquals("[-, X=350]", rows.toString());
            // Each run must end exactly once, with code 1.
            assertEquals("[1]", ends.toString());
        }

        final List<Integer> ends = new ArrayList<Integer>();
        // This subclass calls stop from inside setSize, which is the point right after the scanner
        // has measured this item.
        GameDataDicItem stopper = new GameDataDicItem() {
            public void setSize(long size) {
                super.setSize(size);
                scaner.stop(true);
            }
        };
        stopper.setPackagename("com.example.s");
        // Points at config.dat, a file that exists on the card.
        stopper.setDatapaths(new String[] { ext + "/x/config.dat" });
        // Added to the live map returned by getGameDataDic, so the next scan includes it without a
        // reload.
        GameDataDicUtils.getGameDataDic(context).put("com.example.s", stopper);
        scaner.registerListener(new CleanListener() {
            public void onStart() {
            }

            public void onProgress(Object path) {
            }

            public void onProgress(Object item, int total, int current, long size) {
            }

            public void onEnd(int code) {
                ends.add(code);
            }

            public void onError(int code) {
            }
        });
        scaner.scan(context, null);
        // Only the arrival of onEnd is checked; its code is not.
        Host.waitFor(() -> !ends.isEmpty());
        scaner.stop(false);
    }
}
