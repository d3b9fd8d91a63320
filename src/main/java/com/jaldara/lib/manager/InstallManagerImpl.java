/*
 * Queues install and stop requests for ManagerBean items and runs them one at a time, relaying
 * progress to registered listeners. install and stop hand InstallCommand or StopCommand to a
 * thread pool; these edit the wait and running lists under a shared lock. startNext moves a
 * waiting bean to running and posts an InstallThread, which builds a NewInstallTask and reports
 * back through ManagerListener. The terminal callbacks (success, cancel, error) drop the bean from
 * the running list and call notifyInstall, which either starts the next bean or, in the app's own
 * process, starts a service. parseGPK separately reads the manifest and icon from a saved package.
 */
package com.jaldara.lib.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.jaldara.lib.config.ConfigConstants;
import com.jaldara.lib.config.MzwConfig;
import com.jaldara.lib.datainterface.domain.FilePath;
import com.jaldara.lib.datainterface.domain.GameItem;
import com.jaldara.lib.datainterface.domain.Installable;
import com.jaldara.lib.installer.gpk.domain.Mainifest;
import com.jaldara.lib.installer.gpk.utils.ParseUtils;
import com.jaldara.lib.installer.newgpk.NewInstallListener;
import com.jaldara.lib.installer.newgpk.NewInstallTask;
import com.jaldara.lib.installer.newgpk.NewZipUtils;
import com.jaldara.lib.manager.command.ListenerCommand;
import com.jaldara.lib.utils.FileUtils;
import com.jaldara.lib.utils.core.security.Base;
import com.jaldara.lib.utils.core.security.SecurityUtils;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 安装管理实现类，发出安装指令
 * 
 * 
 */
public class InstallManagerImpl implements InstallManager {

	private static final String TAG = InstallManagerImpl.class.getSimpleName();
	private static InstallManagerImpl INSTANCE = null;
	/**
	 * Cap on beans in runningTasks; with 1, startNext lets only one install run at a time while
	 * the rest wait in FIFO order.
	 */
	private static final int LIMIT = 1;
	private Context context;
	private ExecutorService executor;
	private Handler handler;

	private Queue<ManagerBean> waitTasks = null;
	private LinkedList<ManagerBean> runningTasks = null;
	private List<NewInstallListener<ManagerBean>> listeners;

	private NewInstallListener<Installable> installListener;

	/**
	 * Guards waitTasks and runningTasks; every change to either list is made inside synchronized
	 * blocks on this object.
	 */
	private Object lock;

	private PowerManager powerManager;

	private InstallManagerImpl(Context context) {
		this.context = context;
		this.waitTasks = new LinkedList<ManagerBean>();
		this.runningTasks = new LinkedList<ManagerBean>();
		// The no-argument Handler binds to the Looper of the constructing thread, so the first
		// getInstance call must come from a thread with a Looper; every runMainThreadCommand and
		// listener callback is delivered on that thread.
		this.handler = new Handler();
		// Runs InstallCommand, StopCommand and RunWaitItemsCommand off the handler thread; up to
		// six can run at once, which is why the list edits take lock.
		this.executor = Executors.newFixedThreadPool(6);
		this.lock = new Object();
		this.listeners = new LinkedList<NewInstallListener<ManagerBean>>();
		this.installListener = new ManagerListener();
		powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	}

