/*
 * Deprecated root helpers. haveRoot is hard-coded to false, and checkSilentInstall probes su on a
 * background thread and reports the result through CheckListener.
 */
package com.jaldara.lib.utils;

import java.io.PrintStream;

/**
 * ROOT操作工具类
 */
@Deprecated
public class RootUtils {

	/**
	 * 检测是否有ROOT权限, 始终返回 false
	 */
	public static boolean haveRoot() {
		return false;
	}

	/**
	 * 检测静默安装权限
	 * 
	 * @param listener
	 *            回调接口
	 */
	public static void checkSilentInstall(final CheckListener listener) {
		// The listener is called on this new thread, not the caller's. A su exit code of 0 gives
		// onSuccess; a non-zero code or any throwable, including a missing su, gives onError.
		new Thread(new Runnable() {

			@Override
			public void run() {
				PrintStream os = null;
				try {
					Process p = Runtime.getRuntime().exec("su");
					os = new PrintStream(p.getOutputStream());
					os.println("exit");
					os.flush();
					int returnVal = p.waitFor();
					if (returnVal == 0) {
						listener.onSuccess();
					} else {
						listener.onError();
					}
				} catch (Throwable e) {
					listener.onError();
					e.printStackTrace();
				} finally {
					try {
						if (os != null) {
							os.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}).start();
	}

	public interface CheckListener {
		public void onSuccess();

		public void onError();
	}

}
