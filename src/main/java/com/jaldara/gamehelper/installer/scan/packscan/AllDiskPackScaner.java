/*
 * Walks a directory tree depth first, reporting every entry to the listeners and counting and
 * parsing each .apk or .gpk file found.
 */
package com.jaldara.gamehelper.installer.scan.packscan;

import com.jaldara.gamehelper.installer.bean.InstallPackScanBean;
import com.jaldara.gamehelper.installer.scan.ScanListener;

import java.io.File;

public class AllDiskPackScaner extends PackScaner<InstallPackScanBean> {
	/**
	 * @param file
	 */
	public void listFiles(File file) {
		if (file.isDirectory()) {

			File[] files = file.listFiles();
			// 无法读取的目录
			if (files == null) {
				// A null listing means the directory can't be read, so it is skipped.
				return;
			}
			for (File f : files) {
				// The stop flag is checked before each entry, so cancelling ends the walk at the
				// next entry on any level.
				if (stop) {
					return;
				}
				scanBean.setCurrentFile(f.getAbsolutePath());
				for (ScanListener<InstallPackScanBean> listener : listeners) {
					listener.onScaning(scanBean);
				}
				if (f.isDirectory()) {
					listFiles(f);
				} else if ((f.isFile())
						&& (f.getName().endsWith(".apk") || f.getName().endsWith(
								".gpk"))) {
					count++;
					scanParser.parser(scanBean);
				}
			}
		}
	}
	
	protected void registeListener(ScanListener<InstallPackScanBean> listener) {
		super.registeListener(listener);
	}
}
