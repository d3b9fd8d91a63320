/*
 * Process-wide singleton that creates and holds the shared services: configuration, directories,
 * UI helper, save-file database, package cache, online config, image loader, and the download and
 * install managers. initSession must run before getInstance, which returns null until then.
 * Repeated calls keep the first Context, and init only does work while inited is false. The
 * download manager gets a checker that can block save-file downloads when the network, storage or
 * Wi-Fi-only rules fail.
 */
package com.jaldara.gamehelper.savefile;

import android.content.Context;

import com.jaldara.gamehelper.config.OnLineConfig;
import com.jaldara.gamehelper.utils.OptionsUtil;
import com.jaldara.lib.config.ConfigConstants;
import com.jaldara.lib.config.MzwConfig;
import com.jaldara.lib.datainterface.domain.Downloadable;
import com.jaldara.lib.manager.DownloadManager;
import com.jaldara.lib.manager.DownloadManagerImpl;
import com.jaldara.lib.manager.InstallManager;
import com.jaldara.lib.manager.InstallManagerImpl;
import com.jaldara.lib.manager.checker.CheckErrorStatus;
import com.jaldara.lib.manager.checker.DownloadChecker;
import com.jaldara.lib.manager.databases.DatabaseProvider;
import com.jaldara.lib.manager.dir.DirectoryManager;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.utils.CommonUtil;
import com.jaldara.lib.utils.GeneralUtils;
import com.jaldara.lib.utils.UIUtil;
import com.jaldara.libs.db.SaveFileDatabaseHelper;
import com.jaldara.libs.db.provider.SaveFileProvider;
import com.jaldara.libs.dir.SaveFileDirectoryContext;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.ImageUtil;

public class Session {

	private Context mContext;
	private boolean inited = false;

	private ImageLoader mImageLoader;
	private DownloadManager mDownloadManager;
	private InstallManager mInstallManager;
	private OnLineConfig mOnlineConfig;
	private DirectoryManager mDirectoryManager;
	private UIUtil mUiUtil;
	private PackageMemCache mPackageMemCache;

	private static Session __instance = null;

	private SaveFileDatabaseHelper mSaveFileDatabaseHelper;// 存档数据库helper

	private Session(Context context) {
		mContext = context;
	}

	/**
	 * Each helper with a static init is initialised before its getInstance is read. The download
	 * manager gets its update rate and version before init receives the SaveFile provider, the
	 * checker and the default options.
	 */
	private void init() {
		if (!inited) {
			try {
				Class.forName("HttpManager");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			MzwConfig.getInstance().init(mContext, null);
			DirectoryManager.init(new SaveFileDirectoryContext(CommonUtil.getBasePath(mContext)));
			mDirectoryManager = DirectoryManager.getInstance();
			mDirectoryManager.createAll();
			UIUtil.initUIUtil(mContext);
			mUiUtil = UIUtil.getInstance();
			SaveFileDatabaseHelper.initDateBase(mContext);
			mSaveFileDatabaseHelper = SaveFileDatabaseHelper.getInstance();
			mPackageMemCache = new PackageMemCache();
			mOnlineConfig = OnLineConfig.getInstance();
			mImageLoader = ImageUtil.setImageLoad(mContext, null);// 初始化ImageLoader
			mDownloadManager = DownloadManagerImpl.getInstance(mContext);
			mInstallManager = InstallManagerImpl.getInstance(mContext);
			mDownloadManager.setUpdateRate(200);
			mDownloadManager.setVersion(6);
			DatabaseProvider<SaveFile> mDatabaseProvider = new SaveFileProvider();
			mDownloadManager.init(mDatabaseProvider, new SaveFileCheckerImp(),
					OptionsUtil.getDefaultOptions());// 参数对象的定制
			// Set only after every step above succeeds, so an exception leaves inited false and
			// the next initSession retries the whole sequence.
			inited = true;
		}
	}

	public static synchronized Session getInstance() {
		return __instance;
	}

	public static synchronized void initSession(Context context) {
		if (__instance == null) {
			__instance = new Session(context);
		}
		// init runs even when the instance already exists, but it does nothing after a successful
		// first run, and a Context passed later is ignored.
		__instance.init();
	}

	private static class SaveFileCheckerImp implements DownloadChecker {
		@Override
		public CheckErrorStatus check(Context context, Downloadable downloadable,
				DownloadManager downloadManager) {

			CheckErrorStatus status = null;

			// Items that aren't SaveFile pass with a null status. For save files the checks run in
			// order and the first failure decides the status, so a network problem is reported
			// before a storage problem.
			if (downloadable instanceof SaveFile) {
				SaveFile item = (SaveFile) downloadable;
				// 检测网络是否可用
				if (!checkNetworkEnable(context)) {
					status = CheckErrorStatus.NETWORK_DISABLE;
				} else if (!checkSDCardEnable(context)) {// 检测sdcard是否可用
					status = CheckErrorStatus.SDCARD_UNMOUNTED;
				} else if (!checkSDCardMemorySize(context, item)) {// sdcard大小不足
					status = CheckErrorStatus.SDCARD_UNENOUGH;
				} else if (!checkGPRS(context, item)) {// wifi检测
					status = CheckErrorStatus.NETWORK_GPRS;
				}
			}
			return status;
		}

		private static boolean checkNetworkEnable(Context context) {
			return GeneralUtils.isNetworkEnable(context);
		}

		private static boolean checkSDCardEnable(Context context) {
			return GeneralUtils.isSDCardMouted();
		}

		private static boolean checkSDCardMemorySize(Context context, Downloadable downloadable) {

			if (downloadable instanceof SaveFile) {
				SaveFile item = (SaveFile) downloadable;
				// The file must be strictly smaller than the free external space, so a size equal
				// to the free space fails.
				return item.getSize() < GeneralUtils.getAvailableExternalMemorySize();
			}
			return true;
		}

		private static boolean checkGPRS(Context context, Downloadable downloadable) {
			if (downloadable instanceof SaveFile) {
				SaveFile item = (SaveFile) downloadable;
				boolean filetip = (Boolean) MzwConfig.getInstance().getValue(
						ConfigConstants.SETTINGS_DOWNLOAD_ON_WIFI.getKey());
				// With the Wi-Fi-only setting on and no Wi-Fi, files under 1024 * 1024 = 1,048,576
				// bytes still pass. For example, 500,000 bytes passes while 2,000,000 fails.
				if (filetip && !GeneralUtils.isWifiEnable(context)) {
					if (item.getSize() < 1024 * 1024) {
						return true;
					} else {
						return false;
					}
				}
			}
			return true;
		}
	}

	public Context getmContext() {
		return mContext;
	}

	public DirectoryManager getmDirectoryManager() {
		return mDirectoryManager;
	}

	public OnLineConfig getmOnlineConfig() {
		return mOnlineConfig;
	}

	public ImageLoader getmImageLoader() {
		return mImageLoader;
	}

	public boolean isInited() {
		return inited;
	}

	/**
	 * Setting this to false makes the next initSession run every init step again on the same
	 * instance.
	 */
	public void setInited(boolean inited) {
		this.inited = inited;
	}

	public InstallManager getmInstallManager() {
		return mInstallManager;
	}

	public UIUtil getmUiUtil() {
		return mUiUtil;
	}

	public DownloadManager getmDownloadManager() {
		return mDownloadManager;
	}

	public SaveFileDatabaseHelper getmSaveFileDatabaseHelper() {
		return mSaveFileDatabaseHelper;
	}

	public PackageMemCache getmPackageMemCache() {
		return mPackageMemCache;
	}

}
