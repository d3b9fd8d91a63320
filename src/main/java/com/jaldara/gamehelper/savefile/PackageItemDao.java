/*
 * Loads the installed non-system apps, other than this app itself, into a synchronized PackageItem
 * list for an adapter, and shows loading, content or error states through an optional DataView.
 * first() starts an AsyncTask: onPreExecute clears the list, doInBackground fills it from the
 * session's PackageMemCache or by scanning PackageManager against backup records, and
 * onPostExecute notifies the listener and the adapter. The isLoading flag stops a second first()
 * while a load runs, and the static PackageMemCache.isLoaded flag makes later loads reuse the
 * cache. The paging methods of ItemDao do nothing here.
 */
package com.jaldara.gamehelper.savefile;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

import com.jaldara.lib.datainterface.dao.ItemDao;
import com.jaldara.lib.datainterface.domain.PackageItem;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.utils.GeneralUtils;
import com.jaldara.lib.view.common.DataView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PackageItemDao implements ItemDao<PackageItem> {

	private List<PackageItem> items = new ArrayList<PackageItem>();
	private BaseAdapter adapter;
	private Activity context;
	private DataView dataView;
	/**
	 * Set in onPreExecute and again on the worker, and cleared after each load or cancel; clear()
	 * and first(true) also reset it.
	 */
	private AtomicBoolean isLoading;
	private ItemLoadListener listener;

	public PackageItemDao(DataView dataView, Activity context) {
		this.dataView = dataView;
		this.context = context;
		items = Collections.synchronizedList(items);
		isLoading = new AtomicBoolean(false);
	}

	public void setListener(ItemLoadListener listener) {
		this.listener = listener;
	}

	/**
	 * The search runs on a new thread while holding the list's lock, which iterating a
	 * synchronized list requires. The removal itself is posted to the UI thread, so the adapter
	 * only hears of changes there. An unknown package name does nothing.
	 */
	public void removeItem(final String packageName) {
		new Thread() {
			public void run() {
				PackageItem deleteItem = null;
				try {
					synchronized (items) {
						for (PackageItem item : items) {
							if (item.getPackageName().equals(packageName)) {
								deleteItem = item;
								break;
							}
						}
					}

					if (deleteItem != null) {
						removeInMainThread(deleteItem);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	private void removeInMainThread(final PackageItem item) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					items.remove(item);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Returns null when the package can't be found or its icon fails to load, so callers must
	 * handle a missing icon.
	 */
	public Drawable getIcon(PackageItem item) {
		Drawable d = null;
		try {
			d = context.getPackageManager().getApplicationIcon(item.getPackageName());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return d;
	}

	public int getCategoryCount() {
		return items.size();
	}

	@Override
	public synchronized void first() {
		if (!isLoading.get()) {
			new PackagetLoadTask().execute();
		}
	}

	@Override
	public void first(boolean flag) {
		if(flag){
			isLoading.set(false);
		}
		first();
	}

	@Override
	public boolean isLoadCount() {
		return false;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public void next() {

	}

	@Override
	public void next(boolean flag) {

	}

	@Override
	public PackageItem getItem(int location) {
		return items.get(location);
	}

	@Override
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void clear() {
		items.clear();
		isLoading.set(false);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setPageSize(int pageSize) {

	}

	@Override
	public void setUrl(String url) {

	}

	public interface ItemLoadListener {
		public void onPepare();

		public void onError();

		public void onLoaded();
	}

	private final class PackagetLoadTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onCancelled() {
			isLoading.set(false);
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				// Any exception, including one from a listener call, is only logged. The finally
				// block still clears isLoading, and the adapter is notified either way.
				if (result == 1) {
					listener.onLoaded();
					if (PackageItemDao.this.dataView != null) {
						PackageItemDao.this.dataView.showContentView();
					}
				} else {
					listener.onError();
					if (PackageItemDao.this.dataView != null) {
						PackageItemDao.this.dataView.showErrorView();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				isLoading.set(false);
			}

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				listener.onPepare();
				isLoading.set(true);
				items.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				if (PackageItemDao.this.dataView != null) {
					PackageItemDao.this.dataView.showLoadingView();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				isLoading.set(true);
				// Once a full scan has finished, later loads copy the items from the session cache
				// and sort them instead of querying PackageManager again.
				if (PackageMemCache.isLoaded.get()) {// 已经读取过，直接加在内存
					for (String key : Session.getInstance().getmPackageMemCache().keys()) {
						items.add(Session.getInstance().getmPackageMemCache().get(key));
					}
					Collections.sort(items);
				} else {
					PackageManager pm = context.getPackageManager();
					List<PackageInfo> infos = pm.getInstalledPackages(0);
					boolean isFirst = false;
					ControllerFactory fatotry = ControllerFactory.getInstance();
					// Backup records are fetched once per scan, so each package can then be
					// matched against them in initPackageItem.
					List<SaveFile> mList = fatotry.getSaveFileDao().queryAllBackup(isFirst);
					for (PackageInfo info : infos) {
						try {
							// Keeps only apps without the FLAG_SYSTEM bit whose package name
							// differs from this app's own. A failure on one package is logged and
							// the scan goes on.
							if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM
									&& !info.applicationInfo.packageName.equals(
											context.getPackageName())) {
								PackageItem item = initPackageItem(pm, info, mList);
								if (item != null) {
									items.add(item);
									Session.getInstance().getmPackageMemCache()
											.put(item.getPackageName(), item);
								}
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
					Collections.sort(items);
					PackageMemCache.isLoaded.set(true);
				}
			} catch (Throwable e) {
				e.printStackTrace();
				// Any failure outside the per-package loop returns 3, which onPostExecute treats
				// as an error because only 1 counts as success.
				return 3;
			}
			return 1;
		}
	}

	@Override
	public void setCurrentPage(int currentPage) {

	}

	@Override
	public void setRefresh(boolean isRefresh) {

	}

	@Override
	public int getTotalCount() {
		return 0;
	}

	@Override
	public boolean isLoading() {
		return false;
	}

	public List<PackageItem> getItems() {
		return items;
	}

	@Override
	public void setCachetime(long mCachetime) {

	}

	private PackageItem initPackageItem(PackageManager pm, PackageInfo info, List<SaveFile> mList) {
		PackageItem item = new PackageItem();
		item.setAppName(info.applicationInfo.loadLabel(pm).toString());
		item.setPackageName(info.packageName);
		item.setVersionCode(info.versionCode);
		item.setVersionName(info.versionName);
		File file = new File(info.applicationInfo.sourceDir);
		item.setSize(file.length());// APK安装包大小
		// Without mounted external storage the backup match is skipped, so hasDataPackage keeps
		// its default and operateTime stays unset.
		if (GeneralUtils.isSDCardMouted()) {
			String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/android/";
			String exPath = sdpath + "data/" + item.getPackageName();
			String exObbPath = sdpath + "obb/" + item.getPackageName();
			File dir = new File(exPath);
			File obbdir = new File(exObbPath);

			if (dir.exists() || obbdir.exists()) {
				item.setSize(item.getSize() * 100L);
			}

			// The loop doesn't stop at the first match, so when one package has several backups,
			// the last one in list order supplies operateTime.
			for (SaveFile sf : mList) {
				if (sf.getPackageName().equals(item.getPackageName())) {
					item.setHasDataPackage(true);
					item.setOperateTime(sf.getDateTimeMillis());
				}
			}
		}
		// 安装在sd中APP
		int locationFlag = getInstallLocationFlag();
		// If the flag constant can't be read, the -1 marker records every app as location 0;
		// otherwise apps with that bit set get 1.
		if (locationFlag != -1) {
			if ((info.applicationInfo.flags & locationFlag) != 0) {
				item.setInstallLocation(1);
			} else {
				item.setInstallLocation(0);
			}
		} else {
			item.setInstallLocation(0);
		}
		return item;
	}

	/**
	 * Adds file lengths recursively through subdirectories. For example, a 3-byte file plus a
	 * folder holding a 5-byte file gives 8.
	 */
	public long getFileSize(File f) throws Exception {
		long size = 0;
		File[] flist = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}

	private int getInstallLocationFlag() {
		// 反射去获取 ApplicationInfo.FLAG_EXTERNAL_STORAGE参数
		int locationFlag = -1;
		try {
			// Reads the static field by reflection; any failure to find or read it is logged and
			// the -1 marker is returned.
			Field f = ApplicationInfo.class.getField("FLAG_EXTERNAL_STORAGE");
			locationFlag = (Integer) f.get(null);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return locationFlag;
	}

}
