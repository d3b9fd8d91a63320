/*
 * Runs shell commands on Android under sh or su by writing them line by line into the shell's
 * standard input, then waiting for its exit code while two helper threads log its output and
 * errors. killApp builds one quoted command line and hands it to executeRoot. The async variants
 * run the blocking calls on the shared thread pool and report through an IMount.MountListener.
 * getItemCountFromDf runs df once and counts the lines that name a given item, and haveRoot only
 * looks for an su binary on disk.
 */
package com.jaldara.lib.installer.mount;

import android.util.Log;

import com.jaldara.lib.utils.ThreadPoolFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class CmdUtils {
	/**
	 * Public and non-final, so any code can replace these command strings.
	 */
	public static String REMOUNT_SYSTEM_RW = "mount -o remount,rw -t yaffs2 /dev/block/mtdblock3 /system";
	public static String REMOUNT_SYSTEM_RO = "mount -o remount,ro -t yaffs2 /dev/block/mtdblock3 /system";

	/**
	 * Returns the sh exit code, or -1 if starting, writing or waiting throws; a null list still
	 * starts a shell that only receives exit.
	 */
	public static int execute(List<String> cmdList) {
		PrintStream printStream = null;
		try {
			Process process = Runtime.getRuntime().exec("sh");
			printStream = new PrintStream(process.getOutputStream());
			// Both streams are drained on their own threads so the shell does not stall on a full
			// output pipe while this thread waits in waitFor; the lines are only logged.
			new Thread() {
				@Override
				public void run() {
					try {
						BufferedReader outBr = new BufferedReader(
								new InputStreamReader(process.getInputStream()));
						String outStr;
						while ((outStr = outBr.readLine()) != null) {
							Log.i("mzw_debug_success", outStr);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();

			new Thread() {
				@Override
				public void run() {
					try {
						BufferedReader errorBr = new BufferedReader(
								new InputStreamReader(process.getErrorStream()));
						String errorStr;
						while ((errorStr = errorBr.readLine()) != null) {
							Log.i("mzw_debug_error", errorStr);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();

			if (cmdList != null) {
				for (String cmd : cmdList) {
					printStream.println(cmd);
					printStream.flush();
				}
			}

			// Sending exit and then closing stdin ends the shell after the last command, which
			// lets waitFor return.
			printStream.println("exit");
			printStream.flush();

			process.getOutputStream().close();
			process.waitFor();
			return process.exitValue();
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (printStream != null) {
				try {
					printStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return -1;
	}

	/**
	 * Same flow as execute but under su, so the result is the root shell's exit code; if su cannot
	 * be started, exec throws and the result is -1.
	 */
	public static int executeRoot(List<String> cmds) {
		PrintStream mPrintStream = null;
		try {
			Process mProcess = Runtime.getRuntime().exec("su");
			mPrintStream = new PrintStream(mProcess.getOutputStream());
			new Thread() {
				@Override
				public void run() {
					try {
						BufferedReader outBr = new BufferedReader(
								new InputStreamReader(mProcess.getInputStream()));
						String outStr;
						while ((outStr = outBr.readLine()) != null) {
							Log.i("mzw_debug_success", outStr);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();

			new Thread() {
				@Override
				public void run() {
					try {
						BufferedReader errorBr = new BufferedReader(
								new InputStreamReader(mProcess.getErrorStream()));
						String errorStr;
						while ((errorStr = errorBr.readLine()) != null) {
							Log.i("mzw_debug_error", errorStr);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();

			if (cmds != null) {
				for (String cmd : cmds) {
					mPrintStream.println(cmd);
					mPrintStream.flush();
				}
			}

			mPrintStream.println("exit");
			mPrintStream.flush();

			mProcess.getOutputStream().close();
			mProcess.waitFor();
			return mProcess.exitValue();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mPrintStream != null) {
				try {
					mPrintStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return -1;
	}

	/**
	 * Only tests for an su file in two fixed locations; it neither runs it nor checks that root is
	 * granted, so true does not guarantee executeRoot succeeds.
	 */
	public static boolean haveRoot() {
		boolean flag = false;
		try {
			File file = new File("/system/bin/su");
			File file1 = new File("/system/xbin/su");
			if (file.exists() || file1.exists()) {
				flag = true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * Runs getItemCountFromDf on the pool; a count above zero goes to onSuccess, while zero goes
	 * to onError, so an item that is not found is reported as an error.
	 */
	public static void asyncGetItemCountFromDf(final String itemStr,
			final IMount.MountListener listener) {
		ThreadPoolFactory.defaultInstance().execute(new Runnable() {
			@Override
			public void run() {
				int itemCountFromDf = getItemCountFromDf(itemStr);
				if (itemCountFromDf > 0) {
					listener.onSuccess(itemCountFromDf);
				} else {
					listener.onError(itemCountFromDf);
				}
			}
		});
	}

	/**
	 * Counts df lines, from stdout and then stderr, whose first space-separated field is itemStr
	 * or itemStr followed by the literal text \040(deleted):. For itemStr /data/app/x, the line
	 * "/data/app/x 1024 ..." adds 1, while a line starting with a space has an empty first field
	 * and never matches. A failure outside the per-line handlers resets the count to 0.
	 */
	public static int getItemCountFromDf(String itemStr) {
		Process process = null;
		BufferedReader inBr = null;
		BufferedReader errorBr = null;
		int itemCount = 0;
		try {
			process = Runtime.getRuntime().exec("df");
			inBr = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			errorBr = new BufferedReader(new InputStreamReader(
					process.getErrorStream()));
			String outStr;
			while ((outStr = inBr.readLine()) != null) {
				try {
					String[] split = outStr.split(" ");
					if (split.length > 0) {
						String temp = split[0];
						if (temp.equals(itemStr)
								|| temp.equals(itemStr + "\\040(deleted):")) {
							itemCount += 1;
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			String clearStr;
			// Error lines are matched by the same rule and add to the same count.
			while ((clearStr = errorBr.readLine()) != null) {
				try {
					String[] split = clearStr.split(" ");
					if (split.length > 0) {
						String temp = split[0];
						if (temp.equals(itemStr)
								|| temp.equals(itemStr + "\\040(deleted):")) {
							itemCount += 1;
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			itemCount = 0;
		} finally {
			// Cleanup runs whether or not reading failed, and each step catches its own exception
			// so one failure does not skip the others.
			if (process != null) {
				try {
					process.destroy();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (inBr != null) {
				try {
					inBr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (errorBr != null) {
				try {
					errorBr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return itemCount;
	}

	/**
	 * Only exit code 0 counts as success: onSuccess always receives 0, and onError receives the
	 * nonzero code, including -1 when su fails.
	 */
	public static void asyncKillApp(final String packName,
			final IMount.MountListener listener) {
		ThreadPoolFactory.defaultInstance().execute(new Runnable() {
			@Override
			public void run() {
				int killApp = killApp(packName);
				if (killApp == 0) {
					listener.onSuccess(0);
				} else {
					listener.onError(killApp);
				}
			}
		});
	}

	/**
	 * Sends one service call through a root shell with the package name as a single quoted
	 * argument; the result is executeRoot's exit code.
	 */
	public static int killApp(String packName) {
		List<String> cmds = new ArrayList<String>();
		cmds.add("service call activity 79 s16 " + quoteArgument(packName));
		cmds.add("exit");
		return executeRoot(cmds);
	}

	/**
	 * Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
	 * quote, reopen), so a'b becomes 'a'\''b'; a null argument becomes the text null in quotes.
	 */
	private static String quoteArgument(String arg) {
		return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
	}
}
