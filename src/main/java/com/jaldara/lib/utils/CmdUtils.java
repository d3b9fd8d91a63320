/*
 * Runs lists of shell commands through a su or sh child process, checks for su binaries, and scans
 * df output for mount entries. executeRoot and execute follow one pattern. Each starts the shell
 * and spawns two threads that log its stdout and stderr line by line. It then writes each command
 * followed by exit, waits, and returns the exit code or -1. The df helpers read stdout and then
 * stderr, test the first space-separated token of each line, and destroy the process in finally.
 * killApp builds one quoted command and hands it to executeRoot.
 */
package com.jaldara.lib.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class CmdUtils {

	/**
	 * Fixed mount commands with the device path hard-coded; they are plain strings and take effect
	 * only when written to a shell such as the one executeRoot starts.
	 */
	public static String REMOUNT_SYSTEM_RW = "mount -o remount,rw -t yaffs2 /dev/block/mtdblock3 /system";
	public static String REMOUNT_SYSTEM_RO = "mount -o remount,ro -t yaffs2 /dev/block/mtdblock3 /system";

	/**
	 * 手机是否已ROOT
	 */
	public static boolean haveRoot() {
		// Only checks whether a su file exists at these two paths; it never runs su, so a binary
		// that is present but not permitted still gives true.
		boolean have = false;
		try {
			File su = new File("/system/bin/su");
			File su2 = new File("/system/xbin/su");
			if (su.exists() || su2.exists()) {
				have = true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return have;
	}

	/**
	 * 执行ROOT命令
	 * 
	 * @param cmd
	 *            命令数组
	 * @return 返回码
	 */
	public static int executeRoot(final List<String> cmd) {
		// Stays -1 when exec, writing or waitFor throws, so -1 means no exit code was obtained
		// from the shell.
		int returnVal = -1;
		PrintStream os = null;
		try {
			System.out.println("ps start");
			Process p = Runtime.getRuntime().exec("su");
			os = new PrintStream(p.getOutputStream());
			// The two reader threads drain stdout and stderr so the child cannot stall on a full
			// pipe; each ends at end of stream after the shell exits. They are not joined, so some
			// output may be logged after this method returns.
			new Thread() {
				@Override
				public void run() {
					try {
						BufferedReader in = new BufferedReader(
								new InputStreamReader(p.getInputStream()));
						String str = null;
						while ((str = in.readLine()) != null) {
							Log.i("mzw_debug_success", str);
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}.start();
			new Thread() {
				@Override
				public void run() {
					try {
						BufferedReader in = new BufferedReader(
								new InputStreamReader(p.getErrorStream()));
						String str = null;
						while ((str = in.readLine()) != null) {
							Log.i("mzw_debug_error", str);
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}.start();
			// A null list is allowed and sends only exit; each command is flushed on its own so su
			// receives it line by line.
			if (cmd != null) {
				for (String item : cmd) {
					os.println(item);
					os.flush();
				}
			}
			// exit ends the shell after the last command, and closing the stream below gives it
			// end of input; without them waitFor would block.
			os.println("exit");
			os.flush();
			System.out.println("ps flush");
			p.getOutputStream().close();
			p.waitFor();
			// With a bare exit the shell returns the status of the last command it ran, so a
			// failing command followed by a succeeding one still yields 0.
			returnVal = p.exitValue();
			System.out.println("code:"+returnVal);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					long time = System.currentTimeMillis();
					os.close();
					System.out.println("ps close:"+(System.currentTimeMillis()-time));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returnVal;
	}

	/**
	 * 执行命令
	 * 
	 * @param cmd
	 *            命令数组
	 * @return 返回码
	 */
	public static int execute(final List<String> cmd) {
		// Same flow as executeRoot but with an unprivileged sh; here the exit line alone ends the
		// shell, and stdin is closed only in finally after waitFor.
		int returnVal = -1;
		PrintStream os = null;
		try {
			Process p = Runtime.getRuntime().exec("sh");
			os = new PrintStream(p.getOutputStream());
			new Thread() {
				@Override
				public void run() {
					try {
						BufferedReader in = new BufferedReader(
								new InputStreamReader(p.getInputStream()));
						String str = null;
						while ((str = in.readLine()) != null) {
							Log.i("mzw_debug_success", str);
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}.start();
			new Thread() {
				@Override
				public void run() {
					try {
						BufferedReader in = new BufferedReader(
								new InputStreamReader(p.getErrorStream()));
						String str = null;
						while ((str = in.readLine()) != null) {
							Log.i("mzw_debug_error", str);
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}.start();
			if (cmd != null) {
				for (String item : cmd) {
					os.println(item);
					os.flush();
				}
			}
			os.println("exit");
			os.flush();
			p.waitFor();
			returnVal = p.exitValue();
		} catch (Exception e) {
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
		return returnVal;
	}

	/**
	 * 获取被删除的 item item (deleted)
	 * 
	 * @param itemString
	 *            需要查找的item
	 */
	public static String getItemDelStringFromDf(String itemString) {
		// itemString must be non-null: this runs before the try, so a null throws straight to the
		// caller.
		itemString = itemString.toLowerCase();
		Process process = null;
		BufferedReader reader = null;
		BufferedReader errorReader = null;
		try {
			process = Runtime.getRuntime().exec("df");// 用df命令
			reader = new BufferedReader(new InputStreamReader(process
					.getInputStream()));
			errorReader = new BufferedReader(new InputStreamReader(process
					.getErrorStream()));
			String line = "";
			// A line matches when its lowercased first token equals the lowercased itemString plus
			// the fixed deleted suffix. For example, itemString "/System" is compared as "/system"
			// plus that suffix, and the matching token is returned in lowercase.
			while ((line = reader.readLine()) != null) {
				try {
					String s[] = line.split(" ");
					if (s.length <= 0)
						continue;
					String item = s[0].toLowerCase();
					if (item.equals(itemString + "\\040(deleted):"))
								return item;
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			while ((line = errorReader.readLine()) != null) {
				try {
					String s[] = line.split(" ");
					if (s.length <= 0)
						continue;
					String item = s[0].toLowerCase();
					if (item.equals(itemString + "\\040(deleted):"))
								return item;
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				if (process != null) {
					process.destroy();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (errorReader != null)
				try {
					errorReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		// An empty string means no match, or that df could not be run or read.
		return "";
	}

	/**
	 * Counts the df lines whose first token equals itemStr, or itemStr plus the deleted suffix,
	 * ignoring case; returns 0 on failure. For example, lines starting "/system" and "/System"
	 * with itemStr "/SYSTEM" give 2. A line with a leading space splits into an empty first token
	 * and is not counted.
	 */
	public static int getItemCountFromDf(String itemStr) {
		int count = 0;
		Process process = null;
		BufferedReader reader = null;
		BufferedReader errorReader = null;
		try {
			process = Runtime.getRuntime().exec("df");// 用df命令
			reader = new BufferedReader(new InputStreamReader(process
					.getInputStream()));
			errorReader = new BufferedReader(new InputStreamReader(process
					.getErrorStream()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				try {
					String s[] = line.split(" ");
					if (s.length <= 0)
						continue;
					String item = s[0];
					if (item.toLowerCase().equals(itemStr.toLowerCase())
							|| item.toLowerCase().equals(
									itemStr.toLowerCase() + "\\040(deleted):"))
						count++;
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			while ((line = errorReader.readLine()) != null) {
				try {
					String s[] = line.split(" ");
					if (s.length <= 0)
						continue;
					String item = s[0];
					if (item.toLowerCase().equals(itemStr.toLowerCase())
							|| item.toLowerCase().equals(
									itemStr.toLowerCase() + "\\040(deleted):"))
						count++;
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			// Returning here still runs finally before the count reaches the caller.
			return count;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				if (process != null) {
					process.destroy();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (errorReader != null) {
				try {
					errorReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return 0;
	}
	
	/**
	 * 杀进程,root执行
	 */
	public static int killApp(String packName) {
		List<String> cmds = new ArrayList<String>();
		// 包名加单引号, 防止被 shell 解释
		cmds.add("service call activity 79 s16 '" + String.valueOf(packName).replace("'", "'\\''") + "'");
		cmds.add("exit");
		// The result is executeRoot's exit code, or -1 if the su shell could not be run.
		return executeRoot(cmds);
	}
}
