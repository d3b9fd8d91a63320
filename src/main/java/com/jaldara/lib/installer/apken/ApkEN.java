/*
 * needDecode is the check to run first. decode then reads the whole file into memory and
 * overwrites the same path with the decrypted bytes.
 */
package com.jaldara.lib.installer.apken;

import com.jaldara.lib.utils.core.security.SecurityUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * GPK 中的 application.apk 可以用 SecurityUtils 加密存放；不以 zip 头 "PK\3\4" 开头的即为加密的，解密后写回原处。
 */
public class ApkEN {

	public static boolean needDecode(String apkPath) {
		byte[] head = new byte[4];
		InputStream in = null;
		try {
			in = new FileInputStream(apkPath);
			// A file shorter than four bytes, or any read error, yields false, so that file is
			// left as it is.
			if (in.read(head) < 4) {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
		}
		return !(head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4);
	}

	public static void decode(String apkPath) throws Exception {
		File file = new File(apkPath);
		// The length is cast to int for a single array, so the whole file must fit in one buffer.
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			close(in);
		}
		// Opened only after the input is closed and with append false, so the file is truncated
		// before the decrypted bytes are written.
		OutputStream out = new FileOutputStream(file, false);
		try {
			out.write(SecurityUtils.decrypt(data));
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
