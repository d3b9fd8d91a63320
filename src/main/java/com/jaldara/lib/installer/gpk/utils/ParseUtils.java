/*
 * Reads a GPK's manifest JSON into a Mainifest and checks a GPK zip by recomputing the CRC-32 of
 * each file entry. Both methods are static and keep no state.
 */
package com.jaldara.lib.installer.gpk.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaldara.lib.installer.gpk.domain.Mainifest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ParseUtils {

	/**
	 * Reads the decoded mainifest.dat text:
	 * {"packageName":"..","appName":"..","versionName":"..","copyPath":"<storage root>/Android"}.
	 */
	public static Mainifest jsonTransMainifest(String json) {
		// Keys that are absent leave the matching field null, since JSONObject.getString returns
		// null for them.
		JSONObject o = JSON.parseObject(json);
		Mainifest mainifest = new Mainifest();
		mainifest.setPackageName(o.getString("packageName"));
		mainifest.setAppName(o.getString("appName"));
		mainifest.setVersionName(o.getString("versionName"));
		mainifest.setCopyPath(o.getString("copyPath"));
		return mainifest;
	}

	/**
	 * 校验 GPK：每个条目的内容与其 CRC 相符。
	 * 返回 1000 成功，1002 application.apk 校验错，1003 数据校验错，1012 没有清单。
	 */
	public static int checkGpk(Context context, Mainifest mainifest, File gpkFile) throws IOException {
		// A null manifest is reported as 1012 before the zip is opened.
		if (mainifest == null) {
			return 1012;
		}
		ZipFile zipFile = new ZipFile(gpkFile);
		try {
			byte[] buff = new byte[8192];
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry ze = entries.nextElement();
				if (ze.isDirectory()) {
					continue;
				}
				// A fresh CRC32 for each entry keeps values from accumulating across entries; the
				// 8 KB buffer is reused.
				CRC32 crc = new CRC32();
				InputStream in = zipFile.getInputStream(ze);
				try {
					int len;
					while ((len = in.read(buff)) != -1) {
						crc.update(buff, 0, len);
					}
				} finally {
					in.close();
				}
				// The first mismatch ends the scan. An entry named application.apk, even when
				// written with backslashes, gives 1002, and any other entry gives 1003. A zip with
				// no file entries passes as 1000.
				if (crc.getValue() != ze.getCrc()) {
					return ze.getName().replace("\\", "/").equals("application.apk") ? 1002 : 1003;
				}
			}
		} finally {
			zipFile.close();
		}
		return 1000;
	}
}
