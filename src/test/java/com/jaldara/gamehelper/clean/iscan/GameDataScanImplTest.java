package com.jaldara.gamehelper.clean.iscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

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
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GameDataScanImplTest {

    private File ext;

    /**
     * An item's size is the sum of its folders (all levels) and files; an item whose paths are all
     * empty or missing comes without item; the sync-time entry is skipped. A second scan on the
     * same scanner counts its progress afresh.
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
        map.put("com.example.x", item("X", "com.example.x", ext + "/x/saves", ext + "/x/config.dat"));
        map.put("com.example.e", item("E", "com.example.e", ext + "/e/empty", ext + "/e/missing.dat"));
        local.save(dic);
        write("x/saves/slot1.dat", 100);
        write("x/saves/old/slot2.dat", 200);
        write("x/config.dat", 50);
        new File(ext, "e/empty").mkdirs();

        // the dictionary as the splash loads it; the server sync is not started
        final boolean[] loaded = new boolean[1];
        GameDataDicUtils.initGameDataDic(context, new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                loaded[0] = true;
            }
        }, new GameDataDao(null, "http://127.0.0.1/none"));
        for (int i = 0; i < 200 && !loaded[0]; i++) {
            idle();
        }

        GameDataScanImpl scaner = new GameDataScanImpl();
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
            for (int i = 0; i < 200 && ends.isEmpty(); i++) {
                idle();
            }
            scaner.unregisterListener(listener);
            Collections.sort(rows);
            assertEquals("[-, X=350]", rows.toString());
            assertEquals("[1]", ends.toString());
        }
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    private void write(String name, int size) throws Exception {
        File f = new File(ext, name);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
    }

    private static GameDataDicItem item(String title, String packagename, String... paths) {
        GameDataDicItem item = new GameDataDicItem();
        item.setTitle(title);
        item.setPackagename(packagename);
        item.setDatapaths(paths);
        return item;
    }
}
