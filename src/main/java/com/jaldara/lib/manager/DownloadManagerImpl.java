/*
 * Keeps one process-wide download manager. It tracks unfinished downloads and finished history in
 * two maps keyed by item, and stores each item through a DatabaseProvider. At most
 * limiter.getLimit() downloads run at once; the rest wait in a FIFO queue. Public calls mostly
 * wrap their work in Runnable commands run on a six-thread pool, and listener callbacks are posted
 * through a Handler. Downloader tasks report back through the inner DownloadListener, which
 * updates bean status, saves data, notifies the registered wrapper listeners and reruns
 * RunWaitItemsCommand, so a freed slot starts the next waiting bean.
 */
package com.jaldara.lib.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.jaldara.lib.datainterface.domain.Downloadable;
import com.jaldara.lib.datainterface.domain.FilePath;
import com.jaldara.lib.datainterface.domain.GameItem;
import com.jaldara.lib.download.FileDownloadListener;
import com.jaldara.lib.manager.checker.CheckErrorStatus;
import com.jaldara.lib.manager.checker.DownloadChecker;
import com.jaldara.lib.manager.command.InitDataBaseCommand;
import com.jaldara.lib.manager.command.ListenerCommand;
import com.jaldara.lib.manager.command.ToastCommand;
import com.jaldara.lib.manager.creator.SavePathCreator;
import com.jaldara.lib.manager.creator.SavePathCreatorFactory;
import com.jaldara.lib.manager.databases.DatabaseProvider;
import com.jaldara.lib.manager.db.DatabaseLoadListener;
import com.jaldara.lib.manager.domain.DownloadOptions;
import com.jaldara.lib.manager.listener.DownloadManagerListener;
import com.jaldara.lib.manager.listener.DownloadWraperListener;
import com.jaldara.lib.newdownload.Downloader;
import com.jaldara.lib.utils.GeneralUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载管理总类
 */
public class DownloadManagerImpl implements DownloadManager {

	/**
	 * 类TAG
	 */
	private static final String TAG = DownloadManagerImpl.class.getSimpleName();

	/**
	 * Created once by getInstance and never replaced, so the Context from the first call is the
	 * one kept.
	 */
	private static DownloadManagerImpl INSTANCE = null;

	/**
	 * Instance field with a default of 7, changed by setVersion. createBean passes it to the path
	 * creator and stamps it on each new item as its downloader version, and createTask later picks
	 * the Downloader by that stored value.
	 */
	private int VERSION = 7;

	/**
	 * 未初始化状态
	 */
	private static final int UNINIT = 0;

	/**
	 * 正在初始化状态
	 */
	private static final int INITING = -1;

	/**
	 * 已初始化状态
	 */
	private static final int INITED = -2;

	/**
	 * Moves from UNINIT to INITING in init, then to INITED when InitSuccessCommand finishes; a
	 * load error sets it back to UNINIT, which lets init be called again.
	 */
	private AtomicInteger initStatus = new AtomicInteger(UNINIT);

	/**
	 * 因网络等原因下载失败的任务
	 */
	private List<ManagerBean> netErrorTask;

	/**
	 * Formats KB speeds with no decimals, e.g. 512.4 becomes "512".
	 */
	private static final DecimalFormat df_k_speed = new DecimalFormat("0");

	/**
	 * Formats MB speeds with at most one decimal, e.g. 1.23 becomes "1.2" and 2.0 becomes "2".
	 */
	private static final DecimalFormat df_m_speed = new DecimalFormat("#.#");

	/**
	 * 文件下载地址
	 */
	private String downloadBasePath;

	/**
	 * 正在下载的任务
	 */
	private LinkedList<ManagerBean> runningTasks;

	/**
	 * When this is null, or start is called with check false, StartCommand skips the pre-download
	 * check.
	 */
	private DownloadChecker checker;

	/**
	 * A plain HashSet, so registration order is not kept and a listener added twice is held once.
	 */
	private Set<DownloadWraperListener> wrapListeners;

	/**
	 * Set in init and null before it; every save, update, query and delete in this class goes
	 * through it.
	 */
	private DatabaseProvider<Downloadable> provider;

	private PowerManager powerManager;

	/**
	 * 下载记录
	 */
	private Map<Downloadable, ManagerBean> downloadRecords;

	/**
	 * 完成记录
	 */
	private LinkedHashMap<Downloadable, ManagerBean> historyRecords;

	/**
	 * 等待的下载项目
	 */
	private Queue<ManagerBean> waitTasks;

	/**
	 * 同步锁
	 */
	private Object lock;

	/**
	 * Six worker threads, so several commands may run at once; queue state is guarded by lock, and
	 * iteration of downloadRecords by the map's own monitor.
	 */
	private ExecutorService executor;

	private SavePathCreator pathCreator;

	/**
	 * Bound to the looper of the thread that runs the constructor, so runMainThreadCommand posts
	 * to that thread.
	 */
	private Handler handler;

	/**
	 * One FileDownloadListener is given to every Downloader by createTask, and cancel, addHistory
	 * and the commands also call it directly.
	 */
	private DownloadListener downloadListener;

	private DownloaderFactory factory;

	/**
	 * Its getLimit() is read on every pass of RunWaitItemsCommand and StopLimitCommand, so a
	 * changed limit takes effect on the next pass.
	 */
	private DownloadLimiter limiter;

	private Context context;

	private DownloadOptions options;

	/**
	 * Minimum milliseconds between progress-text updates, 60 * 25 = 1500 by default; it is given
	 * to each task on start and read by calculateProgress.
	 */
	private long updateRate = 60L * 25;

