/*
 * Unpacks GPK zips, either one named entry or every data entry under a target directory. Progress
 * is a single byte total threaded through copy, which returns the running sum after each entry;
 * zipToDirectory passes that sum into the next call. A NewInstallTask, when given, is polled for
 * stop between entries and between buffer reads, and it receives throttled publish calls.
 */
package com.jaldara.lib.installer.newgpk;

import com.jaldara.lib.datainterface.domain.Installable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * GPK(zip) 解压。条目名中的 "\" 按 "/" 处理；application.apk、icon.png、mainifest.dat 之外的条目是数据。
 */
public class NewZipUtils {

	/**
	 * Minimum number of milliseconds between progress publishes within one entry.
	 */
	private static final long PUBLISH_INTERVAL = 100;

	private static boolean isReserved(String name) {
		return name.equals("application.apk") || name.equals("icon.png") || name.equals("mainifest.dat");
	}

	private static String nameOf(ZipEntry entry) {
		return entry.getName().replace("\\", "/");
	}

	/**
	 * 解压一个条目到 dir/entry，没有该条目时不做任何事
	 */
	public static void zipToFile(String zip, String dir, String entry) throws IOException {
		zipToFile(zip, dir, entry, null);
	}

	/**
	 * 同上，task 停止时中断
	 */
	public static void zipToFile(String zip, String dir, String entry, NewInstallTask task) throws IOException {
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry ze = entries.nextElement();
				if (nameOf(ze).equals(entry)) {
					// A totalSize of 0 means no progress is published for a single-entry extract.
					copy(zipFile, ze, new File(dir, entry), task, 0, 0);
					return;
				}
			}
		} finally {
			zipFile.close();
		}
	}

	/**
	 * 数据条目(非目录)的大小之和
	 */
	public static long calcuteDataSize(String zip) throws IOException {
		long size = 0;
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry ze = entries.nextElement();
				if (!ze.isDirectory() && !isReserved(nameOf(ze))) {
					size += ze.getSize();
				}
			}
		} finally {
			zipFile.close();
		}
		return size;
	}

	/**
	 * 把全部数据条目解压到 destDir 下，进度经 task.publish(已解压, 总大小, 条目大小, 条目已解压) 发出
	 */
	public static void zipToDirectory(String zip, String destDir, NewInstallListener<Installable> listener,
			long totalSize, NewInstallTask task) throws IOException {
		// The trailing separator keeps a sibling such as "/x/data2" from passing a prefix check
		// against "/x/data".
		String base = new File(destDir).getCanonicalPath() + File.separator;
		ZipFile zipFile = new ZipFile(zip);
		try {
			long progress = 0;
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements() && !task.isStoped()) {
				ZipEntry ze = entries.nextElement();
				String name = nameOf(ze);
				File file = new File(destDir, name);
				// Entries whose canonical target lies outside destDir, such as "../a", are
				// skipped, as are the reserved files.
				if (isReserved(name) || !file.getCanonicalPath().startsWith(base)) {
					continue;
				}
				if (ze.isDirectory()) {
					file.mkdirs();
				} else {
					progress = copy(zipFile, ze, file, task, progress, totalSize);
				}
			}
		} finally {
			zipFile.close();
		}
	}

	private static long copy(ZipFile zipFile, ZipEntry ze, File file, NewInstallTask task, long progress,
			long totalSize) throws IOException {
		file.getParentFile().mkdirs();
		InputStream in = zipFile.getInputStream(ze);
		OutputStream out = new FileOutputStream(file, false);
		try {
			byte[] buff = new byte[8192];
			long loaded = 0;
			long published = 0;
			int len;
			while ((len = in.read(buff)) != -1) {
				// On stop the loop breaks, and the partly written file stays on disk.
				if (task != null && task.isStoped()) {
					break;
				}
				out.write(buff, 0, len);
				loaded += len;
				long now = System.currentTimeMillis();
				// published starts at 0, so the first chunk always publishes. The last chunk of an
				// entry also publishes, because loaded then equals the entry's size.
				if (task != null && totalSize > 0 && (now - published >= PUBLISH_INTERVAL || loaded == ze.getSize())) {
					published = now;
					task.publish(progress + loaded, totalSize, ze.getSize(), loaded);
				}
			}
			return progress + loaded;
		} finally {
			out.close();
			in.close();
		}
	}
}
