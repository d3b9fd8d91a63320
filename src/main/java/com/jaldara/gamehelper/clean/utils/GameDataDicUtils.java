/*
 * Keeps a static, lazily loaded dictionary that maps package names to items listing a game's data
 * paths. It is stored as a file under the app's Android/data folder and seeded from an asset of
 * the same name. The three-argument init stores the context, handler and DAO, then runs
 * getLocalMap on a pool thread. getLocalMap copies the asset if the file is missing, loads it,
 * gives the DAO the dictionary's "datatime" stamp and a listener that merges received items and
 * saves them, then signals the handler. getFinalMap and hasData answer cleanup queries from the
 * map, and the static mStop flag makes the loading steps return the current map unchanged.
 */
package com.jaldara.gamehelper.clean.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jaldara.gamehelper.clean.dao.GameDataDao;
import com.jaldara.gamehelper.clean.domain.GameDataDicItem;
import com.jaldara.lib.utils.ThreadPoolFactory;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GameDataDicUtils {

	// 游戏词典文件
	public static final String MZW_GAME_DATA_DIC_NAME = "MzwGameDataDic.txt";

	/**
	 * After a load this is the very map the current store returned, so entries put here are what
	 * that store's save writes. It also holds a "datatime" pseudo-entry whose title is the last
	 * update time as text.
	 */
	private static Map<String, GameDataDicItem> gameDataDicMap;

	private static GameDataLocalData.DefaultLocalData gameDataLocalData;

	private static String dicPath;

	private static String sdPath;

	private static GameDataDao gameDataDao;

	private static boolean mStop;

	private static Context mContext;

	private static Handler mHandler;

	/**
	 * Both constants use the yyyy-MM-dd HH:mm:ss layout, so plain string comparison orders them by
	 * time.
	 */
	public static final String MZW_GAME_DATA_DIC_CREATE_TIME = "2013-05-28 13:46:14";
	public static final String BEFORE_MZW_GAME_DATA_DIC_CREATE = "1970-01-01 08:00:00";

	/**
	 * Must run before getLocalMap, which uses mHandler and gameDataDao. It resets mStop, so an
	 * earlier stop(true) does not block this load.
	 */
	public static void initGameDataDic(Context mContext, Handler handler, GameDataDao gameDataDao) {
		GameDataDicUtils.mContext = mContext;
		GameDataDicUtils.mHandler = handler;
		GameDataDicUtils.gameDataDao = gameDataDao;
		GameDataDicUtils.sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		GameDataDicUtils.dicPath = sdPath + "/Android/data/" + mContext.getPackageName() + "/"
				+ MZW_GAME_DATA_DIC_NAME;
		new File(dicPath).getParentFile().mkdirs();
		GameDataDicUtils.mStop = false;
		ThreadPoolFactory.defaultInstance().execute(new Runnable() {
			@Override
			public void run() {
				getLocalMap();
			}
		});
	}

	/**
	 * Sets only the context and paths and leaves the handler and DAO as they were. That is enough
	 * for getGameDataDic and hasData, but not for getLocalMap.
	 */
	public static void initGameDataDic(Context mContext) {
		GameDataDicUtils.mContext = mContext;
		GameDataDicUtils.sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		GameDataDicUtils.dicPath = sdPath + "/Android/data/" + mContext.getPackageName() + "/"
				+ MZW_GAME_DATA_DIC_NAME;
	}

	/**
	 * Reads the file only on first use; later calls return the cached map.
	 */
	public static Map<String, GameDataDicItem> getGameDataDic(Context context) {
		if (mStop) {
			return GameDataDicUtils.gameDataDicMap;
		}
		if (GameDataDicUtils.gameDataDicMap == null) {
			gameDataLocalData = new GameDataLocalData.DefaultLocalData();
			GameDataDicUtils.gameDataDicMap = gameDataLocalData.load(dicPath);
		}
		return GameDataDicUtils.gameDataDicMap;
	}

	/**
	 * Without external storage the map stays as it was, possibly null. Even then the DAO is still
	 * configured and the handler still receives message 0.
	 */
	public static Map<String, GameDataDicItem> getLocalMap() {
		if (mStop) {
			return GameDataDicUtils.gameDataDicMap;
		}
		File dicFile = new File(dicPath);
		File sdFile = new File(sdPath);
		// SD卡存在时加载本地游戏词典
		if (sdFile.exists()) {
			moveDicTxt2AndroidDataPath(GameDataDicUtils.gameDataDicMap, mContext, dicFile);
			gameDataLocalData = new GameDataLocalData.DefaultLocalData();
			gameDataDicMap = gameDataLocalData.load(dicPath);
		}
		getServerMap();
		if (mHandler.getLooper() == null) {
			// 线程没有looper
			mHandler.getLooper();
			Looper.prepareMainLooper();
		}
		// 提示本地清理界面reload数据
		mHandler.sendEmptyMessage(0);
		return GameDataDicUtils.gameDataDicMap;
	}

	// 将assets中的游戏词典数据放到cd卡
	private static void moveDicTxt2AndroidDataPath(Map<String, GameDataDicItem> gameDataDicMap, Context mContext,
			File dicFile) {
		// Only a missing file is copied from assets, so an existing dictionary is never
		// overwritten. If the copy fails, an empty file is created, and the default datatime item
		// is put into the passed map when one was given.
		if (!dicFile.exists()) {
			boolean moveSuccess = FileUtils.moveApkFromAssetsTo(mContext, MZW_GAME_DATA_DIC_NAME, dicPath);
			if (!moveSuccess) {
				try {
					// 拷贝失败时创建空文件
					dicFile.createNewFile();
					// 放入默认时间
					GameDataDicItem item = new GameDataDicItem();
					item.setTitle(BEFORE_MZW_GAME_DATA_DIC_CREATE);
					if (gameDataDicMap != null) {
						gameDataDicMap.put("datatime", item);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sets API level 1, a datatime that reflects how new the local dictionary is, and the listener
	 * that merges results.
	 */
	private static Map<String, GameDataDicItem> getServerMap() {
		if (mStop) {
			return GameDataDicUtils.gameDataDicMap;
		}
		gameDataDao.setApiLevel(1);
		GameDataDicItem datatimeItem = gameDataDicMap != null ? gameDataDicMap.get("datatime") : null;
		if (gameDataDicMap != null && datatimeItem != null) {
			// Titles compare as strings. An older title sends the default time and a newer one
			// sends its own time. A title equal to the bundled stamp sets no datatime, and a map
			// with no datatime entry sends the default.
			if (datatimeItem.getTitle().compareTo(MZW_GAME_DATA_DIC_CREATE_TIME) < 0) {
				// 比现阶段游戏词典早,那么设置为默认时间
				gameDataDao.setDatatime(getTimeStamp(BEFORE_MZW_GAME_DATA_DIC_CREATE));
			}
			if (datatimeItem.getTitle().compareTo(MZW_GAME_DATA_DIC_CREATE_TIME) > 0) {
				// 比现阶段游戏词典新, 那么传时间给服务端
				gameDataDao.setDatatime(getTimeStamp(datatimeItem.getTitle()));
			}
		} else if (gameDataDicMap != null && datatimeItem == null) {
			gameDataDao.setDatatime(getTimeStamp(BEFORE_MZW_GAME_DATA_DIC_CREATE));
		}
		gameDataDao.setLoadListener(new GameDataDao.ItemLoadListener() {
			@Override
			public void onLoadStart() {
			}

			@Override
			public void onLoaded(List<GameDataDicItem> items) {
				// without a card there is no local dictionary to merge into or save
				if (gameDataDicMap == null) {
					return;
				}
				// Items are keyed by package name, so a received item replaces the local entry for
				// the same package. saveTime2DicTxt runs even when nothing arrived, which
				// refreshes the stored time.
				if (items != null && items.size() > 0) {
					GameDataDicItem[] gameDataDicItems = new GameDataDicItem[items.size()];
					for (int i = 0; i < items.size(); i++) {
						gameDataDicItems[i] = items.get(i);
					}
					if (gameDataDicItems != null) {
						for (GameDataDicItem gameDataDicItem : gameDataDicItems) {
							gameDataDicMap.put(gameDataDicItem.getPackagename(), gameDataDicItem);
						}
					}
				}
				saveTime2DicTxt(gameDataDicMap);
			}

			@Override
			public void onLoadEmpty() {
			}

			@Override
			public void onLoadError() {
			}
		});
		return gameDataDicMap;
	}

	// gameDataDicMap是数据数据表
	public static Map<String, GameDataDicItem> getFinalMap(Map<String, GameDataDicItem> gameDataDicMap, Context aContext) {
		if (mStop) {
			return gameDataDicMap;
		}
		Map<String, GameDataDicItem> copyList = new HashMap<String, GameDataDicItem>();
		// 拷贝MAP
		for (Map.Entry<String, GameDataDicItem> mapEntry : gameDataDicMap.entrySet()) {
			if (mapEntry != null) {
				String key = mapEntry.getKey();
				GameDataDicItem value = mapEntry.getValue();
				copyList.put(key, value);
			}
		}

		PackageManager pkManager = aContext.getPackageManager();
		// 通过Intent.ACTION_MAIN获取系统中已安装的所有程序
		Intent intent = new Intent(Intent.ACTION_MAIN, null);

		// 设置intent的类型
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> appInfoList = pkManager.queryIntentActivities(intent, 0);
		for (ResolveInfo reInfo : appInfoList) {
			// 指向包名
			String pkName = reInfo.activityInfo.packageName;

			// 在所获得的游戏词典表中有系统中已安装的游戏就删除表中相应的数据
			if (copyList.get(pkName) != null) {
				// 删除MAP中所存在手机安装的游戏程序
				copyList.remove(pkName);
			}
		}
		return copyList;
	}

	/**
	 * Replaces each guarded root in an item's paths with a folder named after the package, so
	 * cleanup never targets a whole root. For package p, Android becomes Android/obb/p and
	 * Android/data/p, Android/obb becomes Android/obb/p, and the bare storage root becomes
	 * /mnt/sdcard/p. Other paths stay in order. The datatime entry is then set to now, and the
	 * store saves its own map to dicPath.
	 */
	private static void saveTime2DicTxt(Map<String, GameDataDicItem> serverMap) {
		for (Map.Entry<String, GameDataDicItem> mapEntry : serverMap.entrySet()) {
			if (mapEntry != null) {
				String key = mapEntry.getKey();
				GameDataDicItem value = mapEntry.getValue();
				if (value != null) {
					String[] datapaths = value.getDatapaths();
					if (datapaths != null && datapaths.length > 0) {
						List<String> datapathList = new ArrayList<String>();
						for (int i = 0; i < datapaths.length; i++) {
							if (FileUtils.containPath(datapaths[i])) {
								if (datapaths[i].toLowerCase().equals("/mnt/sdcard/Android".toLowerCase())) {
									datapathList.add("/mnt/sdcard/Android/obb/" + value.getPackagename());
									datapathList.add("/mnt/sdcard/Android/data/" + value.getPackagename());
									continue;
								} else if (datapaths[i].toLowerCase().equals("/mnt/sdcard/Android/".toLowerCase())) {
									datapathList.add("/mnt/sdcard/Android/obb/" + value.getPackagename());
									datapathList.add("/mnt/sdcard/Android/data/" + value.getPackagename());
									continue;
								} else if (datapaths[i].toLowerCase().equals("/mnt/sdcard/Android/obb".toLowerCase())) {
									datapathList.add("/mnt/sdcard/Android/obb/" + value.getPackagename());
									continue;
								} else if (datapaths[i].toLowerCase().equals("/mnt/sdcard/Android/obb/".toLowerCase())) {
									datapathList.add("/mnt/sdcard/Android/obb/" + value.getPackagename());
									continue;
								} else if (datapaths[i].toLowerCase().equals("/mnt/sdcard/Android/data"
										.toLowerCase())) {
									datapathList.add("/mnt/sdcard/Android/data/" + value.getPackagename());
									continue;
								} else if (datapaths[i].toLowerCase().equals("/mnt/sdcard/Android/data/"
										.toLowerCase())) {
									datapathList.add("/mnt/sdcard/Android/data/" + value.getPackagename());
									continue;
								} else if (datapaths[i].toLowerCase().equals("/mnt/sdcard".toLowerCase())) {
									datapathList.add("/mnt/sdcard/" + value.getPackagename());
									continue;
								} else if (datapaths[i].toLowerCase().equals("/mnt/sdcard/".toLowerCase())) {
									datapathList.add("/mnt/sdcard/" + value.getPackagename());
									continue;
								}
							} else {
								datapathList.add(datapaths[i]);
							}
						}
						String[] newDataPaths = new String[datapathList.size()];
						int i = 0;
						for (String temp : datapathList) {
							newDataPaths[i] = temp;
							i++;
						}
						value.setDatapaths(newDataPaths);
					}
					// Putting an existing key only replaces its value, so the running entrySet
					// iteration is not disturbed.
					serverMap.put(key, value);
				}
			}
		}
		GameDataDicItem datatime = new GameDataDicItem();
		datatime.setTitle(getTimeString(System.currentTimeMillis()));
		serverMap.put("datatime", datatime);
		// 将更新的游戏词典数据保存
		gameDataLocalData.save(dicPath);
	}

	/**
	 * Parses in the device's default time zone. Text in any other layout, such as a date without a
	 * time, makes parse throw, and the method returns 0.
	 */
	public static long getTimeStamp(String timeString) {
		long timeStamp = 0L;
		DateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		try {
			Date date = dateFormat.parse(timeString);
			timeStamp = date.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeStamp;
	}

	/**
	 * The inverse of getTimeStamp, using the same pattern and zone. It returns null only if
	 * formatting throws.
	 */
	public static String getTimeString(long timeStamp) {
		String timeString = null;
		DateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timeStamp);
			timeString = dateFormat.format(calendar.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeString;
	}

	/**
	 * 
	 * @describe 查询游戏词典中是否包含相应表名的游戏
	 * @param context
	 * @param packageName
	 *            游戏/应用包名
	 * @return 游戏/应用存在且有数据时返回对应条目，否则返回 null
	 */
	public static GameDataDicItem hasData(Context context, String packageName) {
		// Loads the dictionary the same way getLocalMap does, but needs neither the DAO nor the
		// handler.
		if (gameDataDicMap == null) {
			// 游戏词典未加载时先从本地加载
			GameDataDicUtils.sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			GameDataDicUtils.dicPath = sdPath + "/Android/data/" + context.getPackageName() + "/"
					+ MZW_GAME_DATA_DIC_NAME;
			File dicFile = new File(dicPath);
			File sdFile = new File(sdPath);
			if (sdFile.exists()) {
				moveDicTxt2AndroidDataPath(gameDataDicMap, context, dicFile);
				gameDataLocalData = new GameDataLocalData.DefaultLocalData();
				// data表数据
				gameDataDicMap = gameDataLocalData.load(dicPath);
			}
		}
		GameDataDicItem dicItem = gameDataDicMap != null ? gameDataDicMap.get(packageName) : null;
		if (dicItem != null) {
			String[] pathes = dicItem.getDatapaths();
			long filesize = 0;
			// Measures each listed path: folders recursively, files by length, and missing paths
			// as 0. A folder that is a guarded root is not measured, and its slot becomes "" in
			// the returned item.
			if (pathes != null && pathes.length > 0) {
				for (int i = 0; i < pathes.length; i++) {
					File aFile = new File(pathes[i]);
					if (aFile.isDirectory()) {
						if (aFile != null && !FileUtils.containPath(aFile.getAbsolutePath())) {
							filesize += FileUtils.ListAll(aFile);
						} else {
							pathes[i] = "";
						}
					} else {
						filesize += aFile.length();
					}
				}
			}
			Log.i("mzw_install_receiver", "package removed : fileSize:" + filesize);
			// A zero-byte total means nothing is left to clean, so the method returns null.
			// Otherwise the same dictionary item comes back with its size and paths updated in
			// place.
			if (filesize != 0) {
				dicItem.setSize(filesize);
				dicItem.setDatapaths(pathes);
				return dicItem;
			}
		}
		return null;
	}

	/**
	 * Stopping also calls the DAO's stopHTTP when a DAO is set. stop(false) only clears the flag.
	 */
	public static void stop(boolean stop) {
		GameDataDicUtils.mStop = stop;
		if (gameDataDao != null && stop) {
			gameDataDao.stopHTTP();
		}
	}

}
