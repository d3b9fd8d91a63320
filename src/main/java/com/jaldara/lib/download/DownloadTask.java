/*
 * Downloads one file in up to three blocks with resumable progress and reports to a
 * FileDownloadListener. start opens a round and runs download on EXECUTOR; download finds the
 * length, plans blocks from saved points and hands them to BlockTask. stop, cancel and errors
 * funnel into stopBlocks. Block ends reach blockEnded as the barrier action, and when active drops
 * to zero finish runs on EXECUTOR. finish calls the matching Prepare callback there and posts the
 * final one to the main thread, where ended clears running.
 */
package com.jaldara.lib.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaldara.lib.datainterface.domain.Installable;
import com.jaldara.lib.newdownload.Downloader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 分块断点下载：文件分成至多 3 块，各块由 BlockTask 按 Range 下载，进度存在 "保存路径.序号.point" 中。
 * 每次 start 有一个操作标记，旧的一轮的错误和结束不再处理。一轮中每个分块以完成、停止或出错之一结束，
 * 全部结束后按 取消、停止、出错、完成 的顺序报告结果。
 */
public class DownloadTask<T> implements Downloader<T> {

	/**
	 * Shared by every task for download and finish; a cached pool starts threads as needed.
	 */
	public static final Executor EXECUTOR = Executors.newCachedThreadPool();

	private static final int MAX_BLOCKS = 3;
	/**
	 * 512 KiB: a file needs at least 1 MiB for two blocks and 1.5 MiB for three.
	 */
	private static final long MIN_BLOCK_SIZE = 512 * 1024;

	private final T data;
	/**
	 * 任务状态和进度各用自己的锁，不用 this：BlockTask 等响应头时持有本对象的监视器
	 */
	private final Object lock = new Object();
	private final Object progressLock = new Object();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String url;
	private String defaultUrl;
	private int driveType;
	private String savePath;
	private FileDownloadListener<T> listener;
	private long contentLength;
	private long updateRate;
	private long lastProgressTime;

	private boolean running;
	private boolean stopRequested;
	private boolean cancelRequested;
	/**
	 * Incremented by each start. Every deferred step carries the tag of its round and is dropped
	 * once tag has moved on.
	 */
	private long tag;
	/**
	 * New for each round and shared with that round's TaskBeans, so a late stop of an old round
	 * cannot stop the next one.
	 */
	private AtomicBoolean stoped;
	private List<TaskBean> beans;
	/**
	 * Counts blocks still running plus one hold taken by download itself; finish runs when it
	 * reaches zero.
	 */
	private int active;
	/**
	 * 0 means no error so far; the first non-zero code of a round is the one reported.
	 */
	private int errorCode;
	private int statusCode;
	private String ex;

	public DownloadTask(T data) {
		this.data = data;
	}

	@Override
	public boolean isRunning() {
		synchronized (lock) {
			return running;
		}
	}

