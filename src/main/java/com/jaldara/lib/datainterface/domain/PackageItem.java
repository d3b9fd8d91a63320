/*
 * Sortable bean for one installed app: name, package, version, size, whether a data package
 * exists, operation time and install location.
 */
package com.jaldara.lib.datainterface.domain;

/**
 * An installed app as the save-file screens list it. Sorted by last backup time, newest first,
 * then by name.
 */
public class PackageItem implements Comparable<PackageItem> {

	private String appName;

	private String packageName;

	private int versionCode;

	private String versionName;

	private long size;

	private boolean hasDataPackage;

	private long operateTime;

	private int installLocation;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean isHasDataPackage() {
		return hasDataPackage;
	}

	public void setHasDataPackage(boolean hasDataPackage) {
		this.hasDataPackage = hasDataPackage;
	}

	public long getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(long operateTime) {
		this.operateTime = operateTime;
	}

	public int getInstallLocation() {
		return installLocation;
	}

	public void setInstallLocation(int installLocation) {
		this.installLocation = installLocation;
	}

	@Override
	public int compareTo(PackageItem another) {
		if (operateTime != another.operateTime) {
			// Compares instead of subtracting, since a long difference cast to int could overflow
			// or flip sign. Times 200 and 100 give -1, so the item at 200 comes first.
			return operateTime > another.operateTime ? -1 : 1;
		}
		// A null name sorts as the empty string, ahead of every non-empty name when the times tie.
		String a = appName == null ? "" : appName;
		String b = another.appName == null ? "" : another.appName;
		return a.compareToIgnoreCase(b);
	}
}
