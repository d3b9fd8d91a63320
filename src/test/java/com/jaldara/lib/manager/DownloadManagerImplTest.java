/*
 * Exercises the download manager held by Session against StubServer, with storage mounted and
 * Host.newProcess called before each test. setUp registers a DownloadWraperListener that turns
 * status changes, progress texts and errors into strings in events. The tests start, stop, cancel
 * and restart SaveFile items and wait on those strings or on dm.getStatus. Downloads run only once
 * runService hands the intent the manager sent to a DownLoadService built by Robolectric, so items
 * are waited to WAIT first. randomBytes and upload are also used by DownloadTaskTest to make
 * content and a URL to fetch it from.
 */
package com.jaldara.lib.manager;

import static com.jaldara.gamehelper.Host.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaldara.gamehelper.Host;
import com.jaldara.gamehelper.savefile.Session;
import com.jaldara.gamehelper.service.DownLoadService;
import com.jaldara.lib.manager.checker.CheckErrorStatus;
import com.jaldara.lib.manager.command.ListenerCommand;
import com.jaldara.lib.manager.listener.DownloadWraperListener;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.libs.dao.impl.SaveFileSendCommentDao;
import com.jaldara.libs.db.provider.SaveFileProvider;
import com.kkinstaller.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerImplTest {

    private Application app;
    private DownloadManager dm;
    /**
     * Written by the listener and polled by waitFor from the test thread, hence synchronized.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        Host.newProcess();
        Session.initSession(app);
        dm = Session.getInstance().getmDownloadManager();
        dm.registerWrapListener(new DownloadWraperListener() {
            public void onChangeStatus(int id, ManagerBean bean) {
                events.add("status " + id);
            }

            public void onDataChanged() {
            }

            public void onProgress(ManagerBean bean, long progress, long len, String sizeText, String percentText) {
                // Progress events carry the texts the manager formats, for example "progress 6.00
                // kB/20.00 kB 30%".
                events.add("progress " + sizeText + " " + percentText);
            }

            public void onError(long version, int errorCode, int status, ManagerBean bean) {
                // The format "error <version> <errorCode> <status>" is what waitForEvent and
                // Collections.frequency match exactly.
                events.add("error " + version + " " + errorCode + " " + status);
            }

            public void onDriveChanged(ManagerBean bean) {
            }

            public void onUrlLoaded(ManagerBean bean) {
            }

            public void onVCodeCall(String vcode, StringBuilder result) {
            }
        });
    }

    @Test
    public void savedFileArrivesWholeThroughTheService() throws Exception {
        byte[] content = randomBytes(20000);
        final SaveFile item = saveFile(upload(content), content.length);
        // start only queues the item; runService then starts the service that downloads it.
        dm.start(item);
        runService();
        waitForStatus(item, DownloadStatus.DOWNLOADED);
        assertTrue(dm.isHistoryItem(item));
        // The manager chose the save path, and it ends in .gsv.
        assertTrue(item.getSavePath().endsWith(".gsv"));
        assertArrayEquals(content, Files.readAllBytes(new File(item.getSavePath()).toPath()));
        // The stored record's type is -2 after a completed download; the stop test expects -1.
        assertEquals(-2, stored(item).getType());
        String e = events.toString();
        // The events begin with three status changes then progress and end with status -9; the
        // middle varies with how many progress samples were taken.
        assertTrue(e, e.startsWith("[status -10, status -1, status -2, progress"));
        assertTrue(e, e.endsWith("status -9]"));
    }

    @Test
    public void progressTextsAreSampledAtTheUpdateRate() throws Exception {
        // The manager's private downloadListener is fetched by reflection and its callbacks are
        // invoked by name through ListenerCommand, so no download takes place.
        Object listener = ReflectionHelpers.getField(dm, "downloadListener");
        ManagerBean bean = new ManagerBean(0, DownloadStatus.STARTED, saveFile("http://h/f?file=p", 20000));
        // The first onProgressPrepare stores 1000 as the previous progress but makes no size text
        // yet.
        new ListenerCommand(listener, "onProgressPrepare", 1000L, 20000L, bean).run();
        assertEquals(1000, bean.getPreviousProgress());
        assertNull(bean.getPreviousSizeText());
        // the last sample was taken a second ago, longer than the session's update rate of 200 ms
        bean.setPreviousTime(System.currentTimeMillis() - 1000);
        // From 1000 to 6000 bytes in about a second: the 5000-byte gain shows as "5K/s", and 6000
        // of 20000 is 30%.
        new ListenerCommand(listener, "onProgressPrepare", 6000L, 20000L, bean).run();
        // onProgress passes the texts on to the registered listener, giving the single progress
        // event.
        new ListenerCommand(listener, "onProgress", 6000L, 20000L, bean).run();
        assertEquals("[progress 6.00 kB/20.00 kB 30%]", events.toString());
        assertEquals("5K/s", bean.getPreviousSpeedText());
        bean.setPreviousTime(System.currentTimeMillis() - 1000);
        // Progress past the length, 2,500,000 of 2,000,000, caps the percent at "100%"; the gain
        // of 2,494,000 bytes over about a second shows as "2.5M/s".
        new ListenerCommand(listener, "onProgressPrepare", 2500000L, 2000000L, bean).run();
        assertEquals("100%", bean.getPreviousPercentText());
        assertEquals("2.5M/s", bean.getPreviousSpeedText());
    }

    @Test
    public void queuedDownloadStopsRestartsAndIsCancelledFromHistory() throws Exception {
        byte[] content = randomBytes(5000);
        SaveFile item = saveFile(upload(content), content.length);
        dm.start(item);
        // Without runService the item stays waiting, so the stop acts on a queued download.
        waitForStatus(item, DownloadStatus.WAIT);
        dm.stop(item);
        waitForEvent("status -4");
        assertEquals(DownloadStatus.STOPED, dm.getStatus(item));
        // The stopped item stays in the store, with type -1.
        assertEquals(-1, stored(item).getType());

        dm.start(item);
        waitForStatus(item, DownloadStatus.WAIT);
        runService();
        waitForStatus(item, DownloadStatus.DOWNLOADED);
        final File file = new File(item.getSavePath());
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));

        // Cancelling a downloaded item: the test waits for status -6, polls until the file is
        // deleted, then expects no manager entry and no stored record.
        dm.cancel(item);
        waitForEvent("status -6");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !file.exists();
            }
        });
        assertFalse(dm.isExists(item));
        assertNull(stored(item));
    }

    @Test
    public void twoQuickStartsOfANewItemMakeOneRecord() throws Exception {
        // saveFile takes the text after the last '=' as id, so the nanoTime suffix makes each
        // run's item new.
        SaveFile item = saveFile("http://upload.savehub.example/f?file=d" + System.nanoTime(), 10);
        dm.start(item);
        dm.start(item);
        // The two starts must each send one service intent; the counter adds one for each intent
        // taken from the shadow application until it reaches 2.
        final int[] sent = new int[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                sent[0] += shadowOf(app).getNextStartedService() == null ? 0 : 1;
                return sent[0] == 2;
            }
        });
        waitForStatus(item, DownloadStatus.WAIT);
        Queue<ManagerBean> waiting = ReflectionHelpers.getField(dm, "waitTasks");
        // The head of the private waitTasks queue must be the very bean the manager returns for
        // the item, so both starts share one bean.
        assertSame(waiting.peek(), dm.getDownloadBean(item));
    }

    @Test
    public void checkerRefusalsBecomeErrorsOfCode6000() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(cm);
        // The active network is kept so it can be restored after the no-network case.
        NetworkInfo mobile = cm.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        assertRefused(saveFile("http://upload.savehub.example/f?file=n" + System.nanoTime(), 10),
                CheckErrorStatus.NETWORK_DISABLE);
        network.setActiveNetworkInfo(mobile);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertRefused(saveFile("http://upload.savehub.example/f?file=u" + System.nanoTime(), 10),
                CheckErrorStatus.SDCARD_UNMOUNTED);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A size of Long.MAX_VALUE cannot fit in storage, so the checker refuses with
        // SDCARD_UNENOUGH.
        assertRefused(saveFile("http://upload.savehub.example/f?file=s" + System.nanoTime(), Long.MAX_VALUE),
                CheckErrorStatus.SDCARD_UNENOUGH);
        // the Wi-Fi-only setting is on by default; over mobile data only files under 1 MiB pass
        assertRefused(saveFile("http://upload.savehub.example/f?file=g" + System.nanoTime(), 1024 * 1024),
                CheckErrorStatus.NETWORK_GPRS);
    }

    @Test
    public void httpStatusesAndNoConnectionBecomeErrorCodes() throws Exception {
        // The ids come from nanoTime and were never uploaded; one of these two items also gets a
        // content length of 1000, and both are expected to answer 404.
        SaveFile missing = saveFile("http://upload.savehub.example/api/sf/download.php?file=m" + System.nanoTime(), 0);
        SaveFile missingBlock = saveFile("http://upload.savehub.example/api/sf/download.php?file=b" + System.nanoTime(), 0);
        missingBlock.setContentlength(1000);
        // Port 1 on localhost is used so the connection fails instead of returning a status.
        SaveFile refused = saveFile("http://127.0.0.1:1/f?file=r" + System.nanoTime(), 0);
        for (SaveFile item : new SaveFile[] { missing, missingBlock, refused }) {
            dm.start(item);
            waitForStatus(item, DownloadStatus.WAIT);
        }
        runService();
        for (SaveFile item : new SaveFile[] { missing, missingBlock, refused }) {
            waitForStatus(item, DownloadStatus.ERROR);
        }
        // Only the two download.php items report "error 6 -3001 404"; the refused item is not
        // counted.
        assertEquals(2, Collections.frequency(events, "error 6 -3001 404"));
        // The refused item is the one placed in getNetErrorTask.
        assertTrue(dm.getNetErrorTask().contains(dm.getDownloadBean(refused)));
    }

    /**
     * A checker refusal gives an error with version 0, code -6000 and the CheckErrorStatus ordinal
     * as status, and the item is not kept.
     */
    private void assertRefused(SaveFile item, CheckErrorStatus status) throws Exception {
        dm.start(item);
        waitForEvent("error 0 -6000 " + status.ordinal());
        assertFalse(dm.isExists(item));
    }

    private void waitForEvent(final String event) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(event);
            }
        });
    }

    private void waitForStatus(final SaveFile item, final DownloadStatus status) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dm.getStatus(item) == status;
            }
        });
    }

    /**
     * Opens "mzw_new_downloads.db" directly and reads the item's row by key; null means there is
     * no record.
     */
    private SaveFile stored(SaveFile item) {
        SaveFileProvider provider = new SaveFileProvider();
        provider.init(Session.getInstance().getmContext(), "mzw_new_downloads.db");
        return provider.query(item.getKey());
    }

    /** Plays the system: starts DownLoadService with the intent the manager sent. */
    private void runService() throws Exception {
        // Polls started-service intents, skipping any whose action is not the package name plus
        // "_start", then builds DownLoadService with the first match and runs create and
        // startCommand.
        final Intent[] sent = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent intent = shadowOf(app).getNextStartedService();
                if (intent != null && (app.getPackageName() + "_start").equals(intent.getAction())) {
                    sent[0] = intent;
                }
                return sent[0] != null;
            }
        });
        Robolectric.buildService(DownLoadService.class, sent[0]).create().startCommand(0, 1);
    }

    static SaveFile saveFile(String url, long size) {
        SaveFile item = new SaveFile();
        item.setId(url.substring(url.lastIndexOf('=') + 1));
        item.setPackageName("com.example.game");
        item.setDownloadPath(url);
        item.setSize(size);
        return item;
    }

    public static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        // Seeded with n, so the same length always gives the same bytes.
        new Random(n).nextBytes(b);
        return b;
    }

    /** Uploads a file to the replacement server as the app's upload does; returns its download url. */
    public static String upload(byte[] data) throws Exception {
        // The MD5 of the current nanoTime gives a unique md5 field and boundary suffix.
        String md5 = md5(String.valueOf(System.nanoTime()));
        String boundary = "b" + md5;
        HttpURLConnection conn = (HttpURLConnection) new URL(
                "http://upload.savehub.example/api/mzw_sf_upload_2.php").openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        String[][] fields = { { "userid", "1" }, { "md5", md5 },
                { "secret_key", md5(md5("1" + md5) + SaveFileSendCommentDao.SIGN_SALT) } };
        for (String[] f : fields) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n"
                    + f[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"files\"; filename=\"a.gsv\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(data);
        // The closing boundary ends the multipart body; the file bytes go raw between their part
        // headers and this line.
        out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        out.close();
        byte[] answer = conn.getInputStream().readAllBytes();
        // The reply is JSON whose "datas" array's first row supplies downloadPath, the URL
        // returned.
        JSONObject row = JSON.parseObject(new String(answer, StandardCharsets.UTF_8)).getJSONArray("datas")
                .getJSONObject(0);
        return row.getString("downloadPath");
    }

    static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // %032x pads to 32 hex digits, so digests that start with zero bytes keep their full
        // length.
        return String.format("%032x", new BigInteger(1, d));
    }
}
