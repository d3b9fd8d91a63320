/*
 * Drives `SortBaseAdapter` with hand-built `InstallPackage` and `GameInfo` rows and checks the
 * list it was given after each operation. It covers the four sort orders, placement during a scan,
 * the running total size, row rendering, batch uninstall and the sort menu. The adapter sorts and
 * edits the caller's list in place, so every assertion reads `rows` or `games` directly. The
 * `pack` helper ties each row's name character to its size, so size and name orders can be
 * reasoned about together.
 */
package com.jaldara.gamehelper.installer.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldara.gamehelper.clean.domain.GameDataDicItem;
import com.jaldara.gamehelper.installer.domain.GameInfo;
import com.jaldara.gamehelper.installer.domain.InstallPackage;
import com.jaldara.gamehelper.installer.domain.Nop;
import com.jaldara.gamehelper.uninstall.NotifyCallBackActivity;
import com.jaldara.gamehelper.widget.InstallSortMenu;
import com.jaldara.lib.utils.PreferencesUtils;
import com.kkinstaller.helper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SortBaseAdapterTest {

    /**
     * The activity is only built, not set up; it serves as the context for adapters and inflation.
     */
    private final NotifyCallBackActivity activity = Robolectric.buildActivity(NotifyCallBackActivity.class).get();

    /** Every sort keeps broken rows last and orders the rest, with equal keys and a row listed twice. */
    @Test
    public void sortsOrderEqualAndBrokenRows() {
        List<InstallPackage> rows = new ArrayList<InstallPackage>();
        for (int i = 0; i < 64; i++) {
            // This makes 64 rows: type 1 or 2, times 0 to 4, sizes 0 to 2, and broken when i % 7
            // == 3 (rows 3, 10, 17, and so on). Keys therefore repeat often.
            rows.add(pack("/p" + i, i % 2 + 1, i % 5, (i * 7) % 3, i % 7 == 3));
        }
        // Row 10 is broken, so listing it twice tests a duplicate among the rows that must stay
        // last; the list now has 65 entries.
        rows.add(rows.get(10));
        SortBaseAdapter adapter = new SortBaseAdapter(activity, null, rows, null, ListEnum.uninstall, null);
        // The order of these sorts must match the order of `keys` below, because `sort` indexes
        // both.
        Runnable[] sorts = { adapter::sortForTime, adapter::sortForSize, adapter::sortForCategory, adapter::sortForName };
        for (int sort = 0; sort < 4; sort++) {
            sorts[sort].run();
            for (int i = 1; i < rows.size(); i++) {
                InstallPackage a = rows.get(i - 1), b = rows.get(i);
                // Once a broken row appears, every row after it must also be broken.
                assertTrue("broken last", !a.isBroken() || b.isBroken());
                if (!b.isBroken()) {
                    // Each key is arranged so that a value of 0 or less means correct order. Time,
                    // size and type must not rise down the list, and the name character must not
                    // fall. Example: times 4 then 3 give 3 - 4 = -1, which passes.
                    long[] keys = { b.getModifyTime() - a.getModifyTime(), b.getSize() - a.getSize(),
                            b.getType() - a.getType(), a.getFistNameChar() - b.getFistNameChar() };
                    assertTrue("sort " + sort + " at " + i, keys[sort] <= 0);
                }
            }
        }

        // uninstall list: games with data first
        List<GameInfo> games = new ArrayList<GameInfo>();
        for (int i = 0; i < 40; i++) {
            GameDataDicItem data = new GameDataDicItem();
            // Rows whose index is a multiple of 3 (0, 3, …, 39) get a real path, which makes 14
            // games with data; the rest get an empty path.
            data.setDatapaths(new String[] { i % 3 == 0 ? "/data" + i : "" });
            GameInfo game = new GameInfo();
            game.setPackageDataPaths(data);
            games.add(game);
        }
        new SortBaseAdapter(activity, null, games, null, ListEnum.discharge, null).sortForCategory();
        for (int i = 0; i < games.size(); i++) {
            // After the category sort of a `discharge` list, exactly the first 14 rows must be the
            // ones with data.
            assertEquals(i < 14, games.get(i).getPackageDataPaths().getDatapaths()[0].length() > 0);
        }
    }

    /** Scan order: GPKs first, then APKs, broken rows last; an APK added after removals is kept. */
    @Test
    public void addForScanPlacesRowsAndKeepsThemAfterRemovals() {
        List<InstallPackage> rows = new ArrayList<InstallPackage>();
        SortBaseAdapter adapter = new SortBaseAdapter(activity, null, rows, null, ListEnum.uninstall, null);
        InstallPackage gpk1 = pack("/g1", 2, 0, 1, false), gpk2 = pack("/g2", 2, 0, 2, false);
        adapter.addForScan(pack("/a1", 1, 0, 4, false));
        adapter.addForScan(pack("/b1", 1, 0, 8, true));
        adapter.addForScan(gpk1);
        adapter.addForScan(gpk2);
        adapter.addForScan(pack("/a2", 1, 0, 16, false));
        // GPK rows (type 2) come before APK rows, and each new row goes to the front of its group,
        // so `/g2` precedes `/g1`. The broken `/b1` stays last.
        assertEquals("[/g2, /g1, /a2, /a1, /b1]", paths(rows));
        // The total counts every row, broken ones included: 4 + 8 + 1 + 2 + 16 = 31.
        assertEquals(31, adapter.getTotleSize());

        // The loop iterates a copy, because `removeOneItem` takes rows out of `rows` itself.
        for (Object row : new ArrayList<Object>(rows)) {
            adapter.removeOneItem((Nop) row);
        }
        adapter.addForScan(pack("/a3", 1, 0, 32, false));
        // After every row is removed, a new APK row is still placed and kept, and the total
        // restarts at 32 alone.
        assertEquals("[/a3]", paths(rows));
        assertEquals(32, adapter.getTotleSize());
    }

    /** A row shows a size under 100 kB, which the formatter writes in "kB". */
    @Test
    public void rowShowsKilobyteSize() {
        List<InstallPackage> rows = new ArrayList<InstallPackage>();
        rows.add(pack("/k", 2, 0, 50000, false));
        View row = new SortBaseAdapter(activity, null, rows, null, ListEnum.uninstall, null).getView(0, null, null);
        // 50000 bytes is expected as "50.0KB", which means 1000-byte kilobytes with one decimal.
        assertEquals("50.0KB", ((TextView) row.findViewById(R.id.mzw_installer_listitem_size)).getText().toString());
    }

    /** A batch uninstall's rows leave the list with a refresh, and the total drops by the size reported. */
    @Test
    public void batchUninstallRefreshesListAndTotal() {
        List<GameInfo> games = new ArrayList<GameInfo>();
        long[] reported = new long[1];
        // The last argument receives the size the adapter reports when rows are uninstalled; the
        // test keeps it in `reported`.
        SortBaseAdapter adapter = new SortBaseAdapter(activity, null, games, null, ListEnum.discharge, size -> reported[0] = size);
        long total = 0;
        for (int i = 1; i <= 3; i++) {
            GameDataDicItem data = new GameDataDicItem();
            data.setDatapaths(new String[] { "" });
            GameInfo game = new GameInfo();
            game.setPackageDataPaths(data);
            game.setSize(100 * i);
            // `addForScan(game, total)` returns the new running total: 100, then 300, then 600.
            total = adapter.addForScan(game, total);
        }
        boolean[] changed = new boolean[1];
        // The observer is registered after the scan, so only the batch uninstall can set
        // `changed`.
        adapter.registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                changed[0] = true;
            }
        });
        // The first two games are passed in a separate list, so the adapter is not handed a view
        // of the list it edits.
        adapter.onNotifyView(new ArrayList<GameInfo>(games.subList(0, 2)));
        assertTrue(changed[0]);
        assertEquals(1, adapter.getCount());
        // The test does not fix how much is reported; it requires only that the total equals 600
        // minus what the callback received.
        assertEquals(600 - reported[0], adapter.getTotleSize());
    }

    /** Each sort menu built, not only the first in the process, puts its adapters in the saved order. */
    @Test
    public void everySortMenuSortsItsAdapters() {
        // With the saved value 3, the expected order puts the 9-byte row ahead of the 1-byte row.
        PreferencesUtils.savePrefInt(activity, "menu_key", 3);
        // The loop builds two menus, so a menu that sorted only on its first creation in the
        // process would fail on the second pass.
        for (int menu = 0; menu < 2; menu++) {
            List<InstallPackage> rows = new ArrayList<InstallPackage>(Arrays.asList(pack("/s", 2, 0, 1, false), pack("/b", 2, 0, 9, false)));
            SortBaseAdapter adapter = new SortBaseAdapter(activity, null, rows, null, ListEnum.uninstall, null);
            // The installer layout is inflated only to obtain the menu bar view that
            // `InstallSortMenu` fills.
            ViewGroup bar = LayoutInflater.from(activity).inflate(R.layout.mzw_installer_main, null).findViewById(R.id.mzw_install_menu);
            new InstallSortMenu(activity, bar, adapter, null).initMenuView();
            assertEquals("[/b, /s]", paths(rows));
        }
    }

    /**
     * Both the name and the save path are set to `path`. Install type is always 2. The name
     * character is 'a' plus the size, so a size of 0, 1 or 2 gives 'a', 'b' or 'c'.
     */
    private static InstallPackage pack(String path, int type, long time, long size, boolean broken) {
        InstallPackage pack = new InstallPackage();
        pack.setSavePath(path);
        pack.setName(path);
        pack.setType(type);
        pack.setInstallType(2);
        pack.setModifyTime(time);
        pack.setSize(size);
        pack.setFistNameChar((char) ('a' + size));
        pack.setBroken(broken);
        return pack;
    }

    /**
     * Produces `List.toString` output such as "[/a3]", so whole orders can be compared as one
     * string.
     */
    private static String paths(List<InstallPackage> rows) {
        List<String> paths = new ArrayList<String>();
        for (InstallPackage row : rows) {
            paths.add(row.getSavePath());
        }
        return paths.toString();
    }
}
