/*
 * Reacts to a package being uninstalled with its data removed. Unless this app is in the
 * foreground, it looks the removed package up in the game data dictionary. When any data path of
 * that entry still holds files, it starts this app's own service with the entry so it can offer to
 * delete the leftovers. Any failure along the way is caught and printed.
 */
package com.jaldara.gamehelper.installer;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jaldara.gamehelper.clean.domain.GameDataDicItem;
import com.jaldara.gamehelper.clean.utils.GameDataDicUtils;

import java.io.File;
import java.util.List;

public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			boolean data_removed = intent.getExtras()
					.getBoolean(Intent.EXTRA_DATA_REMOVED);
			if (data_removed) {
				try {
					Log.i("mzw_install_receiver",
							"package removed : " + intent.getDataString());

					if (isGameHelperTop(context)) {
						// 如果前台是游戏精灵，则不提示
						return;
					}

					// The data string has the form "package:com.example.game", so stripping the
					// prefix leaves the bare package name.
					String packname = intent.getDataString().replace(
							"package:", "");

					GameDataDicItem item = GameDataDicUtils.hasData(context,
							packname);
					if (item == null) {
						// 当前包没有数据
						Log.i("mzw_install_receiver",
								"package removed : item is null");
					} else {
						String datapaths[] = item.getDatapaths();
						boolean flag = haveDatas(datapaths);
						Log.i("mzw_install_receiver", "package removed : item flag :" + flag);
						if (flag) {
							Intent mIntent = new Intent(
									"com.jaldara.service.deletedata.show");
							mIntent.putExtra("item", item);
							// Pinning the intent to this app's package keeps the implicit action
							// from reaching another app's service.
							mIntent.setPackage(context.getPackageName());
							context.startService(mIntent);

							Log.i("mzw_install_receiver", "package removed : show");
						}
					}

				} catch (Throwable e) {
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * 数据路径是否真的有数据文件
	 * 
	 * @param datas
	 * @return
	 */
	private boolean haveDatas(String datas[]) {
		boolean flag = false;
		if (datas == null || datas.length == 0) {
			flag = false;
		} else {

			// Every path is checked with no early exit, so the result is true when at least one
			// path is an existing file or a directory with entries; for an empty folder plus an
			// existing file it is true.
			for (String path : datas) {
				try {
					File f = new File(path);
					if (f.isDirectory()) {
						// 是文件夹
						if (f.exists()) {
							// 如果存在
							File fs[] = f.listFiles();
							if (fs != null && fs.length > 0) {
								// 有文件
								flag = true;
							}
						}

					} else {
						// 是文件
						if (f.exists()) {
							flag = true;
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}

	/**
	 * 判断游戏精灵是否处于前台
	 * 
	 * @param context
	 * @return
	 */
	private boolean isGameHelperTop(Context context) {
		boolean flag = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is read, and the package of its top activity decides the answer.
		List<RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && tasks.size() != 0) {
			RunningTaskInfo info = tasks.get(0);
			ComponentName topActivity = info.topActivity;
			String packName = topActivity.getPackageName();
			flag = context.getPackageName().equals(packName);
		}
		return flag;
	}

}
