package com.jaldara.gamehelper.installer.scan.packscan;

import android.content.Context;

import com.jaldara.gamehelper.installer.bean.InstallPackScanBean;
import com.jaldara.gamehelper.installer.domain.InstallPackage;
import com.jaldara.gamehelper.installer.scan.ScanListener;
import com.jaldara.gamehelper.installer.scan.ScanParser;
import com.jaldara.gamehelper.installer.scan.Scaner;
import com.jaldara.lib.utils.PreferencesUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 扫描类
 * 
 */
public abstract class PackScaner<T> implements Scaner {

	protected Context context;

	/***
	 * 是否从缓存读取
	 */
	private boolean isGetCache = true;

	/**
	 * These collections are shared by reference with scanBean, so changes made through the bean
	 * show up here as well.
	 */
	private Set<InstallPackage> packageList = new HashSet<InstallPackage>(); // 安装包列表

	private List<String> scanPaths = new ArrayList<String>(); // 扫描路径列表

	private List<String> filter = new ArrayList<String>(); // 文件过滤方式

	/**
	 * 扫描的路径下安装包个数
	 */
	protected int count;

	private Thread scandThread; // 扫描线程

	/**
	 * 扫描的Bean
	 */
	protected InstallPackScanBean scanBean = new InstallPackScanBean();

	/**
	 * 扫描某个安装包的操作类
	 */
	protected ScanParser scanParser = new ScanedOneParser();
	/**
	 * 扫描结果的缓存管理类
	 */
	private ScanCacheManager cacheManager = new ScanCacheManagerImpl();

	/**
	 * Listener列表
	 */
	protected Set<ScanListener<InstallPackScanBean>> listeners = new HashSet<ScanListener<InstallPackScanBean>>();

	/**
	 * 是否已经停止
	 */
	protected boolean stop;

	/**
	 * The bean is wired to this scanner's collections, so addScanPath and addFileFilter fill the
	 * lists that the scan thread iterates.
	 */
	protected PackScaner() {
		scanBean.setPackageList(packageList);
		scanBean.setScanPaths(scanPaths);
		scanBean.setFilter(filter);
	}

	protected void setContext(Context context) {
		this.context = context;
		scanBean.setContext(context);
	}

	/**
	 * 注册扫描监听器
	 * 
	 * @param listener
	 */
	protected void registeListener(ScanListener<InstallPackScanBean> listener) {
		listeners.add(listener);
	}

	/**
	 * 取消注册扫描监听器
	 * 
	 * @param listener
	 */
	protected void unregisteListener(ScanListener<InstallPackScanBean> listener) {
		listeners.remove(listener);
	}

	/**
	 * 开始扫描
	 */
	public void start() {
		// A cached result is replayed only when the cache file exists and first() has not been
		// called; it is replayed synchronously on the calling thread, and listeners get no
		// onScanStart.
		if (new File(context.getCacheDir().getAbsolutePath()
				+ "/scaned.ser").exists() && isGetCache) {
			InstallPackScanBean scanBean = cacheManager.getScanCache(context);
			Set<InstallPackage> list = scanBean.getPackageList();
			Iterator<InstallPackage> iter = list.iterator();
			while (iter.hasNext()) {
				InstallPackage channelPackage = iter.next();
				scanBean.setCurrentPackage(channelPackage);
				for (ScanListener<InstallPackScanBean> listener : listeners) {
					listener.onScanedOne(channelPackage);
				}
			}

			for (ScanListener<InstallPackScanBean> listener : listeners) {
				listener.onScanComplte(scanBean);
			}
		}

		else {

			// A fresh scan runs on a new thread, so listener callbacks arrive off the calling
			// thread.
			new Thread() {
				public void run() {
					super.run();

					// 初始化扫描参数
					stop = false;
					isScanning = true;
					// a fresh scan counts and collects from nothing
					count = 0;
					packageList.clear();

					for (ScanListener<InstallPackScanBean> listener : listeners) {
						listener.onScanStart(scanBean);
					}

					// 遍历文件路径，扫描安装包
					if (scanPaths.size() >= 1) {
						for (String path : scanPaths) {
							File file = new File(path);
							listFiles(file);
						}

						scanBean.setCount(count);
						// read before the listeners run: a listener may cancel once it is told
						boolean cancelled = stop;

						// 扫描完成; a cancelled scan ends early but its listeners are still told
						for (ScanListener<InstallPackScanBean> listener : listeners) {
							listener.onScanComplte(scanBean);
						}

						// The file modification time is saved only after the cache write, so it
						// matches the freshly written file. A cancelled scan's part is not cached.
						if (!cancelled) {
							cacheManager.setScanCache(scanBean);
							PreferencesUtils.savePrefLong(scanBean.getContext(),
									"cacheTimeKey", new File(scanBean.getContext()
											.getCacheDir() + "/scaned.ser")
											.lastModified());
						}

					}

					isScanning = false;
				}

			}.start();
		}
	}

	/**
	 * 添加扫描路径
	 * 
	 * @param path
	 *            扫描路径
	 */
	protected void addScanPath(String path) {
		scanBean.getScanPaths().add(path);
	}

	/**
	 * 添加文件过滤方式
	 * 
	 * @param fileFilter
	 *            文件过滤方式
	 */
	protected void addFileFilter(String fileFilter) {
		scanBean.getFilter().add(fileFilter);
	}

	public boolean isScanning() {
		return isScanning;
	}

	@Override
	public void first() {
		// Forces the next start() to rescan instead of reading the cache.
		this.isGetCache = false;
	}

	/**
	 * Returns null if the cache is missing or cannot be deserialized.
	 */
	public InstallPackScanBean getLastScanCache() {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		InstallPackScanBean ret = null;
		try {
			fis = new FileInputStream(context.getCacheDir() + "/scaned.ser");
			ois = new ObjectInputStream(fis);
			ret = (InstallPackScanBean) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return ret;
	}

	/**
	 * 当前是否处于扫描状态
	 */
	private boolean isScanning;

	@Override
	public void cancel() {
		// Sets the stop flag; listFiles checks it and ends the walk.
		if (isScanning) {
			stop = true;
			scandThread = null;
		}
	}

	/**
	 * 扫描某个路径下的所有游戏包
	 * 
	 * @param file
	 *            需要扫描的文件路径
	 */
	protected abstract void listFiles(File file);

}
