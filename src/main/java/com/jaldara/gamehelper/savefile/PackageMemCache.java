package com.jaldara.gamehelper.savefile;

import com.jaldara.lib.datainterface.domain.PackageItem;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Installed games of this process, keyed by package name. PackageItemDao fills it once and sets
 * isLoaded; the screens read and update the items.
 */
public class PackageMemCache {

	/**
	 * Static, so one flag for the whole process, however many caches exist.
	 */
	public static final AtomicBoolean isLoaded = new AtomicBoolean(false);

	private final Map<String, PackageItem> items = new ConcurrentHashMap<String, PackageItem>();

	public Set<String> keys() {
		return items.keySet();
	}

	public PackageItem get(String packageName) {
		// ConcurrentHashMap throws on a null key, so a null name reads as absent.
		return packageName == null ? null : items.get(packageName);
	}

	public void put(String packageName, PackageItem item) {
		items.put(packageName, item);
	}
}
