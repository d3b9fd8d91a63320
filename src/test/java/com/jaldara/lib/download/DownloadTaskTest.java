/*
 * Drives a DownloadTask against files posted with DownloadManagerImplTest.upload. The listener
 * records callback names in events and byte counts in progress. The first test stops on the first
 * progress report, then restarts and resumes from the per-range .point files. The second checks
 * that a 16 MiB file arrives byte for byte. The third issues a cancel after onCompletePrepare and
 * expects no onComplete. The lists are filled from the task's threads while the test thread polls
 * them, hence the synchronized wrappers. stopAtFirstProgress switches the listener between the two
 * phases of the first test.
 */
package com.jaldara.lib.download;

import static com.jaldara.lib.manager.DownloadManagerImplTest.randomBytes;
import static com.jaldara.lib.manager.DownloadManagerImplTest.upload;
import static com.jaldara.gamehelper.Host.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kkinstaller.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final List<Long> progress = Collections.synchronizedList(new ArrayList<Long>());
    /**
     * Read in onProgressPrepare: while true, every progress report calls task.stop().
     */
    private boolean stopAtFirstProgress;
    /**
     * Released once by onCompletePrepare; the cancel test blocks on it before cancelling.
     */
    private final CountDownLatch completing = new CountDownLatch(1);

    @Test
    public void stoppedRangeDownloadResumesFromItsPointFiles() throws Exception {
        StubServer.start();
        // 1,700,000 bytes in three ranges of content.length / 3 = 566,666 bytes, the offsets the
        // point files are read against below.
        byte[] content = randomBytes(1700000);
        String savePath = new File(RuntimeEnvironment.getApplication().getCacheDir(), "game.gsv").getAbsolutePath();
        final DownloadTask<String> task = new DownloadTask<String>("item");
        task.setUrl(upload(content));
        task.setSavePath(savePath);
        task.setListener(listener(task));

        stopAtFirstProgress = true;
        task.start();
        waitUntil("stoped");
        long saved = 0;
        for (int i = 0; i < 3; i++) {
            // Range i has a file savePath + "." + i + ".point" whose first long is read as the
            // position reached. Subtracting the range start i * 566,666 gives the bytes saved in
            // that range; for example, 600,000 in file 1 means 33,334 bytes.
            DataInputStream point = new DataInputStream(new FileInputStream(savePath + "." + i + ".point"));
            saved += point.readLong() - i * (content.length / 3);
            point.close();
        }
        // Some but not all bytes were saved, so the stop came part way through.
        assertTrue(saved > 0 && saved < content.length);

        stopAtFirstProgress = false;
        progress.clear();
        task.start();
        waitUntil("complete");
        // The first progress after the restart is already past saved, which shows the second run
        // resumed from the point files rather than from zero.
        assertTrue(progress.get(0) > saved);
        assertArrayEquals(content, Files.readAllBytes(new File(savePath).toPath()));
        // Only range 0's point file is checked for removal after completion.
        assertFalse(new File(savePath + ".0.point").exists());
        // The whole callback order across both runs; the restart repeats starting and started with
        // no further stop events.
        assertEquals("[starting, started, stoping, stoped, starting, started, complete]", events.toString());
    }

    @Test
    public void largeSaveArrivesWholeThroughSeveralBlocks() throws Exception {
        StubServer.start();
        // 16 * 1024 * 1024 = 16,777,216 bytes, enough to pass through several blocks.
        byte[] content = randomBytes(16 * 1024 * 1024);
        String savePath = new File(RuntimeEnvironment.getApplication().getCacheDir(), "large.gsv").getAbsolutePath();
        DownloadTask<String> task = new DownloadTask<String>("item");
        task.setUrl(upload(content));
        task.setSavePath(savePath);
        task.setListener(listener(task));
        task.start();
        waitUntil("complete");
        // The largest reported progress equals the full length, so progress reached the end.
        assertEquals(content.length, (long) Collections.max(progress));
        assertArrayEquals(content, Files.readAllBytes(new File(savePath).toPath()));
        // the server replacement still answers
        upload(new byte[1]);
    }

    @Test
    public void cancelAsTheLastBlockEndsIsReportedAsCancel() throws Exception {
        StubServer.start();
        DownloadTask<String> task = new DownloadTask<String>("item");
        task.setUrl(upload(randomBytes(5000)));
        task.setSavePath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "ending.gsv").getAbsolutePath());
        task.setListener(listener(task));
        task.start();
        // the result is decided on a worker thread; the main thread, as the detail's cancel, has not had it yet
        assertTrue(completing.await(30, TimeUnit.SECONDS));
        task.cancel();
        waitUntil("canceling");
        // complete must be absent even though onCompletePrepare already fired; the event list is
        // the failure message.
        assertFalse(events.toString(), events.contains("complete"));
    }

    /**
     * Polls through Host.waitFor until the event appears or any "error ..." entry is recorded,
     * then asserts the event itself, so an error ends the wait early and fails with the list as
     * message.
     */
    private void waitUntil(final String event) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(event) || events.toString().contains("error");
            }
        });
        assertTrue(events.toString(), events.contains(event));
    }

    /**
     * Builds the listener all tests share: lifecycle callbacks append event names,
     * onProgressPrepare records the current count and may stop the task, onCompletePrepare
     * releases completing, and onError appends code, status and message.
     */
    private FileDownloadListener<String> listener(final DownloadTask<String> task) {
        return new FileDownloadListener<String>() {
            public void onPrepare(String data) {
            }

            public void onStarting(String data) {
                events.add("starting");
            }

            public void onStarted(String data) {
                events.add("started");
            }

            public void onLoadContentLength(long contentLength, String data) {
            }

            public void onStoping(String data) {
                events.add("stoping");
            }

            public void onStopPrepare(String data) {
            }

            public void onStoped(String data) {
                events.add("stoped");
            }

            public void onErrorPrepare(String data) {
            }

            public void onProgressPrepare(long current, long len, String data) {
                progress.add(current);
                // Stop is requested from inside the progress callback, so the first run is asked
                // to stop at its first progress report.
                if (stopAtFirstProgress) {
                    task.stop();
                }
            }

            public void onProgress(long current, long len, String data) {
            }

            public void onCanceling(String data) {
                events.add("canceling");
            }

            public void onCancelPrepare(String data) {
            }

            public void onCanceled(String data) {
            }

            public void onError(Integer errorCode, Integer status, String ex, String data) {
                events.add("error " + errorCode + " " + status + " " + ex);
            }

            public void onCompletePrepare(String data) {
                completing.countDown();
            }

            public void onComplete(String data) {
                events.add("complete");
            }

            public void onDriveChange(String data) {
            }

            public void onUrlLoaded(String data, String url) {
            }

            public void onShowVCode(String vcode, StringBuilder result) {
            }
        };
    }
}
