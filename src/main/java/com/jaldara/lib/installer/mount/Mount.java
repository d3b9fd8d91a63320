/*
 * Builds and runs root shell commands. operateSamang opens up a directory's permissions. bindPath
 * creates both directories, bind-mounts one over the other, confirms the mount through df and
 * records it in two stores. checkMountPath and subDatapath are pure string helpers that bindPath
 * uses to derive the external target path.
 */
package com.jaldara.lib.installer.mount;

import android.content.Context;
import android.os.Environment;

import com.jaldara.lib.config.MzwConfig;
import com.jaldara.lib.utils.SDCardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 双存储设备上把游戏数据目录绑定挂载到外置卡的 MzwExMount 下(需要 root)，
 * 并在 bindpath(目录 -> 外置目录) 和 unbindpath(包名 -> 目录) 中记下挂载。
 */
public class Mount implements IMount {

	private Context context;

	public Mount(Context context, MzwConfig config) {
		this.context = context;
	}

	/**
	 * 让 /data/media/0 下的数据目录对应用可读写(需要 root)
	 */
	public static void operateSamang(Context context, String path) {
		if (CmdUtils.haveRoot()) {
			List<String> cmds = new ArrayList<String>();
			cmds.add("chmod -R 777 " + quote(path));
			CmdUtils.executeRoot(cmds);
		}
	}

	/**
	 * 去掉多余和末尾的 "/"
	 */
	public static String checkMountPath(String path) {
		String p = path.replace("\\", "/").replaceAll("/+", "/");
		// Example: "a//b\\c/" becomes "a/b/c", while a lone "/" is kept.
		return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
	}

	/**
	 * 数据目录在 Android/ 之后的部分，例如 "/sdcard/Android/obb/a.b/" 得到 "obb/a.b/"
	 */
	public static String subDatapath(String path) {
		String p = path.replace("\\", "/");
		// The lowercase search finds the last "/android/" in any letter case, as in
		// "/sdcard/ANDROID/data/x". When there is none, only a leading "/" is dropped.
		int index = p.toLowerCase().lastIndexOf("/android/");
		if (index >= 0) {
			return p.substring(index + "/android/".length());
		}
		return p.startsWith("/") ? p.substring(1) : p;
	}

	@Override
	public int bindPath(String packageName, String path) {
		if (!CmdUtils.haveRoot()) {
			// 10001 means no root. 10002 below means the mount command failed or df lists nothing
			// for the path.
			return 10001;
		}
		// Example: the path "/sdcard/Android/obb/a.b" maps to "<external
		// root>/MzwExMount/obb/a.b".
		String bindPath = checkMountPath(SDCardUtils.getExStorageDirectory(context, true).getPath()
				+ "/MzwExMount/" + subDatapath(path));
		new File(bindPath).mkdirs();
		new File(path).mkdirs();
		List<String> cmds = new ArrayList<String>();
		cmds.add("mount -o bind " + quote(bindPath) + " " + quote(path));
		if (CmdUtils.executeRoot(cmds) != 0 || CmdUtils.getItemCountFromDf(path) <= 0) {
			return 10002;
		}
		String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jaldara/data/mount/";
		BindpathLocalData bind = BindpathLocalData.getInstance(context, root + "bindpath");
		// Each store is read with getAll before the new entry is put and saved.
		bind.getAll();
		bind.put(path, bindPath);
		bind.save();
		UnbindpathLocalData unbind = UnbindpathLocalData.getInstance(context, root + "unbindpath");
		unbind.getAll();
		unbind.put(packageName, path);
		unbind.save();
		return 10000;
	}

	/**
	 * Single-quotes an argument for the shell, turning any embedded quote into '\''; for example,
	 * a'b becomes 'a'\''b'.
	 */
	private static String quote(String arg) {
		return "'" + arg.replace("'", "'\\''") + "'";
	}
}