	@Override
	public void start() {
		synchronized (lock) {
			if (running) {
				return;
			}
			running = true;
			stopRequested = false;
			cancelRequested = false;
			errorCode = 0;
			statusCode = -1;
			ex = null;
			beans = null;
			stoped = new AtomicBoolean(false);
			final long operationTag = ++tag;
			post(new Runnable() {
				@Override
				public void run() {
					synchronized (lock) {
						// 报告前已取消的一轮不报开始：管理器的 onStarting 会把它放回下载列表
						if (cancelRequested) {
							return;
						}
					}
					listener.onStarting(data);
				}
			});
			EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					download(operationTag);
				}
			});
		}
	}

	@Override
	public void stop() {
		long operationTag;
		synchronized (lock) {
			if (!running || stopRequested) {
				return;
			}
			stopRequested = true;
			operationTag = tag;
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onStoping(data);
			}
		});
		stopBlocks(operationTag);
	}

	@Override
	public void cancel() {
		long operationTag;
		synchronized (lock) {
			if (!running) {
				return;
			}
			cancelRequested = true;
			stopRequested = true;
			operationTag = tag;
		}
		stopBlocks(operationTag);
	}

	private void download(long operationTag) {
		List<TaskBean> list = new ArrayList<TaskBean>();
		try {
			String useUrl = TextUtils.isEmpty(url) ? defaultUrl : url;
			if (contentLength <= 0) {
				long len = loadContentLength(useUrl);
				// If the main url yields no length, the request is tried once more on the default
				// url when that url differs.
				if (len <= 0 && !TextUtils.isEmpty(defaultUrl) && !defaultUrl.equals(useUrl)) {
					useUrl = defaultUrl;
					len = loadContentLength(useUrl);
				}
				if (len <= 0) {
					error(errorCode == 0 ? -3002 : errorCode, statusCode, ex == null ? "no content length:" + useUrl : ex, operationTag);
					return;
				}
				contentLength = len;
				// Clears any code the failed first attempt left behind, which finish would
				// otherwise report as an error.
				errorCode = 0;
				listener.onLoadContentLength(len, data);
			}
			File parent = new File(savePath).getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			boolean resume = new File(savePath).exists();
			// Example: 1,200,000 / 524,288 gives 2 blocks of 600,000 bytes; 300,000 bytes gives 0,
			// raised to 1; 10 MB is capped at 3.
			int count = (int) Math.max(1, Math.min(MAX_BLOCKS, contentLength / MIN_BLOCK_SIZE));
			long size = contentLength / count;
			AtomicLong current = new AtomicLong();
			for (int i = 0; i < count; i++) {
				long start = i * size;
				// The last block runs to contentLength and takes the remainder of the division.
				long end = i == count - 1 ? contentLength : start + size;
				// Without the save file, point files are ignored and each block starts from its
				// beginning.
				long index = resume ? readPoint(getPointPath(i), start, end) : start;
				current.addAndGet(index - start);
				list.add(new TaskBean(useUrl, savePath, getPointPath(i), start, end, index, stoped,
						current, contentLength));
			}
		} catch (Throwable e) {
			e.printStackTrace();
			error(-3013, statusCode, e.toString(), operationTag);
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onStarted(data);
			}
		});
		synchronized (lock) {
			if (operationTag != tag) {
				return;
			}
			beans = list;
			// download's own hold: blocks started below cannot bring active to zero before all of
			// them have been started.
			active = 1;
			// After a stop or cancel no block starts, and the blockEnded below releases the hold
			// so finish reports at once. Blocks already complete from saved points are skipped; if
			// none remain, the round completes.
			if (!stopRequested) {
				// With one party, each await trips at once and runs blockEnded for this round.
				CyclicBarrier completeLock = new CyclicBarrier(1, endAction(operationTag));
				for (TaskBean bean : list) {
					if (bean.getCurrentIndex() < bean.getEndIndex()) {
						active++;
						new BlockTask(bean, this).execute(completeLock, operationTag);
					}
				}
			}
		}
		blockEnded(operationTag);
	}

	/**
	 * 用 Range 请求取文件长度，失败返回 -1 并记下错误码
	 */
	private long loadContentLength(String u) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(u).openConnection();
			conn.addRequestProperty("Range", "bytes=0-");
			statusCode = conn.getResponseCode();
			if (statusCode == 206) {
				String range = conn.getHeaderField("Content-Range");
				// The total size is the part after the last '/', so "bytes 0-999/1000" gives 1000.
				return Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
			} else if (statusCode == 200) {
				// -1 when the header is missing, which the caller treats as a failure.
				return conn.getContentLengthLong();
			}
			errorCode = statusCode >= 300 && statusCode < 400 ? -3003
					: statusCode >= 400 && statusCode < 500 ? -3001 : -3002;
			// The code and text stay in fields for download to report if no url yields a length.
			ex = statusCode + ":" + u;
		} catch (IOException e) {
			e.printStackTrace();
			errorCode = -3007;
			ex = e.toString();
		} catch (Throwable e) {
			e.printStackTrace();
			errorCode = -3013;
			ex = e.toString();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return -1;
	}

	private String getPointPath(int index) {
		return savePath + "." + index + ".point";
	}

	private long readPoint(String path, long start, long end) {
		File file = new File(path);
		// Fewer than 8 bytes cannot hold the saved long, so the block restarts.
		if (file.length() < 8) {
			return start;
		}
		RandomAccessFile rf = null;
		try {
			rf = new RandomAccessFile(file, "r");
			long index = rf.readLong();
			// A point outside the block's range restarts the block from its start.
			return index < start || index > end ? start : index;
		} catch (IOException e) {
			e.printStackTrace();
			return start;
		} finally {
			try {
				if (rf != null) {
					rf.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void deletePoints() {
		// Deletes all three possible point files whatever the block count, so points from a round
		// with more blocks go too.
		for (int i = 0; i < MAX_BLOCKS; i++) {
			new File(getPointPath(i)).delete();
		}
	}

	private Runnable endAction(final long operationTag) {
		return new Runnable() {
			@Override
			public void run() {
				blockEnded(operationTag);
			}
		};
	}

	/**
	 * 在锁外停止各分块：BlockTask.stop 要等屏障，而结束的分块在屏障动作 blockEnded 中等锁
	 */
	private void stopBlocks(long operationTag) {
		List<TaskBean> beans;
		AtomicBoolean stoped;
		synchronized (lock) {
			// beans is null until download publishes them; download then sees stopRequested and
			// starts no block.
			if (operationTag != tag || this.beans == null) {
				return;
			}
			beans = this.beans;
			stoped = this.stoped;
		}
		CyclicBarrier stopLock = new CyclicBarrier(1, endAction(operationTag));
		for (TaskBean bean : beans) {
			BlockTask task = bean.getTask();
			if (task != null) {
				task.stop(stopLock);
			}
		}
		stoped.set(true);
	}

	private void blockEnded(final long operationTag) {
		synchronized (lock) {
			// Returns unless this was the round's last holder; finish then runs on EXECUTOR, off
			// the caller's thread.
			if (operationTag != tag || --active > 0) {
				return;
			}
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				finish(operationTag);
			}
		});
	}

	/**
	 * 一个分块出错：记下第一个错误，停止其余分块
	 */
	public void error(int errorCode, int statusCode, String ex, long operationTag) {
		synchronized (lock) {
			if (operationTag != tag) {
				return;
			}
			// Before blocks exist, the error is always recorded, since it ends the round on its
			// own.
			if (this.errorCode == 0 || beans == null) {
				this.errorCode = errorCode;
				this.statusCode = statusCode;
				this.ex = ex;
			}
			if (beans == null) {
				// With no blocks, the only holder is download, so active is set to 1 for the
				// blockEnded below to bring to 0. With blocks, that call takes one off active for
				// the reporting caller.
				active = 1;
			}
		}
		stopBlocks(operationTag);
		blockEnded(operationTag);
	}

	public void publishProgress(long current, long total) {
		synchronized (progressLock) {
			final long progress = Math.min(current, total);
			final long len = total;
			// Every call reaches onProgressPrepare on the caller's thread; only onProgress is
			// throttled.
			listener.onProgressPrepare(progress, len, data);
			long now = System.currentTimeMillis();
			// With updateRate 500 ms, calls at 0, 200 and 600 ms post at 0 and 600. A call that
			// reaches the total always posts.
			if (now - lastProgressTime < updateRate && progress < len) {
				return;
			}
			lastProgressTime = now;
			post(new Runnable() {
				@Override
				public void run() {
					listener.onProgress(progress, len, data);
				}
			});
		}
	}

	private void finish(long operationTag) {
		final boolean cancel;
		final boolean stop;
		final int code;
		final int status;
		final String msg;
		synchronized (lock) {
			if (operationTag != tag) {
				return;
			}
			cancel = cancelRequested;
			stop = stopRequested;
			code = errorCode;
			status = statusCode;
			msg = ex;
		}
		// Each Prepare callback runs here on the EXECUTOR thread; the final callback is posted to
		// the main thread.
		if (cancel) {
			deletePoints();
			listener.onCancelPrepare(data);
			post(new Runnable() {
				@Override
				public void run() {
					ended(true);
					listener.onCanceling(data);
				}
			});
		} else if (stop) {
			listener.onStopPrepare(data);
			post(new Runnable() {
				@Override
				public void run() {
					if (ended(false)) {
						listener.onStoped(data);
					}
				}
			});
		} else if (code != 0) {
			listener.onErrorPrepare(data);
			post(new Runnable() {
				@Override
				public void run() {
					if (ended(false)) {
						listener.onError(code, status, msg, data);
					}
				}
			});
		} else {
			deletePoints();
			// 版本 7 的保存路径以 .temp 结尾，完成后改回正式文件名
			if (savePath.endsWith(".temp")) {
				String path = savePath.substring(0, savePath.length() - ".temp".length());
				// If the rename fails, savePath keeps .temp and the item is left unchanged.
				if (new File(savePath).renameTo(new File(path))) {
					savePath = path;
					if (data instanceof Installable) {
						((Installable) data).getItem().setSavePath(path);
					}
				}
			}
			listener.onCompletePrepare(data);
			post(new Runnable() {
				@Override
				public void run() {
					if (ended(false)) {
						listener.onComplete(data);
					}
				}
			});
		}
	}

	/**
	 * 在主线程结束这一轮。管理器在主线程先问 isRunning 再 cancel，所以结果定下后、报告前到来的取消仍按取消报告，返回 false
	 */
	private boolean ended(boolean cancel) {
		synchronized (lock) {
			// running drops only here on the main thread, so until the result is delivered start
			// cannot open a new round and cancel is still accepted.
			running = false;
			if (cancel || !cancelRequested) {
				return true;
			}
		}
		deletePoints();
		listener.onCancelPrepare(data);
		listener.onCanceling(data);
		return false;
	}

	private void post(Runnable runnable) {
		handler.post(runnable);
	}

	@Override
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void setDefaultUrl(String url) {
		this.defaultUrl = url;
	}

	@Override
	public void setDriveType(int driveType) {
		this.driveType = driveType;
	}

	@Override
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	@Override
	public void setListener(FileDownloadListener<T> listener) {
		this.listener = listener;
	}

	@Override
	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	@Override
	public void setUpdateRate(long updateRate) {
		this.updateRate = updateRate;
	}
}