	private DownloadManagerImpl(Context context) {
		this.context = context;
		lock = new Object();
		wrapListeners = new HashSet<DownloadWraperListener>();
		factory = DownloaderFactory.getInstance();
		handler = new Handler();
		// A synchronized wrapper over a LinkedHashMap: single calls are atomic and order is
		// insertion order, but iterating its views needs synchronized (downloadRecords).
		downloadRecords = Collections.synchronizedMap(new LinkedHashMap<Downloadable, ManagerBean>());
		// Not synchronized; its insertion order is the history index order, first the rows loaded
		// at init, then completions in the order they finish.
		historyRecords = new LinkedHashMap<Downloadable, ManagerBean>();
		waitTasks = new LinkedList<ManagerBean>();
		// Kept in start order; StopLimitCommand stops from the head, so the earliest started goes
		// first.
		runningTasks = new LinkedList<ManagerBean>();
		executor = Executors.newFixedThreadPool(6);
		downloadListener = new DownloadListener();
		powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		netErrorTask = new ArrayList<ManagerBean>();
		// Wrapped because onError adds to it and onPrepare removes from it on different threads.
		netErrorTask = Collections.synchronizedList(netErrorTask);
	}

	/**
	 * 获取相应版本的文件保存路径创建器
	 */
	private SavePathCreator getPathCreator(int version) {
		// The creator is picked by version on the first call and then reused, so later version
		// arguments don't change it.
		if (pathCreator == null) {
			pathCreator = SavePathCreatorFactory.getInstance().getDownloader(version);
		}
		return pathCreator;
	}

	/**
	 * A lazy singleton guarded by the class monitor; the context passed on later calls is ignored.
	 */
	public static DownloadManagerImpl getInstance(Context context) {
		synchronized (DownloadManagerImpl.class) {
			if (INSTANCE == null) {
				INSTANCE = new DownloadManagerImpl(context);
			}
		}
		return INSTANCE;
	}

	@Override
	public void registerWrapListener(DownloadWraperListener listener) {
		wrapListeners.add(listener);
	}

	@Override
	public void unregisterWrapListener(DownloadWraperListener listener) {
		wrapListeners.remove(listener);
	}

	@Override
	public void unregisterAllListener() {
		wrapListeners.clear();
	}

	@Override
	public void start(Downloadable item) {
		// check defaults to true, so the DownloadChecker runs for new items.
		this.start(item, true);
	}

	@Override
	public void start(Downloadable item, boolean check) {
		// All start work, including waiting for init, runs on the pool, so the caller never
		// blocks.
		runSubThreadCommand(new StartCommand(item, check));
	}

	@Override
	public void stop(Downloadable item) {
		// A running task is stopped directly and its callbacks advance the queue; otherwise the
		// bean is only taken out of the wait queue on the pool. An unknown item still schedules
		// RemoveWaitItemCommand, which finds no bean and does nothing.
		ManagerBean bean = downloadRecords.get(item);
		Downloader<ManagerBean> task = bean == null ? null : bean.getTask();
		if (task != null && task.isRunning()) {
			task.stop();
		} else {
			runSubThreadCommand(new RemoveWaitItemCommand(item));
		}
	}

	@Override
	public void cancel(Downloadable item) {
		// For an unfinished item the entry leaves downloadRecords at once; then the running task
		// cancels itself, or onCanceling runs the cancel steps directly.
		if (downloadRecords.containsKey(item)) {
			ManagerBean bean = downloadRecords.remove(item);
			downloadListener.onDataChanged();
			Downloader<ManagerBean> task = bean == null ? null : bean.getTask();
			// 先在锁下移出等待队列：之后任务要么已被 RunWaitItemsCommand 启动，要么不会再启动
			removeWaitItems(bean);
			if (task != null && task.isRunning()) {
				task.cancel();
			} else {
				downloadListener.onCanceling(bean);
			}
		} else {
			// For a history item, CancelCommand deletes the row and the files. If the item is in
			// neither map, bean is null and CancelCommand reports error -7005 instead.
			ManagerBean bean = historyRecords.remove(item);
			downloadListener.onDataChanged();
			runSubThreadCommand(new CancelCommand(bean, true));
		}
	}

	@Override
	public DownloadStatus getStatus(Downloadable item) {
		// An unfinished record wins over history; an unknown item gives DownloadStatus.NULL.
		ManagerBean bean = downloadRecords.get(item);
		if (bean == null) {
			bean = historyRecords.get(item);
		}
		return bean == null ? DownloadStatus.NULL : bean.getStatus();
	}

	@Override
	public void runWaitItems() {
		// A null bean means no running bean is removed first; the command only fills free slots.
		runSubThreadCommand(new RunWaitItemsCommand(null));
	}

	@Override
	public void stopAll() {
		runSubThreadCommand(new StopAllCommand());
	}

	@Override
	public void changeLimit(int limit) {
		// The check uses the argument, but both commands read limiter.getLimit(), so the limiter
		// must already hold the new limit. Example: with 3 running and a new limit of 2,
		// StopLimitCommand stops the earliest started task and queues it again.
		if (runningTasks.size() >= limit) {
			runSubThreadCommand(new StopLimitCommand());
		} else {
			runSubThreadCommand(new RunWaitItemsCommand(null));
		}
	}

