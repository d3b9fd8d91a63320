/*
 * Stores and loads one scan result as a Java-serialized object in the file scaned.ser under the
 * app cache directory; each write replaces the whole file.
 */
package com.jaldara.gamehelper.installer.scan.packscan;

import android.content.Context;

import com.jaldara.gamehelper.installer.bean.InstallPackScanBean;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ScanCacheManagerImpl implements ScanCacheManager {

	@Override
	public void setScanCache(InstallPackScanBean scanBean) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;

		try {
			fos = new FileOutputStream(scanBean.getContext().getCacheDir()
					+ "/scaned.ser");
			oos = new ObjectOutputStream(fos);
			oos.writeObject(scanBean);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					// The object stream is flushed and closed first so its buffered bytes reach
					// the file stream before that one closes.
					oos.flush();
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public InstallPackScanBean getScanCache(Context context) {
		InstallPackScanBean scanBean = null;
		// Try-with-resources closes both streams; a missing file, unreadable data or a class
		// mismatch is printed and yields null.
		try (FileInputStream fis = new FileInputStream(context.getCacheDir()
					+ "/scaned.ser");
				ObjectInputStream ois = new ObjectInputStream(fis)) {

			scanBean = (InstallPackScanBean) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return scanBean;
	}

}
