/*
 * Tests of SaveFileAdapter2 on its own: how rows render in each PageEnum mode, and how its
 * download listener is tied to the screen that shows it. remote builds remote SaveFile rows that
 * differ in their link and upload time. button reports a row's operate button text, or "hidden"
 * when the button is not visible. One row is put into the download manager's history, so the
 * download and my-uploads modes can be seen telling downloaded rows from the rest.
 */
package com.jaldara.gamehelper.savefile.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.jaldara.gamehelper.savefile.SaveFiles;
import com.jaldara.gamehelper.savefile.Session;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.kkinstaller.helper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SaveFileAdapter2Test {

    private static final String RUN = Long.toString(System.nanoTime(), 36);

    /**
     * The id gets the RUN suffix so history lookups match only this run's records. The main URL is
     * the same for every row; only the link passed as baiduUrl and the time vary.
     */
    private static SaveFile remote(String id, String baiduUrl, long uploaded) {
        SaveFile sf = new SaveFile();
        sf.setId(id + RUN);
        sf.setTitle(id);
        sf.setPackageName("com.example.rows");
        sf.setURL("http://upload.savehub.example/api/sf/download.php?file=x.gsv");
        sf.setBaiduUrl(baiduUrl);
        sf.setDateTimeMillis(uploaded);
        return sf;
    }

    /**
     * A null convertView makes each call inflate a new row, so the result reflects the mode set
     * just before.
     */
    private static String button(SaveFileAdapter2 adapter, ListView list, int row) {
        Button b = (Button) adapter.getView(row, null, list).findViewById(R.id.public_operate);
        return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "hidden";
    }

    /** Rows by mode: use always offers use; download and my-uploads tell downloaded from not; delete shows checkboxes. */
    @Test
    public void modesShowTheirButtonsAndDownloadRefusesMissingLinks() throws Exception {
        SaveFiles.device();
        Application app = RuntimeEnvironment.getApplication();
        Session.initSession(app);
        final SaveFile done = remote("done", "http://upload.savehub.example/a", 1);
        done.setSavePath(app.getCacheDir() + "/done.gsv");
        // the download manager opens its database in the background after the session starts
        com.jaldara.gamehelper.Host.waitRunningServices(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                Session.getInstance().getmDownloadManager().addHistory(done);
                return Session.getInstance().getmDownloadManager().isHistoryItem(done);
            }
        });
        // fresh has an empty link and the current time; https has an https link. Both are expected
        // to be refused when downloaded.
        SaveFile fresh = remote("fresh", "", System.currentTimeMillis());
        SaveFile https = remote("https", "https://upload.savehub.example/b", 1);
        SaveFileAdapter2 adapter = new SaveFileAdapter2(app);
        ListView list = new ListView(app);
        adapter.addAll(Arrays.asList(done, fresh, https));
        String downloaded = app.getString(R.string.savefile_downloaded);
        String download = app.getString(R.string.savefile_download);
        for (PageEnum mode : new PageEnum[] { PageEnum.download, PageEnum.myUpLoad }) {
            adapter.setmPageEnum(mode);
            // Only done, which is in the download history, reads "downloaded"; the other two read
            // "download", and both modes behave the same.
            assertEquals(Arrays.asList(downloaded, download, download),
                    Arrays.asList(button(adapter, list, 0), button(adapter, list, 1), button(adapter, list, 2)));
        }
        adapter.setmPageEnum(PageEnum.use);
        // In use mode even fresh, which was never downloaded, shows the downloaded label.
        assertEquals(downloaded, button(adapter, list, 1));
        adapter.setmPageEnum(PageEnum.delete);
        assertEquals("hidden", button(adapter, list, 0));
        // Delete mode hides the operate button and shows the row's public_delete control instead.
        assertEquals(View.VISIBLE, adapter.getView(0, null, list).findViewById(R.id.public_delete).getVisibility());

        adapter.setmPageEnum(PageEnum.download);
        // Rows 1 and 2 hold the empty link and the https link. Each click must raise
        // mzw_download_error2, which shows the download is refused.
        for (int row = 1; row <= 2; row++) {
            ShadowToast.reset();
            adapter.getView(row, null, list).findViewById(R.id.public_operate).performClick();
            assertEquals(app.getString(R.string.mzw_download_error2), ShadowToast.getTextOfLatestToast());
        }
    }

    /** The download listener of a list's adapter goes with the list's screen. */
    @Test
    public void aClosedScreenLetsGoOfItsAdapter() throws Exception {
        SaveFiles.device();
        Session.initSession(RuntimeEnvironment.getApplication());
        // Reads the download manager's private wrapListeners set by reflection. Later size checks
        // look at this same set object.
        Set<?> listeners = ReflectionHelpers.getField(Session.getInstance().getmDownloadManager(), "wrapListeners");
        int before = listeners.size();
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        ListView list = new ListView(screen.get());
        list.setAdapter(new SaveFileAdapter2(screen.get()));
        screen.get().setContentView(list);
        // Attaching the list to the screen adds one listener.
        assertEquals(before + 1, listeners.size());
        screen.pause().stop().destroy();
        // Destroying the screen removes it, bringing the count back to the starting value.
        assertEquals(before, listeners.size());
    }
}
