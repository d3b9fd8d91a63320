/*
 * File helpers for a storage cleaner: checking whether paths hold any data, summing a folder
 * tree's size, guarding a fixed set of shared-storage root folders, copying an asset to disk, and
 * deleting recursively with a progress callback. containPath is the shared guard that keeps those
 * roots from being treated as cleanup targets. A deletion can be aborted from another call through
 * the static stopDel flag.
 */
package com.jaldara.gamehelper.clean.utils;

import android.content.Context;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/**
	 * delete checks this before it starts and before each child. Once it is true, every delete
	 * returns at once until stopDel(false) is called.
	 */
	private static boolean stopDel;

	public static interface Callback {
		public void callback(Object path);
	}

	// 整个文档都为空
	public static boolean isFileEmpty(String[] strs, Callback callback) {
		if (strs != null) {
			for (String file : strs) {
				if (callback != null) {
					callback.callback(file);
				}
				if (containPath(file)) {
					continue;
				}
				File f = new File(file);
				if (f.exists()) {
					// 若是目录就比较里面的所有文件
					if (f.isDirectory()) {
						if (f.listFiles() != null) {
							if (f.listFiles().length > 0) {
								return false;
							}
						}
					} else {
						if (f.length() > 0) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	public static long ListAll(File root) {
		return ListAll(root, 0);
	}

	/**
	 * Passes the running total down and returns it, so each file is added once; unreadable folders
	 * add nothing.
	 */
	private static long ListAll(File root, long size) {
		File[] fs = root.listFiles();
		if (fs != null && fs.length > 0) {
			for (File file : fs) {
				if (file.isDirectory()) {
					size = ListAll(file, size);
				} else {
					size += file.length();
				}
			}
		}
		return size;
	}

	/**
	 * Matches the storage root and its Android, Android/obb and Android/data folders, ignoring
	 * case, each with or without a trailing slash. null counts as guarded, but deeper subfolders
	 * do not match.
	 */
	public static boolean containPath(String file) {
		if (file == null) {
			return true;
		} else if (file.toLowerCase().equals("/mnt/sdcard/Android".toLowerCase())) {
			return true;
		} else if (file.toLowerCase().equals("/mnt/sdcard/Android/".toLowerCase())) {
			return true;
		} else if (file.toLowerCase().equals("/mnt/sdcard/Android/obb".toLowerCase())) {
			return true;
		} else if (file.toLowerCase().equals("/mnt/sdcard/Android/obb/".toLowerCase())) {
			return true;
		} else if (file.toLowerCase().equals("/mnt/sdcard/Android/data".toLowerCase())) {
			return true;
		} else if (file.toLowerCase().equals("/mnt/sdcard/Android/data/".toLowerCase())) {
			return true;
		} else if (file.toLowerCase().equals("/mnt/sdcard".toLowerCase())) {
			return true;
		} else if (file.toLowerCase().equals("/mnt/sdcard/".toLowerCase())) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true only if the whole asset was written; any IOException gives false. The finally
	 * block also closes the streams when the copy fails.
	 */
	public static boolean moveApkFromAssetsTo(Context context, String oldApkName, String newApkName) {
		boolean result = false;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = context.getAssets().open(oldApkName);
			File file = new File(newApkName);
			file.getParentFile().mkdirs();
			file.createNewFile();
			fos = new FileOutputStream(file);
			byte[] temp = new byte[1024];
			int i = 0;
			while ((i = is.read(temp)) != -1) {
				fos.write(temp, 0, i);
			}
			fos.close();
			is.close();
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeSilently(fos);
			IoUtils.closeSilently(is);
		}
		return result;
	}

	// 递归删除目录下的所有文件
	public static void delete(String sPath, Callback callback) {
		if (stopDel) {
			return;
		}
		File file = new File(sPath);
		if (file == null) {
			return;
		}
		if (!file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			if (stopDel) {
				return;
			}
			File f = children[i];
			if (f.isDirectory()) {
				delete(f.getAbsolutePath(), callback);
			}
			f.delete();
			if (callback != null) {
				callback.callback(f.getAbsolutePath());
			}
		}
		if (children == null && file.isFile()) {
			file.delete();
		}
	}

	public static void stopDel(boolean stop) {
		FileUtils.stopDel = stop;
	}
}