	@Override
	public void release() {
		// Close errors are only printed, and no field is reset, so initStatus still reports the
		// manager as initialised.
		if (provider != null) {
			try {
				provider.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getRunningCount() {
		// Read without lock, so the count may lag a command that is changing runningTasks.
		return runningTasks.size();
	}

	@Override
	public int getHistoryCount() {
		return historyRecords.size();
	}

	@Override
	public int getDownloadCount() {
		return downloadRecords.size();
	}

	@Override
	public boolean isDownloadItem(Downloadable item) {
		return downloadRecords.containsKey(item);
	}

	@Override
	public boolean isHistoryItem(Downloadable item) {
		return historyRecords.containsKey(item);
	}

	@Override
	public boolean isExists(Downloadable item) {
		return isDownloadItem(item) || isHistoryItem(item);
	}

	@Override
	public int getVersion() {
		return VERSION;
	}

	private void runMainThreadCommand(Runnable runnable) {
		// The runnable runs later on the Handler's looper, after the caller returns.
		handler.post(runnable);
	}

	private void runSubThreadCommand(Runnable runnable) {
		executor.execute(runnable);
	}

	@Override
	public void init(DatabaseProvider provider, DownloadChecker checker, DownloadOptions options) {
		// Returns at once while loading or once loaded; after a load error initStatus is UNINIT
		// again, so init may be retried.
		if (isInited()) {
			return;
		}
		// Set before loading starts, so StartCommand calls made in the meantime wait instead of
		// failing.
		initStatus.set(INITING);
		this.provider = provider;
		this.checker = checker;
		this.downloadBasePath = options.downloadBasePath;
		this.limiter = options.limiter;
		this.options = options;

		runSubThreadCommand(new InitDataBaseCommand(provider, context, new InitDBListener(
				options.managerListener), "mzw_new_downloads.db"));
	}

	/**
	 * 获取文件下载地址
	 */
	private String getDownloadBasePath() {
		return downloadBasePath;
	}

	@Override
	public boolean isInited() {
		// True while loading, not only once loading has finished.
		return initStatus.get() != UNINIT;
	}

	/**
	 * 增加等待任务
	 */
	private void addWaitTask(ManagerBean bean) {
		synchronized (lock) {
			// The double check keeps a bean from being queued twice or queued while it runs; in
			// either case its status stays as it was and no onPrepare is sent.
			if (!waitTasks.contains(bean) && !runningTasks.contains(bean)) {
				bean.setStatus(DownloadStatus.WAIT);
				waitTasks.offer(bean);
				runMainThreadCommand(new ListenerCommand(downloadListener, "onPrepare", bean));
			}
		}
	}

	/**
	 * 移除待处理项目
	 */
	private void removeWaitItems(ManagerBean bean) {
		synchronized (lock) {
			// The status becomes STOPED even when the bean was not in the queue.
			waitTasks.remove(bean);
			bean.setStatus(DownloadStatus.STOPED);
		}
	}

	/**
	 * 通知更新下载
	 */
	private void notifyDownload() {
		// Sends an intent limited to this app's package, with the package name plus "_start" as
		// its action.
		Intent intent = new Intent(context.getPackageName() + "_start");
		intent.setPackage(context.getPackageName());
		context.startService(intent);
	}

	/**
	 * 删除已下载的文件
	 * 
	 * @param apk
	 *            是否只删除apk和安装包
	 */
	private void deleteFiles(Downloadable item, boolean apk) {
		try {
			List<FilePath> files = null;
			// Only a GameItem carries a file list; any other item, or a GameItem without one, is
			// treated as a single file at getSavePath().
			if (item instanceof GameItem) {
				files = ((GameItem) item).getFiles();
			}
			if (files == null || files.isEmpty()) {
				String path = item.getSavePath();
				File file = new File(path);
				file.delete();
			} else {
				for (FilePath filePath : files) {
					File file = new File(filePath.getPath() + File.separator
							+ filePath.getFileName());
					
					// In apk mode only file types 1 and 4 are removed: both the listed file and a
					// sibling named packageName + ".apk". Other types stay on disk.
					if (apk) {
						if (filePath.getFileType() == 1
								|| filePath.getFileType() == 4) {
							file.delete();
							file = new File(filePath.getPath() + File.separator
									+ filePath.getPackageName() + ".apk");
							file.delete();
						}
					} else {
						boolean success =  file.delete();
						// If the named file can't be deleted, the same name with ".temp" appended
						// is deleted instead.
						if (!success) {
							File temp = new File(file.getAbsolutePath() + ".temp");
							temp.delete();
						}
					}
				}
			}
		} catch (Throwable e) {
			// Any exception ends the whole loop, so later files are left in place.
			e.printStackTrace();
		}
	}

	/**
	 * 发送广播
	 * 
	 * @param data
	 *            开始下载时用于持有WakeLock
	 */
	private void sendBroadcast(int operation, ManagerBean data) {
		// Wake-lock handling needs a bean and options.keepWakelock: operation -2 creates, stores
		// and acquires a new lock, and any other operation releases the bean's stored one.
		if (data != null) {
			try {
				if (operation == -2) {
					if (options.keepWakelock) {
						PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
								PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
						data.setWakeLock(wakeLock);
						wakeLock.acquire();
					}
				} else {
					if (options.keepWakelock) {
						PowerManager.WakeLock wakeLock = data.getWakeLock();
						if (wakeLock != null) {
							wakeLock.release();
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// The broadcast is sent on every call, with or without a bean, and carries the code as the
		// "operation" extra.
		try {
			Intent intent = new Intent(context.getPackageName() + ".download.action.broadcast");
			intent.putExtra("operation", operation);
			context.sendBroadcast(intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入或更新数据库数据
	 * 
	 * @param updateOperationTime
	 *            是否刷新操作时间，有打开的地方如需调整历史顺序，则需要设置为true
	 */
	private void createOrupdateDb(boolean create, Downloadable item, boolean updateOperationTime) {
		// The time is set before the write, so the new value is saved too.
		if (updateOperationTime) {
			item.setOperateTime(System.currentTimeMillis());
		}
		if (create) {
			provider.save(item);
		} else {
			provider.update(item);
		}
	}

	/**
	 * 获取总任务数量
	 */
	@Override
	public int getCount() {
		return getDownloadCount() + getHistoryCount();
	}

	@Override
	public ManagerBean getDownloadBean(Downloadable item) {
		return downloadRecords.get(item);
	}

	/**
	 * 根据下标获取正在下载任务
	 */
	@Override
	public ManagerBean getDownloadBeanByIndex(int pos) {
		int index = 0;
		ManagerBean result = null;
		// The walk runs under the map's monitor, as iterating a synchronized map requires; a
		// position out of range, negative included, gives null.
		synchronized (downloadRecords) {
			Iterator<ManagerBean> iterator = downloadRecords.values().iterator();
			while (iterator.hasNext()) {
				ManagerBean bean = iterator.next();
				if (index++ == pos) {
					result = bean;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 根据下标获取历史记录任务
	 */
	@Override
	public ManagerBean getHistoryBeanByIndex(int pos) {
		int index = 0;
		ManagerBean result = null;
		// The same linear walk over historyRecords, but without a lock; an out-of-range position
		// gives null.
		Iterator<ManagerBean> iterator = historyRecords.values().iterator();
		while (iterator.hasNext()) {
			ManagerBean bean = iterator.next();
			if (index++ == pos) {
				result = bean;
				break;
			}
		}
		return result;
	}

	/**
	 * 删除历史记录中的任务
	 */
	@Override
	public void deleteHistory(ManagerBean bean) {
		try {
			// The entry is removed from memory first, so listeners update at once; the row and
			// every file are deleted later on the pool.
			historyRecords.remove(bean.getItem());
			downloadListener.onDataChanged();
			runSubThreadCommand(new DeleteHistoryCommand(bean));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除历史记录中的任务安装包
	 */
	@Override
	public void deleteInstallPack(ManagerBean bean) {
		try {
			// Like deleteHistory, but only file types 1 and 4 and their .apk are deleted.
			historyRecords.remove(bean.getItem());
			downloadListener.onDataChanged();
			runSubThreadCommand(new DeleteInstallPackCommand(bean));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public ManagerBean getHistoryBean(Downloadable item) {
		return historyRecords.get(item);
	}

	@Override
	public ManagerBean getRunningItem(int index) {
		synchronized (lock) {
			ManagerBean bean = null;
			// An empty list gives null; on a non-empty list an index out of range throws
			// IndexOutOfBoundsException.
			if (runningTasks.size() > 0) {
				bean = runningTasks.get(index);
			}
			return bean;
		}
	}

	/**
	 * 添加到历史记录
	 */
	@Override
	public void addHistory(Downloadable item) {
		try {
			// An item already in history is neither saved again nor replaced, but listeners are
			// still told that the data changed.
			if (!historyRecords.containsKey(item)) {
				createOrupdateDb(true, item, true);
				// The bean gets type 0 and status NULL, unlike the beans loaded at init, which get
				// type 1 and DOWNLOADED.
				historyRecords.put(item, new ManagerBean(0, DownloadStatus.NULL, item));
			}
			downloadListener.onDataChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setUpdateRate(long updateRate) {
		this.updateRate = updateRate;
	}

	@Override
	public void setVersion(int version) {
		this.VERSION = version;
	}

	@Override
	public void changeDownloadPath(String downloadBasePath) {
		// Only items created afterwards use the new base path; existing save paths stay as they
		// are.
		this.downloadBasePath = downloadBasePath;
	}

	@Override
	public boolean haveHistoryItem(String packageName) {
		try {
			Iterator<ManagerBean> iterator = historyRecords.values().iterator();
			while (iterator.hasNext()) {
				ManagerBean bean = iterator.next();
				Downloadable item = bean.getItem();
				// The first match wins; an item with a null package name throws, and the catch
				// then returns false.
				if (item.getPackagename().equals(packageName)) {
					return true;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public ManagerBean getHistoryItem(String packageName) {
		try {
			Iterator<ManagerBean> iterator = historyRecords.values().iterator();
			while (iterator.hasNext()) {
				ManagerBean bean = iterator.next();
				Downloadable item = bean.getItem();
				if (item.getPackagename().equals(packageName)) {
					return bean;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public List<ManagerBean> getNetErrorTask() {
		// The synchronized list itself is returned, so a caller's changes affect this manager, and
		// iterating it needs synchronized on the list.
		return netErrorTask;
	}

	private class DeleteInstallPackCommand implements Runnable {
		private ManagerBean bean;

		public DeleteInstallPackCommand(ManagerBean bean) {
			this.bean = bean;
		}

		@Override
		public void run() {
			try {
				provider.delete(bean.getItem());
				deleteFiles(bean.getItem(), true);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private class DeleteHistoryCommand implements Runnable {
		private ManagerBean bean;

		public DeleteHistoryCommand(ManagerBean bean) {
			this.bean = bean;
		}

		@Override
		public void run() {
			try {
				provider.delete(bean.getItem());
				deleteFiles(bean.getItem(), false);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Also a DownloadManagerListener: it is handed to the checker, and onDatabaseInited runs the
	 * same start again.
	 */
	private class StartCommand implements Runnable, DownloadManagerListener {

		private Downloadable item;

		private boolean check;

		public StartCommand(Downloadable item, boolean check) {
			this.item = item;
			this.check = check;
		}

		@Override
		public void run() {
			// UNINIT means init was never called or it failed, so the start is dropped with error
			// -8000; that code is not above -7000, so onError only broadcasts.
			if (initStatus.get() == UNINIT) {
				try {
					runMainThreadCommand(new ListenerCommand(downloadListener, "onError",
							-8000, -1, "uninit db", new ManagerBean(0,
									DownloadStatus.ERROR, item)));
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else if (initStatus.get() == INITING) {
				// Polls every two seconds until loading ends; if loading fails, the status returns
				// to UNINIT and initTask still runs.
				while (initStatus.get() == INITING) {
					try {
						Thread.sleep(2 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// initTask holds downloadRecords' monitor, so two starts of the same item can't
				// both find no bean and each create one.
				synchronized (downloadRecords) {
					initTask();
				}
			} else {
				synchronized (downloadRecords) {
					initTask();
				}
			}
		}

		private void initTask() {
			ManagerBean bean = null;
			item.setOperateTime(System.currentTimeMillis());
			try {
				bean = downloadRecords.get(item);
				Downloader<ManagerBean> task = bean == null ? null : bean.getTask();
				// 等于空代表应用被杀死或者删除
				if (task == null) {
					// A new item: optional check, then the bean is created, saved and recorded.
					if (bean == null) {
						if (check && checker != null) {
							CheckErrorStatus status = checker
									.check(context, item, DownloadManagerImpl.this);
							if (status != null) {
								// 如果返回错误状态的发送错误信息，返回空就是继续处理下载任务
								showErrorMessage(status);
								return;
							}
						}

						// The bean is saved and put in downloadRecords here, under the map's lock,
						// so a second start of the item finds it; AddDownloadItemCommand then
						// tells the listeners on the main thread.
						bean = createBean();
						createOrupdateDb(true, item, true);
						downloadRecords.put(item, bean);
						runMainThreadCommand(new AddDownloadItemCommand(bean));
					} else {
						// A bean loaded from the database has no task: with network it is marked
						// for restart, its row is updated and a new task is built below.
						if (!GeneralUtils.isNetworkEnable(context)) {
							runMainThreadCommand(new ListenerCommand(downloadListener, "onError",
									-3007, -1,
									"no network", bean));
							return;
						} else {
							bean.setRestart(true);
							createOrupdateDb(false, item, true);
						}
					}
					task = createTask(bean);
					bean.setTask(task);
				} else {
					// The task already exists: only a network check and the restart flag, and the
					// same task object is queued again.
					if (!GeneralUtils.isNetworkEnable(context)) {
						runMainThreadCommand(new ListenerCommand(downloadListener, "onError",
								-3007, -1, "no network",
								bean));
						return;
					} else {
						bean.setRestart(true);
					}
				}
				// Every start pushes the current updateRate to the task, so setUpdateRate reaches
				// a task on its next start.
				task.setUpdateRate(updateRate);
				// addWaitTask only queues the bean; the task starts when a RunWaitItemsCommand
				// finds a free slot.
				addWaitTask(bean);
				notifyDownload();
			} catch (Throwable ex) {
				ex.printStackTrace();
				// Error -7004 uses a throwaway ERROR bean if none exists yet; since it is not
				// above -7000, only the broadcast follows.
				if (bean == null) {
					bean = new ManagerBean(0, DownloadStatus.ERROR, item);
				}
				runMainThreadCommand(new ListenerCommand(downloadListener, "onError",
						-7004, -1, ex.getMessage(), bean));

			}
		}

		/**
		 * 内部创建Task
		 */
		private Downloader<ManagerBean> createTask(ManagerBean bean) {
			// The version stored on the item picks the implementation, so an item keeps the
			// downloader version it was created with.
			int version = bean.getItem().getDownloaderVersion();
			Downloader<ManagerBean> task = factory.getDownloader(version, bean);
			task.setUrl(bean.getItem().getDownloadPath());
			task.setDefaultUrl(bean.getItem().getDefaultDownloadPath());
			task.setDriveType(bean.getItem().getDriveType());
			task.setSavePath(bean.getItem().getSavePath());
			task.setListener(downloadListener);
			long contentLength = bean.getItem().getContentlength();
			// A length known from an earlier run is handed to the task; zero or less leaves it
			// unset.
			if (contentLength > 0) {
				task.setContentLength(contentLength);
			}
			return task;
		}

		/**
		 * 内部创建ManagerBean
		 */
		private ManagerBean createBean() throws Exception {
			// 获取下载路径
			String url = item.getDownloadPath();

			// The file type is the text after the last "." of the URL; with no dot, or a "/"
			// after the last one, it is empty. It is applied only when the GameItem has none yet.
			int index = url.lastIndexOf(".");
			String fileType = index < 0 || url.indexOf("/", index) >= 0 ? "" : url.substring(index + 1);
			if (item instanceof GameItem) {
				if (TextUtils.isEmpty(item.getFileType())) {
					((GameItem) item).setFileType(fileType);
				}
			}

			String basePath = getDownloadBasePath();
			String path = getPathCreator(getVersion()).getSavePath(basePath, item);
			item.setSavePath(path);
			item.setDownloaderVersion(getVersion());
			// Type -1 is what InitSuccessCommand reads back to load an item as unfinished;
			// onCompletePrepare changes it to -2.
			item.setType(-1);
			item.setSession(UUID.randomUUID().toString());
			// A new bean starts STOPED and with no task; initTask attaches the task.
			ManagerBean bean = new ManagerBean(0, DownloadStatus.STOPED, item);

			if (item instanceof GameItem) {
				List<FilePath> paths = ((GameItem) item).getFiles();
				if (paths != null && !paths.isEmpty()) {
					for (FilePath filePath : paths) {
						if (filePath.getFileType() == 1
								|| filePath.getFileType() == 4) {
							// Example: the path "/sd/dl/com.x.y/a.apk" is cut at the last
							// "com.x.y" to "/sd/dl/", giving "/sd/dl/com.x.y/". The cut path is
							// kept for later entries, and without a match the whole save path is
							// the prefix.
							if (path.contains(filePath.getPackageName())) {
								int n = path.lastIndexOf(filePath.getPackageName());
								path = path.substring(0, n);
							}
							filePath.setPath(path + filePath.getPackageName() + File.separator);
						} else if (filePath.getFileType() == 2
								|| filePath.getFileType() == 3) {
							// Types 2 and 3 go under the external storage directory in
							// "android/obb/<package>/", whatever the save path is.
							filePath.setPath(Environment.getExternalStorageDirectory()
									.getAbsolutePath()
									+ File.separator
									+ "android/obb"
									+ File.separator
									+ filePath.getPackageName() + File.separator);
						}
					}
				}
			}

			return bean;
		}

		
		private void showErrorMessage(CheckErrorStatus status) {
			// Each listed status posts error -6000 with its ordinal as the second code; any other
			// status stops the start without a message.
			switch (status) {
			case NETWORK_DISABLE:
			case NETWORK_GPRS:
			case REQUIRED_ACCOUNT_GOOGLE:
			case REQUIRED_BACKGROUNDDATA:
			case REQUIRED_GOOGLEPLAY:
			case SDCARD_UNENOUGH:
			case SDCARD_UNMOUNTED:
				runMainThreadCommand(new ListenerCommand(downloadListener, "onError",
						-6000, status.ordinal(), new String(),
						new ManagerBean(0, DownloadStatus.ERROR, item)));
			default:
				break;
			}
		}

		@Override
		public void onDatabaseInited() {
			run();
		}

		@Override
		public void onDatabaseInitedError() {
			runMainThreadCommand(new ToastCommand(context, R.string.mzw_download_engine_init_error));
		}

	}

	private class RemoveWaitItemCommand implements Runnable {

		private Downloadable item;

		public RemoveWaitItemCommand(Downloadable item) {
			this.item = item;
		}

		@Override
		public void run() {
			// The removal happens here on the pool, with onStoping and onStoped posted around it.
			// onStoping also sets STOPED and schedules RunWaitItemsCommand for the bean.
			ManagerBean bean = downloadRecords.get(item);
			if (bean != null) {
				runMainThreadCommand(new ListenerCommand(downloadListener, "onStoping", bean));
				removeWaitItems(bean);
				runMainThreadCommand(new ListenerCommand(downloadListener, "onStoped", bean));
			}
		}
	}

	/**
	 * 移除已结束的任务，并在限制个数内启动等待中的任务
	 */
	private class RunWaitItemsCommand implements Runnable {

		private ManagerBean bean;

		public RunWaitItemsCommand(ManagerBean bean) {
			this.bean = bean;
		}

		@Override
		public void run() {
			try {
				// Holding lock makes the removal, the limit checks and the polls one step with
				// respect to addWaitTask, StopLimitCommand and StopAllCommand.
				synchronized (lock) {
					if (bean != null) {
						runningTasks.remove(bean);
						sendBroadcast(-3, null);
					}
					while (true) {
						int limit = limiter.getLimit();
						// Example: with limit 2, one running and three waiting, one bean starts,
						// then 2 >= 2 ends the loop.
						if (runningTasks.size() >= limit) {
							break;
						}
						ManagerBean bean = waitTasks.poll();
						if (bean != null) {
							// poll has already taken the bean off the queue, so a bean found
							// running is dropped, not queued again.
							if (!runningTasks.contains(bean)) {
								bean.setStatus(DownloadStatus.STARTED);
								runningTasks.add(bean);
								sendBroadcast(-2, null);
								try {
									Downloadable item = bean.getItem();
									item.setOperateTime(System.currentTimeMillis());
									// A failed update is only printed, and the start goes ahead.
									provider.update(item);
								} catch (Throwable e) {
									e.printStackTrace();
								}
								// Each queued bean has a task: initTask sets it before queueing,
								// and StopLimitCommand only queues beans that were running.
								bean.getTask().start();
							}
						} else {
							Log.d("mzw_download", "bean:null");
							break;
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 停止至限制个数 
	 */
	private class StopLimitCommand implements Runnable {

		@Override
		public void run() {
			try {
				synchronized (lock) {
					while (true) {
						int limit = limiter.getLimit();
						// Example: with limit 1 and three running, the first two taken from the
						// head are stopped and queued at the tail.
						if (runningTasks.size() <= limit) {
							break;
						}
						ManagerBean bean = runningTasks.poll();
						if (bean != null) {
							Downloader<ManagerBean> task = bean.getTask();
							task.stop();
							// addWaitTask takes lock again on a thread that already holds it,
							// which Java monitors allow; the bean has left runningTasks, so it is
							// queued.
							addWaitTask(bean);
						} else {
							break;
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}

	}

	private class CancelCommand implements Runnable {

		private ManagerBean bean;

		private boolean runListenerMethod;

		public CancelCommand(ManagerBean bean, boolean runListenerMethod) {
			this.bean = bean;
			this.runListenerMethod = runListenerMethod;
		}

		@Override
		public void run() {
			Downloadable deleteItem = null;
			try {
				deleteItem = bean.getItem();
				// The row is deleted first; with runListenerMethod false nothing else happens.
				provider.delete(deleteItem);
				if (runListenerMethod) {
					removeWaitItems(bean);
					ListenerCommand command = !runListenerMethod ? null
							: new ListenerCommand(downloadListener, "onCanceled", bean);
					runMainThreadCommand(command);
					deleteFiles(deleteItem, false);
				}
			} catch (Throwable e) {
				e.printStackTrace();
				try {
					// A failure becomes error -7005, which is not above -7000, so only the
					// broadcast follows.
					runMainThreadCommand(new ListenerCommand(downloadListener, "onError",
							-7005, -1, e.getMessage(), new ManagerBean(0, DownloadStatus.ERROR,
									deleteItem)));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}

	}

	private class AddDownloadItemCommand implements Runnable {

		private ManagerBean bean;

		public AddDownloadItemCommand(ManagerBean bean) {
			this.bean = bean;
		}

		@Override
		public void run() {
			try {
				downloadListener.onDataChanged();
			} catch (Exception e) {
				e.printStackTrace();
				// -7000 is not above -7000, so this onError only broadcasts.
				downloadListener.onError(-7000, -1, e.getMessage(),
						bean);
			}
		}

	}

	/**
	 * 下载监听者
	 */
	private class DownloadListener implements FileDownloadListener<ManagerBean> {

		/**
		 * 状态切换
		 */
		private void changeStatus(int id, ManagerBean data) {
			for (DownloadWraperListener listener : wrapListeners) {
				// The ids sent are -10 prepare, -1 starting, -2 started, -3 stoping, -4 stoped, -5
				// canceling, -6 canceled and -9 complete.
				listener.onChangeStatus(id, data);
			}
		}

		public void onDataChanged() {
			for (DownloadWraperListener listener : wrapListeners) {
				listener.onDataChanged();
			}
		}

		/**
		 * 报告下载结束，计算下载时长
		 */
		public void reportDownloadEnd(ManagerBean data) {
			try {
				long downloadStartTime = data.getDownloadStartTime();
				// Zero means no timing is open, and the reset below makes a second end report add
				// nothing.
				if (downloadStartTime > 0) {
					long time = System.currentTimeMillis() - downloadStartTime;
					data.setDownloadStartTime(0);
					if (time > 0) {
						Downloadable memItem = data.getItem();
						// The stored total is read back by key, increased and written, then copied
						// to the in-memory item. Example: a start at 10,000 ms, an end at 70,000
						// ms and 5,000 already stored give 65,000.
						Downloadable item = provider.query(memItem.getKey());
						if (item != null) {
							item.setDownloadUseTime(item.getDownloadUseTime() + time);
							memItem.setDownloadUseTime(item.getDownloadUseTime());
							// 时长在操作时只更新，不排序
							createOrupdateDb(false, item, false);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPrepare(ManagerBean data) {

			if (netErrorTask.contains(data)) {
				boolean isremove = netErrorTask.remove(data);
				Log.d("jht", "remove:" + isremove);
			}

			data.setErrorCode(0);
			data.setErrorMsg(null);

			data.setStatus(DownloadStatus.WAIT);
			// onStarted sets it again, so the use time counts from the later of the two.
			data.setDownloadStartTime(System.currentTimeMillis());
			changeStatus(-10, data);

		}

		@Override
		public void onStarting(ManagerBean data) {
			synchronized (downloadRecords) {
				// put on an existing key keeps its place, so removing first moves the item to the
				// end; index order then lists the most recently started last.
				downloadRecords.remove(data.getItem());
				downloadRecords.put(data.getItem(), data);
			}
			data.setPreviousLen(0L);
			data.setPreviousTime(0L);
			data.setPreviousLen(0L);
			data.setPreviousProgress(0L);
			data.setPreviousPercentText("");
			data.setPreviousSizeText("");

			data.setStatus(DownloadStatus.STARTING);
			changeStatus(-1, data);
			sendBroadcast(-2, data);
		}

		@Override
		public void onStarted(ManagerBean data) {
			// 开始自记录时间
			data.setDownloadStartTime(System.currentTimeMillis());

			data.setStatus(DownloadStatus.STARTED);
			changeStatus(-2, data);
		}

		@Override
		public void onLoadContentLength(long contentLength, ManagerBean data) {
			try {
				Downloadable item = data.getItem();
				item.setContentlength(contentLength);
				// The length is saved, so createTask can hand it to a later task.
				createOrupdateDb(false, item, false);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStoping(ManagerBean data) {
			// Sets the status and frees the slot; the -3 broadcast releases the bean's wake lock.
			data.setStatus(DownloadStatus.STOPED);
			changeStatus(-3, data);
			runSubThreadCommand(new RunWaitItemsCommand(data));
			sendBroadcast(-3, data);
		}

		@Override
		public void onStopPrepare(ManagerBean data) {
			reportDownloadEnd(data);
			removeWaitItems(data);
		}

		@Override
		public void onStoped(ManagerBean data) {
			changeStatus(-4, data);
			// Removing a bean already removed does nothing, so this call only fills free slots.
			runSubThreadCommand(new RunWaitItemsCommand(data));

		}

		@Override
		public void onErrorPrepare(ManagerBean data) {
			reportDownloadEnd(data);

		}

		@Override
		public void onProgressPrepare(long progress, long len, ManagerBean data) {
			calculateProgress(data, progress, len);
		}

		@Override
		public void onProgress(long progress, long len, ManagerBean data) {
			for (DownloadWraperListener listener : wrapListeners) {
				try {
					listener.onProgress(data, progress, len, data.getPreviousSizeText(),
							data.getPreviousPercentText());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onCanceling(ManagerBean data) {
			// The cancel steps and the slot release both run on the pool, in no fixed order.
			sendBroadcast(-3, data);
			changeStatus(-5, data);
			runSubThreadCommand(new CancelCommand(data, true));
			runSubThreadCommand(new RunWaitItemsCommand(data));
		}

		@Override
		public void onCancelPrepare(ManagerBean data) {
			reportDownloadEnd(data);
		}

		@Override
		public void onCanceled(ManagerBean data) {
			changeStatus(-6, data);

		}

		@Override
		public void onError(Integer errorCode, Integer status, String ex, ManagerBean data) {
			sendBroadcast(-3, data);
			Log.d("jht", "errorCode:" + errorCode);
			// These three codes put the bean on the network-error list, which onPrepare clears
			// when it starts again.
			if (errorCode == -3010
					|| errorCode == -3011
					|| errorCode == -3007) {
				netErrorTask.add(data);
			}
			// Only codes above -7000, such as -6000 or -3007, mark the bean ERROR, notify
			// listeners and free its slot.
			if (errorCode > -7000) {
				data.setErrorMsg(ex == null ? "" : ex);
				data.setStatus(DownloadStatus.ERROR);
				data.setErrorCode(errorCode);
				for (DownloadWraperListener listener : wrapListeners) {
					try {
						listener.onError(data.getItem().getDownloaderVersion(), errorCode,
								status, data);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				runSubThreadCommand(new RunWaitItemsCommand(data));
			}
		}

		@Override
		public void onCompletePrepare(ManagerBean data) {
			reportDownloadEnd(data);
			try {
				Downloadable item = data.getItem();
				// Type -2 is saved so the next init loads the item into history, and the operate
				// time is refreshed.
				item.setType(-2);
				createOrupdateDb(false, item, true);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onComplete(ManagerBean data) {
			sendBroadcast(-3, data);
			// Without a task, a later start builds a new one.
			data.setTask(null);
			data.setErrorCode(0);

			Downloadable item = data.getItem();
			downloadRecords.remove(item);

			// An item already in history keeps its entry.
			if (!historyRecords.containsKey(item)) {
				// Type 1 matches the beans loaded into history at init.
				data.setType(1);
				historyRecords.put(data.getItem(), data);
			}

			downloadListener.onDataChanged();

			data.setStatus(DownloadStatus.DOWNLOADED);

			data.setPreviousLen(0L);
			data.setPreviousPercentText("");
			data.setPreviousProgress(0L);
			data.setPreviousSizeText("");
			data.setPreviousTime(0L);
			changeStatus(-9, data);
			runSubThreadCommand(new RunWaitItemsCommand(data));
		}

		@SuppressLint("DefaultLocale")
		private void calculateProgress(ManagerBean data, long progress, long len) {
			try {
				// The first report only records a baseline; text appears from the first report
				// more than updateRate ms later.
				if (data.getPreviousTime() == 0) {
					data.setPreviousTime(System.currentTimeMillis());
					data.setPreviousProgress(progress);
					data.setPreviousLen(len);
				} else {
					long time;
					time = System.currentTimeMillis();
					time -= data.getPreviousTime();
					if (time > updateRate) {
						String percent;
						// Example: 3,000 of 12,000 bytes gives 25%. With len 0 the ratio is
						// infinite (shown as "100%") or NaN (shown as "0%").
						int currentpresent = (int) ((double) progress / len * 100);
						if (currentpresent > 100) {
							percent = "100%";
						} else {
							percent = currentpresent + "%";
						}

						// 1000K以上显示M 否则显示KB
						String current = Formatter.formatFileSize(context,
								progress);
						String total = Formatter.formatFileSize(context, len);
						String currentLoaded = current + "/" + total;

						// The bytes received since the last text update, not divided by the
						// elapsed time.
						long nowSpeed = progress - data.getPreviousProgress();
						String speed = Formatter.formatFileSize(context,
								nowSpeed) + "/s";

						// Example: "1.23 MB" becomes "1.23 MB/s", then "1.23 m/s", then "1.23
						// M/s". index lands on the unit letter, so start is "1.23 " and end is
						// "M/s", and the result is "1.2M/s"; "512 KB" gives "512K/s".
						speed = speed.toLowerCase().replace("b", "");
						speed = speed.replace("k", "K");
						speed = speed.replace("m", "M");
						int index = speed.lastIndexOf("/") - 1;
						String end = speed.substring(index);
						String start = speed.substring(0, index);

						if (speed.contains("M")) {
							speed = df_m_speed.format(Double.valueOf(start)) + end;
						} else {
							speed = df_k_speed.format(Double.valueOf(start)) + end;
						}

						// All values are stored together, so the next interval is measured from
						// this update.
						data.setPreviousTime(System.currentTimeMillis());
						data.setPreviousProgress(progress);
						data.setPreviousPercentText(percent);
						data.setPreviousSpeedText(speed);
						data.setPreviousSpeed(nowSpeed);
						data.setPreviousLen(len);
						data.setCurrentLoaded(currentLoaded);
						data.setPreviousSizeText(currentLoaded);
					}
				}
			} catch (Exception e) {
				// Any failure, such as a size text Double.valueOf can't parse, leaves the previous
				// values in place.
				e.printStackTrace();
			}
		}

		@Override
		public void onDriveChange(ManagerBean data) {
			for (DownloadWraperListener listener : wrapListeners) {
				try {
					// Each listener's exception is caught, so one failure doesn't stop the others.
					listener.onDriveChanged(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onUrlLoaded(ManagerBean data, String url) {
			try {
				Downloadable item = data.getItem();
				// The item is saved without a new operate time; the url argument is not used here.
				createOrupdateDb(false, item, false);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			for (DownloadWraperListener listener : wrapListeners) {
				try {
					listener.onUrlLoaded(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onShowVCode(String vcode, StringBuilder result) {
			for (DownloadWraperListener listener : wrapListeners) {
				try {
					listener.onVCodeCall(vcode, result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 停止所有任务
	 */
	private class StopAllCommand implements Runnable {

		@Override
		public void run() {
			try {
				synchronized (lock) {
					// 移除队列
					while (waitTasks.size() > 0) {
						// Waiting beans are dropped with no status change and no callback.
						waitTasks.poll();
					}
					// 停止处理
					if (runningTasks.size() > 0) {
						// runningTasks is not emptied here; beans leave it when a
						// RunWaitItemsCommand for them runs, as onStoping and onStoped schedule.
						for (ManagerBean bean : runningTasks) {
							Downloader<ManagerBean> task = bean.getTask();
							if (task != null) {
								task.stop();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 数据库初始化监听者
	 */
	private class InitDBListener implements DatabaseLoadListener {

		private DownloadManagerListener managerListener;

		public InitDBListener(DownloadManagerListener managerListener) {
			this.managerListener = managerListener;
		}

		@Override
		public void onLoaded(List<Downloadable> datas) {
			// Filling the maps is posted to the Handler's thread.
			runMainThreadCommand(new InitSuccessCommand(datas, managerListener));
		}

		@Override
		public void onError() {
			// isInited becomes false, so init can be retried, and StartCommands waiting on INITING
			// stop waiting.
			initStatus.set(UNINIT);
			managerListener.onDatabaseInitedError();
		}

	}

	/**
	 * 初始化成功
	 */
	private class InitSuccessCommand implements Runnable {

		private List<Downloadable> datas;

		private DownloadManagerListener managerListener;

		public InitSuccessCommand(List<Downloadable> datas, DownloadManagerListener managerListener) {
			this.datas = datas;
			this.managerListener = managerListener;
		}

		@Override
		public void run() {
			for (int i = 0; datas != null && i < datas.size(); i++) {
				Downloadable item = datas.get(i);
				// Type -1 rows become unfinished STOPED beans without tasks, -2 rows become
				// DOWNLOADED history, and other types are skipped.
				if (item.getType() == -1) {
					Log.d(TAG, "downloadRecords:time:" + item.getOperateTime());
					downloadRecords.put(item, new ManagerBean(0, DownloadStatus.STOPED, item));
					downloadListener.onDataChanged();
				} else if (item.getType() == -2) {
					Log.d(TAG, "historyRecords:time:" + item.getOperateTime());
					historyRecords.put(item,
							new ManagerBean(1, DownloadStatus.DOWNLOADED, item));
					downloadListener.onDataChanged();
				}
			}
			// Set only after both maps are filled, so StartCommands that were waiting find every
			// stored record.
			initStatus.set(INITED);
			managerListener.onDatabaseInited();

			// 判断如果wifi下载,则自动下载
			if (GeneralUtils.isWifiEnable(context) && options.wifiAutoDown) {
				int count = getDownloadCount();
				for (int i = 0; i < count; i++) {
					ManagerBean bean = getDownloadBeanByIndex(i);
					if(bean != null && bean.getItem() != null) {
						start(bean.getItem(), true);
					}
				}
			}

		}

	}

}
