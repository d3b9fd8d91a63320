/*
 * Checks the SaveFileDaoImp index queries against the database from SaveFileDatabaseHelper, after
 * DirectoryManager has created its folders. Six rows for packages a and b are saved with types -3,
 * -5, -2 and 0, and one of their .gsv files is never created. Queries filter by a list of types,
 * by package and by a single type. names reduces each result to its sorted base file name for
 * comparison. The database is closed after each test.
 */
package com.jaldara.libs.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Environment;

import com.jaldara.lib.manager.dir.DirectoryManager;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.utils.CommonUtil;
import com.jaldara.libs.db.SaveFileDatabaseHelper;
import com.jaldara.libs.dir.SaveFileDirectoryContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveFileDaoImpTest {

    SaveFileDaoImp dao = new SaveFileDaoImp();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DirectoryManager.init(new SaveFileDirectoryContext(CommonUtil.getBasePath(app)));
        DirectoryManager.getInstance().createAll();
        SaveFileDatabaseHelper.initDateBase(app);
    }

    @After
    public void tearDown() {
        SaveFileDatabaseHelper.getInstance().close();
    }

    /**
     * The row always records its path; the empty file is created only when onDisk is true, which
     * lets a row point at a missing file.
     */
    void row(String name, String pkg, int type, boolean onDisk) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name + ".gsv");
        if (onDisk) {
            file.createNewFile();
        }
        SaveFile sf = new SaveFile();
        sf.setPackageName(pkg);
        sf.setType(type);
        sf.setLocalPath(file.getPath());
        dao.saveOrUpdateBackup(sf);
    }

    static List<String> names(List<SaveFile> saves) {
        List<String> names = new ArrayList<String>();
        for (SaveFile sf : saves) {
            names.add(new File(sf.getLocalPath()).getName().replace(".gsv", ""));
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void indexIsFilteredByTypesAndPackageAndDropsRowsWithoutFile() throws Exception {
        row("aLocal", "a", -3, true);
        row("aLost", "a", -3, false);
        row("aUser", "a", -5, true);
        row("aDownload", "a", -2, true);
        row("bLocal", "b", -3, true);
        row("bRemote", "b", 0, true);

        // A null package matches every package; aLost is still listed, so type queries do not
        // check that the file exists.
        assertEquals("[aDownload, aLocal, aLost, bLocal]", names(dao.queryBackupFromType(null, new int[] {-2, -3})).toString());
        assertEquals("[aLocal, aLost, aUser]", names(dao.queryBackupFromType("a", new int[] {-3, -5})).toString());
        assertEquals("[bLocal]", names(dao.queryBackupFromType("b", -3)).toString());
        assertEquals("[bRemote]", names(dao.queryBackupFromType(0)).toString());
        // Package a has no row of type 0, so the result is empty.
        assertEquals("[]", names(dao.queryBackupFromType("a", new int[] {0})).toString());

        // Five of the six rows are returned. After this call, package a's type -3 query no longer
        // lists aLost, the row whose file was never created.
        assertEquals(5, dao.queryAllBackup(false).size());
        assertEquals("[aLocal]", names(dao.queryBackupFromType("a", -3)).toString());
        // An MD5 that no row holds gives null.
        assertNull(dao.queryBackFromMd5("no such md5"));
    }
}
