/*
 * Measures how much space each game's data paths use, working on a pool thread and reporting to
 * registered listeners through a Handler. scan loads the game dictionary, narrows it with
 * getFinalMap and walks it in doScan, sending a start message, one progress message per measured
 * or empty item, path messages while files are checked, and an end message with the measured
 * count. mStop is shared by the worker, stop and the Handler: stop(true) makes doScan post the end
 * message at its next check, and handling the end message sets it true so isEnd reports the
 * finish. Listeners should be registered before scan, because messages only reach the listeners
 * present when they are handled.
 */
package com.jaldara.gamehelper.clean.iscan;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jaldara.gamehelper.clean.domain.GameDataDicItem;
import com.jaldara.gamehelper.clean.listener.CleanListener;
import com.jaldara.gamehelper.clean.utils.FileUtils;
import com.jaldara.gamehelper.clean.utils.GameDataDicUtils;
import com.jaldara.lib.utils.ThreadPoolFactory;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class GameDataScanImpl implements IScan {

	private static final long serialVersionUID = 1L;
	/**
	 * A Handler created in a field initializer binds to the Looper of the thread constructing this
	 * object, so every listener callback runs on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// scan started
			case 10001: {
				Iterator<CleanListener> iterator = listeners.iterator();
				while (iterator.hasNext()) {
					CleanListener cleanListener = iterator.next();
					cleanListener.onStart();
				}
				break;
			}
			// one item scanned
			case 10002: {
				GameDataDicItem item = (GameDataDicItem) msg.obj;
				// arg1 is the dictionary size and arg2 the 1-based position. For an item whose
				// paths were all empty, obj is null and size stays 0.
				int total = msg.arg1;
				int progress = msg.arg2;
				long size = 0;

				if (item != null) {
					size = item.getSize();
				}
				Iterator<CleanListener> iterator = listeners.iterator();
				while (iterator.hasNext()) {
					CleanListener cleanListener = iterator.next();
					cleanListener.onProgress(item, total, progress, size);
				}
				break;
			}
			// path currently being checked
			case 10006:
				String path = (String) msg.obj;
				if (!TextUtils.isEmpty(path)) {
					Iterator<CleanListener> iterator = listeners.iterator();
					while (iterator.hasNext()) {
						CleanListener cleanListener = iterator.next();
						cleanListener.onProgress(path);
					}
				}
				break;
			// scan finished
			case 10003: {
				// mStop is set here, on the Handler thread, so isEnd turns true only once
				// listeners have been told the scan ended.
				mStop = true;
				int finalTotalScan = msg.arg1;
				Iterator<CleanListener> iterator = listeners.iterator();
				while (iterator.hasNext()) {
					CleanListener cleanListener = iterator.next();
					cleanListener.onEnd(finalTotalScan);
				}
				break;
			}
			// errors
			case 20001:
			// Both error codes are passed to onError unchanged, so a listener tells them apart by
			// the number.
			case 20002:
				Iterator<CleanListener> iterator = listeners.iterator();
				while (iterator.hasNext()) {
					CleanListener cleanListener = iterator.next();
					cleanListener.onError(msg.what);
				}
			}
		}
	};

	private int progress = 0;
	private int total = 0;
	private int totalScan = 0;
	private Set<CleanListener> listeners = new HashSet<CleanListener>();

	/**
	 * Turns a code and its arguments into a Handler message. Unknown codes are dropped, and for
	 * the end code only arg1 (the measured count) is kept.
	 */
	protected void wrap(int what, int arg1, int arg2, Object obj) {
		switch (what) {
		case 10001:
			android.os.Message.obtain(handler, 10001).sendToTarget();
			break;
		case 10002:
			android.os.Message.obtain(handler, 10002, arg1, arg2, obj)
					.sendToTarget();
			break;
		case 10003:
			android.os.Message.obtain(handler, 10003, arg1, 0, null)
					.sendToTarget();
			break;
		case 10006:
			android.os.Message.obtain(handler, 10006, arg1, arg2, obj)
					.sendToTarget();
			break;
		case 20001:
			android.os.Message.obtain(handler, 20001)
					.sendToTarget();
			break;
		case 20002:
			android.os.Message.obtain(handler, 20002)
					.sendToTarget();
			break;
		}
	}

	@Override
	public void registerListener(CleanListener listener) {
		listeners.add(listener);
	}

	@Override
	public void unregisterListener(CleanListener listener) {
		listeners.remove(listener);
	}

	private boolean mStop;

	@Override
	public void scan(final Context context, String path) {
		ThreadPoolFactory.defaultInstance().execute(new Runnable() {
			public void run() {
				// The flag is reset on the worker before the start message, so a stop from an
				// earlier scan does not cancel this one.
				mStop = false;
				wrap(10001, 0, 0, null);
				Map<String, GameDataDicItem> finalMap = GameDataDicUtils
						.getGameDataDic(context);
				finalMap = GameDataDicUtils.getFinalMap(finalMap, context);
				doScan(finalMap);
			}
		});
	}
	
	@Override
	public GameDataDicItem hasData(Context context, String pname){
		return GameDataDicUtils.hasData(context, pname);
	}

	@Override
	public void stop(boolean stop) {
		mStop = stop;
		// The flag is also passed to GameDataDicUtils so its dictionary work can see the stop.
		GameDataDicUtils.stop(stop);
	}

	@Override
	public boolean isEnd() {
		return mStop;
	}

	private void doScan(Map<String, GameDataDicItem> finalMap) {
		// total counts every entry, including null items and items with no paths that are skipped
		// without a message. With 5 entries and a null second one, listeners get positions 1, 3,
		// 4, 5.
		total = finalMap.size();
		progress = totalScan = 0;
		if (!mStop) {
			Set<Entry<String, GameDataDicItem>> entrySet = finalMap.entrySet();
			Iterator<Entry<String, GameDataDicItem>> iterator = entrySet
					.iterator();
			while (iterator.hasNext()) {
				progress++;
				if (mStop) {
					// Queued start, progress, path and error messages are dropped so that the end
					// message is the last one listeners get. An end message already queued is
					// kept.
					removeMessage();
					wrap(10003, totalScan, 0, null);
					return;
				}

				Entry<String, GameDataDicItem> m = iterator.next();
				GameDataDicItem item = m.getValue();
				if (item == null)
					continue;

				String[] datapaths = item.getDatapaths();
				if (datapaths == null || datapaths.length <= 0) {
					continue;
				}

				// For each path checked, the callback posts that path as a 10006 message, or, once
				// stopped, an end message with the count so far.
				boolean allEmpty = FileUtils.isFileEmpty(datapaths,
						new FileUtils.Callback() {
							@Override
							public void callback(Object objects) {
								if (GameDataScanImpl.this.mStop) {
									GameDataScanImpl.this.wrap(10003,
											totalScan, 0, null);
								} else {
									GameDataScanImpl.this.wrap(10006,
											0, 0, objects.toString());
								}
							}
						});
				// An item whose paths are all empty counts toward progress but not toward the
				// measured total.
				if (allEmpty) {
					wrap(10002, total, progress, null);
					continue;
				}

				long size = 0;

				for (String datapath : datapaths) {

					if (mStop) {
						removeMessage();
						wrap(10003, totalScan, 0, null);
						return;
					}
					// For an item with a package name and exactly one path that containPath
					// matches, the package folder under it is measured instead. For path d and
					// package p, d/p is measured unless containPath also matches d/p, in which
					// case nothing is measured. In every other case, a path that containPath
					// matches is skipped.
					if (item.getPackagename() != null
							&& datapaths.length == 1
							&& FileUtils.containPath(datapath)) {
						boolean sPathFlag = FileUtils.containPath(datapath
								+ "/" + item.getPackagename());
						if (sPathFlag) {
							continue;
						} else {
							datapath += "/" + item.getPackagename();
						}
					} else {
						if (FileUtils.containPath(datapath)) {
							continue;
						}
					}

					File f = new File(datapath);
					// Directories are summed through ListAll. For a plain path, File.length gives
					// 0 when it does not exist, so missing files add nothing.
					if (f.isDirectory()) {
						size += FileUtils.ListAll(f);
					} else {
						size += f.length();
					}
				}
				item.setSize(size);
				// A stop here ends the scan without reporting or counting the measured item.
				if (mStop) {
					wrap(10003, totalScan, 0, null);
					return;
				}
				wrap(10002, total, progress, item);
				// totalScan counts only items reported with a measured size, and it is the number
				// sent with the end message.
				totalScan++;
			}
		} else {
			// When the scan is already stopped before the loop, pending messages are cleared and
			// the end message still goes out with a count of 0.
			removeMessage();
		}
		wrap(10003, totalScan, 0, null);
	}

	private void removeMessage() {
		handler.removeMessages(10001);
		handler.removeMessages(10002);
		handler.removeMessages(10006);
		handler.removeMessages(20001);
		handler.removeMessages(20002);
	}

}
