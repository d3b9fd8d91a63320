/*
 * Keeps a map from package name to path in memory and stores it in a file as one serialized
 * object. The constructor ensures the file exists, put changes only memory, and save writes the
 * whole map over the file. load and getAll read the map back, but getAll reads only while the
 * in-memory map is empty. Entries put before the first getAll therefore stop it from reading the
 * file, and a later save replaces the stored entries with only those.
 */
package com.jaldara.lib.installer.mount;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class UnbindpathLocalData {

	private Context mContext;

	protected Map<String, String> mMap;

	private File mFile;

	private static UnbindpathLocalData instance;

	/**
	 * Creates the shared instance on the first call; later calls return it and ignore their
	 * context and path.
	 */
	public static UnbindpathLocalData getInstance(Context context, String path) {
		if (instance == null) {
			instance = new UnbindpathLocalData(context, path);
		}
		return instance;
	}

	private UnbindpathLocalData() {
	}

	public UnbindpathLocalData(Context context, String path) {
		mContext = context;
		
		// If the parent directories or the file cannot be created, mFile stays null and load and
		// save do nothing.
		File unbindpathFile = new File(path);
		if (!unbindpathFile.exists()) {
			try {
				File parentFile = unbindpathFile.getParentFile();
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}
				unbindpathFile.createNewFile();
				mFile = unbindpathFile;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			mFile = unbindpathFile;
		}

		mMap = new HashMap<String, String>();
	}

	@SuppressWarnings("unchecked")
	public Map<String, String> load() {
		if (mFile != null) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(mFile);
				ObjectInputStream objIn = BindpathLocalData.hashMapInput(in);
				mMap = (Map<String, String>) objIn.readObject();
				return mMap;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return mMap;
	}

	public void put(String packName, String path) {
		if (mMap != null) {
			mMap.put(packName, path);
		}
	}

	/**
	 * With no file, falls back to a fixed path; the file is read only if it exists and the
	 * in-memory map is empty.
	 */
	public Map<String, String> getAll() {
		if (mFile == null) {
			mFile = new File("/mnt/sdcard/jaldara/data/mount/unbindpath");
		}
		if (mFile != null && mFile.exists()) {
			if (mMap != null && mMap.size() == 0) {
				mMap = load();
			}
		}
		return mMap;
	}

	/**
	 * Overwrites the file with the whole current map; failures are only logged.
	 */
	public void save() {
		if (mFile != null) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(mFile);
				ObjectOutputStream objOut = new ObjectOutputStream(out);
				objOut.writeObject(mMap);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
