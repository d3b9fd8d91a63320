package com.jaldara.gamehelper.savefile.act;

import static com.jaldara.gamehelper.savefile.SaveFiles.idle;
import static com.jaldara.gamehelper.Host.waitRunningServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldara.gamehelper.savefile.SaveFiles;
import com.jaldara.gamehelper.savefile.adapter.SaveFileAdapter2;
import com.jaldara.lib.savefile.RootedDevice;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.libs.accounts.impl.MzwAccountManager;
import com.kkinstaller.helper.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SaveFileManagerV2ActivityTest {

    private static final String RUN = Long.toString(System.nanoTime(), 36);

    private static SaveFileAdapter2 adapter(ListView list) {
        return (SaveFileAdapter2) (list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter());
    }

    private static int indexOf(SaveFileAdapter2 adapter, SaveFile sf) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).equals(sf)) {
                return i;
            }
        }
        return -1;
    }

    @After
    public void tearDown() {
        RootedDevice.tearDown();
    }

    @Test
    public void managerListsLocalSavesAndMyUploadsAndDeletesTheChosenSaves() throws Exception {
        SaveFiles.device();
        Application app = RuntimeEnvironment.getApplication();
        MzwAccountManager.getInstance().login(app, "keeper");
        String uid = String.valueOf(MzwAccountManager.getInstance().loadUser(app).getUserid());
        String pkg = "com.example.mgr" + RUN;
        SaveFiles.installGame(pkg, "Manager Game", 3);
        final SaveFile gone = SaveFiles.backup(pkg, 3);
        SaveFiles.upload(uid, pkg, "Mine online " + RUN, "md5mgr" + RUN, "gsv".getBytes(), false);

        SaveFileActivity home = Robolectric.buildActivity(SaveFileActivity.class).setup().get();
        home.findViewById(R.id.mzw_savefile_restore).performClick();
        final SaveFileManagerV2Activity manager = Robolectric.buildActivity(SaveFileManagerV2Activity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        final ListView local = (ListView) manager.findViewById(R.id.mzw_data_content_local);
        waitRunningServices(new Callable<Boolean>() {
            public Boolean call() {
                return local.getAdapter() != null && indexOf(adapter(local), gone) >= 0;
            }
        });
        final TextView localTab = (TextView) manager.findViewById(R.id.mzw_public_bar_first_text);
        assertEquals(manager.getString(R.string.mzw_manager_local_v2_num, adapter(local).getCount()), localTab.getText().toString());

        int count = adapter(local).getCount();
        manager.findViewById(R.id.head_tv_right).performClick();
        adapter(local).getView(indexOf(adapter(local), gone), null, local).findViewById(R.id.public_delete).performClick();
        manager.findViewById(R.id.mzw_delete_backup).performClick();
        waitRunningServices(new Callable<Boolean>() {
            public Boolean call() {
                return indexOf(adapter(local), gone) < 0;
            }
        });
        assertEquals(count - 1, adapter(local).getCount());
        assertEquals(manager.getString(R.string.mzw_manager_local_v2_num, count - 1), localTab.getText().toString());
        assertFalse(new File(gone.getLocalPath()).exists());

        manager.findViewById(R.id.mzw_public_bar_third).performClick();
        idle();
        final TextView uploadTab = (TextView) manager.findViewById(R.id.mzw_public_bar_third_text);
        waitRunningServices(new Callable<Boolean>() {
            public Boolean call() {
                return uploadTab.getText().toString().equals(manager.getString(R.string.mzw_manager_net_v2_num, 1));
            }
        });
    }
}