	/**
	 * Only the first call's context is kept; later calls return the same instance whatever context
	 * they pass.
	 */
	public static synchronized InstallManagerImpl getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new InstallManagerImpl(context);
		}
		return INSTANCE;
	}

	/**
	 * @see com.jaldara.lib.manager.InstallManager#registerListener(com.jaldara.lib.installer.newgpk.NewInstallListener)
	 */
	@Override
	public void registerListener(NewInstallListener<ManagerBean> listener) {
		// The contains check keeps one entry per listener, so a double registration still yields
		// one callback per event.
		if (!listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}

	/**
	 * @see com.jaldara.lib.manager.InstallManager#unregisterListener(com.jaldara.lib.installer.newgpk.NewInstallListener)
	 */
	@Override
	public void unregisterListener(NewInstallListener<ManagerBean> listener) {
		this.listeners.remove(listener);
	}

	/**
	 * @see com.jaldara.lib.manager.InstallManager#install(com.jaldara.lib.manager.ManagerBean)
	 */
	@Override
	public void install(ManagerBean bean) {
		Log.i("mzw_installer", "onInstall");
		runSubThreadCommand(new InstallCommand(bean));
	}

	/**
	 * @see com.jaldara.lib.manager.InstallManager#stop(com.jaldara.lib.manager.ManagerBean)
	 */
	@Override
	public void stop(ManagerBean bean) {
		runSubThreadCommand(new StopCommand(bean));
	}

	private void runMainThreadCommand(Runnable runnable) {
		this.handler.post(runnable);
	}

	private void runSubThreadCommand(Runnable runnable) {
		this.executor.execute(runnable);
	}

	/**
	 * Finds this process's name by matching its pid in the running-process list; returns an empty
	 * string when the list is null or has no match, which makes notifyInstall take the startNext
	 * branch.
	 */
	private String getProcessName() {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> mList = mActivityManager.getRunningAppProcesses();
		if (mList != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : mList) {
				if (appProcess.pid == pid) {
					return appProcess.processName;
				}
			}
		}
		return "";
	}

	/**
	 * Shared by the enqueue path (with null, nothing to remove) and the terminal callbacks (with
	 * the finished bean, freeing its running slot).
	 */
	private void notifyInstall(Installable bean) {
		if (bean != null) {
			Log.i("mzw_installer", "wait  running lock");
			// The removal takes lock, as startNext and the commands do.
			synchronized (this.lock) {
				this.runningTasks.remove(bean);
			}
		}

		String processName = getProcessName();
		// In the process whose name equals the package name no bean is started here; a service
		// with action "<package>_install" is started instead, and queued beans wait until
		// runWaitItems calls startNext.
		if (processName.equals(this.context.getPackageName())) {
			Log.i("mzw_installer", "start service");
			Intent intent = new Intent();
			intent.setAction(context.getPackageName() + "_install");
			intent.setPackage(context.getPackageName());
			this.context.startService(intent);
		} else {
			startNext();
		}
	}

	private void startNext() {
		Log.i("mzw_installer", "startnext wait lock");
		synchronized (this.lock) {
			// Fills free slots from the queue head; a polled bean already running is dropped from
			// the queue rather than started twice, and the loop stops once the queue is empty.
			while (runningTasks.size() < LIMIT) {
				ManagerBean startBean = this.waitTasks.poll();
				if (startBean == null) {
					break;
				} else {
					if (!this.runningTasks.contains(startBean)) {
						this.runningTasks.add(startBean);
						Log.i("mzw_installer", "runmain");
						// The bean is counted as running before InstallThread runs, so a later
						// InstallCommand for it is ignored as a duplicate.
						this.runMainThreadCommand(new InstallThread(startBean));
					}
				}
			}
		}
	}

	/**
	 * 安装线程
	 * 
	 * 
	 */
	private class InstallThread implements Runnable {
		private ManagerBean bean;

		public InstallThread(ManagerBean bean) {
			super();
			this.bean = bean;
		}

		@Override
		public void run() {
			try {
				String packageName = this.bean.getItem().getPackagename();
				// Default source is the item's save path; for a GameItem it is replaced by the
				// first file of type 1 or 4, e.g. path "/sdcard/g" and name "a.gpk" give
				// "/sdcard/g/a.gpk".
				String path = this.bean.getItem().getSavePath();
				if (this.bean.getItem() instanceof GameItem) {
					List<FilePath> paths = ((GameItem) this.bean.getItem()).getFiles();
					if (!(paths == null || paths.isEmpty())) {
						// 使用第一个类型为 1 或 4 的文件路径
						for (FilePath filePath : paths) {
							if (filePath.getFileType() == 1 || filePath.getFileType() == 4) {
								path = filePath.getPath() + File.separator + filePath.getFileName();
								break;
							}
						}
					}
				}
				// Verification runs only when both the global setting and the bean's own flag are
				// true; a null setting fails the Boolean unboxing and lands in the catch as error
				// 1006.
				boolean verify = (Boolean) MzwConfig.getInstance().getValue(ConfigConstants.SETTINGS_GPKVERIFY.getKey());
				if (!bean.isVerify()) {
					verify = false;
				}

				boolean silent = (Boolean) MzwConfig.getInstance().getValue(ConfigConstants.SETTINGS_SILENTINSTALL.getKey());
				NewInstallTask task = new NewInstallTask(InstallManagerImpl.this.context, this.bean, path, verify, packageName, silent);
				// Stored on the bean so StopCommand can reach the running task and stop it.
				this.bean.setInstallTask(task);
				Log.i("mzw_installer", "execute");
				task.execute(InstallManagerImpl.this.installListener);
			} catch (Exception e) {
				e.printStackTrace();
				// Reporting through installListener makes setup failures follow the normal error
				// path, so the bean leaves runningTasks and the queue moves on.
				InstallManagerImpl.this.installListener.onError(1006, e, bean);
			}
		}

	}

	/**
	 * 安装命令
	 * 
	 * 
	 */
	private class InstallCommand implements Runnable {
		private ManagerBean bean;

		public InstallCommand(ManagerBean bean) {
			this.bean = bean;
		}

		@Override
		public void run() {

			if (this.bean != null) {
				Log.i("mzw_installer", "onInstall wait lock");
				synchronized (InstallManagerImpl.this.lock) {
					Log.i("mzw_installer", "enter lock");
					// A bean already running or waiting is ignored, so repeated install calls do
					// not queue it twice or reset its status.
					if (InstallManagerImpl.this.runningTasks.contains(bean)) {
						return;
					} else if (InstallManagerImpl.this.waitTasks.contains(bean)) {
						return;
					} else {
						this.bean.setInstallStatus(InstallStatus.WAIT);
						InstallManagerImpl.this.waitTasks.offer(bean);
					}
				}

				// Called after the lock is released; notifyInstall and startNext take the same
				// lock again.
				InstallManagerImpl.this.notifyInstall(null);
			}
		}
	}

	/**
	 * 停止命令
	 * 
	 * 
	 */
	private class StopCommand implements Runnable {
		private ManagerBean bean;

		public StopCommand(ManagerBean bean) {
			this.bean = bean;
		}

		@Override
		public void run() {
			synchronized (InstallManagerImpl.this.lock) {
				// A waiting bean is simply dequeued and reported as cancelled through onCancel,
				// which also advances the queue; a running bean is asked to stop through its task,
				// and a bean in neither list is ignored.
				if (!InstallManagerImpl.this.runningTasks.contains(this.bean)) {
					// 说明此时没有在执行
					if (InstallManagerImpl.this.waitTasks.contains(this.bean)) {
						InstallManagerImpl.this.waitTasks.remove(this.bean);
						InstallManagerImpl.this.installListener.onCancel(bean);
					}
				} else {
					NewInstallTask task = this.bean.getInstallTask();
					if (task != null) {
						task.stop();
					}
				}
			}
		}
	}

	/**
	 * listener
	 * 
	 * 
	 */
	private class ManagerListener implements NewInstallListener<Installable> {
		private void notifyListener(String method, Object... args) {
			// Each listener gets its own ListenerCommand posted to the handler, so callbacks
			// arrive later on the handler thread, never inline in the caller.
			for (NewInstallListener<ManagerBean> listener : InstallManagerImpl.this.listeners) {
				try {
					runMainThreadCommand(new ListenerCommand(listener, method, args));
				} catch (Throwable tr) {
					tr.printStackTrace();
				}
			}
		}

		@Override
		public boolean continueProcess() {
			return true;
		}

		/**
		 * 成功
		 * 
		 */
		@Override
		public void onSuccess(Installable bean, Boolean reboot) {
			((ManagerBean) bean).setInstallStatus(InstallStatus.NULL);
			// The slot is freed before listeners are told, so the next bean may already be queued
			// to start when onSuccess is delivered.
			InstallManagerImpl.this.notifyInstall(bean);
			notifyListener("onSuccess", bean, reboot);
			try {
				// Releases the wake lock that onPrepare acquired; onCancel and onError do the same
				// so it is not left held.
				WakeLock wakeLock = ((ManagerBean) bean).getWakeLock();
				if (wakeLock != null) {
					wakeLock.release();
				}
			} catch (Throwable tr) {
				tr.printStackTrace();
			}
		}

		@Override
		public void onCancel(Installable bean) {
			((ManagerBean) bean).setInstallStatus(InstallStatus.NULL);
			InstallManagerImpl.this.notifyInstall(bean);
			notifyListener("onCancel", bean);
			try {
				WakeLock wakeLock = ((ManagerBean) bean).getWakeLock();
				if (wakeLock != null) {
					wakeLock.release();
				}
			} catch (Throwable tr) {
				tr.printStackTrace();
			}
		}

		@Override
		public void verifyComplete(Installable bean) {
			((ManagerBean) bean).setInstallStatus(InstallStatus.UNPACKING);
			notifyListener("verifyComplete", bean);

		}

		@Override
		public void onError(Integer when, Throwable error, Installable bean) {
			((ManagerBean) bean).setInstallStatus(InstallStatus.ERROR);
			((ManagerBean) bean).setErrorCode(when);

			InstallManagerImpl.this.notifyInstall(bean);

			// Listeners never get nulls here: a missing code becomes 0 and a missing error becomes
			// a Throwable with message "error"; a given error is wrapped in a new Throwable as its
			// cause.
			notifyListener("onError", when == null ? 0 : when, error == null ? new Throwable("error") : new Throwable(error), bean);
			try {
				WakeLock wakeLock = ((ManagerBean) bean).getWakeLock();
				if (wakeLock != null) {
					wakeLock.release();
				}
			} catch (Throwable tr) {
				tr.printStackTrace();
			}

		}

		@Override
		public void onLoadAttributes(Installable bean, Mainifest mainifest, String packageName) {
			// Passes manifest data through without touching the bean's status.
			notifyListener("onLoadAttributes", bean, mainifest, packageName);
		}

		@Override
		public void onPrepare(Boolean reboot, Installable bean) {
			((ManagerBean) bean).setErrorCode(0);
			// 修改状态

			if (bean.getItem().getSavePath().endsWith(".apk")) {
				((ManagerBean) bean).setInstallStatus(InstallStatus.INSTALLINGAPK);
			} else {
				((ManagerBean) bean).setInstallStatus(InstallStatus.VERIFYING);
			}

			// The status is chosen by extension, e.g. "game.apk" gives INSTALLINGAPK and
			// "game.gpk" gives VERIFYING; the error code is reset first so a retry does not show
			// the old failure.
			notifyListener("onPrepare", reboot, bean);
			try {
				// A dim-screen wake lock is held from preparation until success, cancel or error
				// releases it; it is stored on the bean first so those callbacks can find it.
				WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);

				((ManagerBean) bean).setWakeLock(wakeLock);

				wakeLock.acquire();

			} catch (Throwable tr) {
				tr.printStackTrace();
			}

		}

		@Override
		public void notifyData() {
			notifyListener("notifyData");
		}

		@Override
		public void onProgress(Long count, Long totalLength, Long length, Long loadedLength, Installable bean) {
			((ManagerBean) bean).setInstallStatus(InstallStatus.UNPACKING);

			// 展示进度
			((ManagerBean) bean).setPreviousLen(totalLength);
			((ManagerBean) bean).setPreviousProgress(count);

			String sizeText = Formatter.formatFileSize(context, count.longValue()) + "/" + Formatter.formatFileSize(context, totalLength.longValue());
			// Percent is count over total times 100, truncated: 512 of 2048 bytes gives 25%;
			// values above 100 show "100%". With a total of 0, a nonzero count casts to
			// Integer.MAX_VALUE and shows "100%", while a zero count gives NaN, which casts to 0
			// and shows "0%".
			int progress = (int) (((double) count / totalLength) * 100);
			String percentText = (progress > 100) ? "100%" : progress + "%";

			((ManagerBean) bean).setPreviousSizeText(sizeText);
			((ManagerBean) bean).setPreviousPercentText(percentText);

			notifyListener("onProgress", count, totalLength, length, loadedLength, bean);

		}

		@Override
		public void onInstallApk(Installable bean) {
			((ManagerBean) bean).setSilent(true);
			((ManagerBean) bean).setInstallStatus(InstallStatus.INSTALLINGAPK);
			notifyListener("onInstallApk", bean);
		}

		@Override
		public void onLaunchSystemInstall(Installable bean) {
			((ManagerBean) bean).setSilent(false);
			notifyListener("onLaunchSystemInstall", bean);

		}
	}

	/**
	 * 启动task command
	 * 
	 * 
	 */
	private class RunWaitItemsCommand implements Runnable {

		@Override
		public void run() {
			try {
				Log.i("mzw_installer", "startnext");
				// Throwables are caught so a failure in startNext does not escape onto the pool
				// thread.
				InstallManagerImpl.this.startNext();
			} catch (Throwable tr) {
				tr.printStackTrace();
			}
		}

	}

	/**
	 * @see com.jaldara.lib.manager.InstallManager#isWait(com.jaldara.lib.manager.ManagerBean)
	 */
	@Override
	public boolean isWait(ManagerBean bean) {
		// Reads the bean's status only, not queue membership.
		return bean.getInstallStatus() == InstallStatus.WAIT;
	}

	/**
	 * @see com.jaldara.lib.manager.InstallManager#isRunning(com.jaldara.lib.manager.ManagerBean)
	 */
	@Override
	public boolean isRunning(ManagerBean bean) {
		InstallStatus status = bean.getInstallStatus();

		// Any status other than WAIT, ERROR or NULL counts as running, so VERIFYING, UNPACKING and
		// INSTALLINGAPK all do.
		return status != InstallStatus.WAIT && status != InstallStatus.ERROR && status != InstallStatus.NULL;
	}

	/**
	 * @see com.jaldara.lib.manager.InstallManager#notifyData()
	 */
	@Override
	public void notifyData() {
		this.installListener.notifyData();
	}

	/**
	 * @see com.jaldara.lib.manager.InstallManager#getRunningCount()
	 */
	@Override
	public int getRunningCount() {
		// Read without taking lock, so the count can already be stale when returned.
		return runningTasks.size();
	}

	/**
	 * @see com.jaldara.lib.manager.InstallManager#parseGPK(com.jaldara.lib.manager.ManagerBean)
	 */
	@Override
	public Mainifest parseGPK(ManagerBean bean) {
		Mainifest mainifest = null;
		try {
			// Extraction goes to <external storage>/android/data/<package>/gpk/<package name, or
			// current millis when empty>.
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/data/" + this.context.getPackageName() + "/gpk/");
			if (!dir.exists()) {
				dir.mkdirs();
			}

			// Throws ClassCastException, caught below, when the item is not a GameItem; the method
			// then returns null.
			GameItem gameItem = ((GameItem) bean.getItem());
			String gpkPath = gameItem.getSavePath();
			File path = new File(gpkPath);
			if (!path.exists()) {
				mainifest = null;
			} else {
				String fileName = gameItem.getPackagename();
				if (TextUtils.isEmpty(fileName)) {
					fileName = System.currentTimeMillis() + "";
				}
				File targetDir = new File(dir, fileName);
				// A leftover folder from an earlier parse is cleared before extraction.
				if (targetDir.exists()) {
					FileUtils.deleteFile(targetDir);
				} else {
					targetDir.mkdirs();
				}
				// 解压文件到 target
				NewZipUtils.zipToFile(path.getAbsolutePath(), targetDir.getAbsolutePath(), "mainifest.dat");
				NewZipUtils.zipToFile(path.getAbsolutePath(), targetDir.getAbsolutePath(), "icon.png");
				String configPath = targetDir.getAbsolutePath() + "/" + "mainifest.dat";
				// The manifest is stored encoded: its text is Base-decoded, decrypted, then read
				// as GBK JSON.
				byte[] data = FileUtils.readFile(configPath).getBytes();
				data = Base.decode(data);
				data = SecurityUtils.decrypt(data);
				String json = new String(data, "gbk");
				mainifest = ParseUtils.jsonTransMainifest(json);
				// App size is the byte length of the package file, not of the manifest.
				mainifest.setAppSize(path.length());
				// icon.png
				String iconPath = targetDir.getAbsolutePath() + "/" + "icon.png";
				try {
					Bitmap bm = BitmapFactory.decodeFile(iconPath);
					mainifest.setIcon(bm);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Temporary files are removed after use; they remain if an exception is thrown
				// first.
				new File(iconPath).delete();
				new File(configPath).delete();
				targetDir.delete();

			}
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
		// Null when the package file is missing or a step fails before the manifest is parsed.
		return mainifest;
	}

	/**
	 * @see com.jaldara.lib.manager.InstallManager#runWaitItems()
	 */
	@Override
	public void runWaitItems() {
		Log.i("mzw_installer", "run wait");
		// Runs startNext on the pool, the way to start queued beans when notifyInstall started the
		// service instead.
		runSubThreadCommand(new RunWaitItemsCommand());
	}

	/**
	 * @see com.jaldara.lib.manager.InstallManager#getRunningBeans()
	 */
	@Override
	public ManagerBean[] getRunningBeans() {
		ManagerBean[] beans;
		if (this.runningTasks != null) {
			// Copies the running list into an array without taking lock; the null branch cannot be
			// reached, since the constructor always sets the list.
			List<ManagerBean> lists = this.runningTasks.subList(0, this.runningTasks.size());
			beans = new ManagerBean[lists.size()];
			for (int i = 0; i < lists.size(); i++) {
				beans[i] = lists.get(i);
			}
		} else {
			beans = new ManagerBean[0];
		}
		return beans;

	}

}
