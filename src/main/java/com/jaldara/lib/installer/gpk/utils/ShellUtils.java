package com.jaldara.lib.installer.gpk.utils;

import android.content.Context;

import com.jaldara.lib.utils.CmdUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过 su 执行 pm 静默安装
 */
public class ShellUtils {

	/**
	 * @param replace 覆盖已安装的同名应用
	 * @return 1000 表示成功，1006 表示失败
	 */
	public static int installSilent(Context context, String apkPath, String packageName, boolean replace) {
		List<String> cmds = new ArrayList<String>();
		// Each ' in the path becomes '\'' so the shell sees the whole path as one literal
		// argument.
		cmds.add("pm install " + (replace ? "-r " : "") + "'" + apkPath.replace("'", "'\\''") + "'");
		return CmdUtils.executeRoot(cmds) == 0 ? 1000 : 1006;
	}
}
