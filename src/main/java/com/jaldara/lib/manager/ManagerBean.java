/*
 * A plain holder whose fields the managers and tasks read and write through its accessors, with no
 * checks on input. Identity comes from the wrapped item alone, so type, statuses, task and
 * progress can change while the bean sits in a hash set or map without moving its slot.
 */
package com.jaldara.lib.manager;

import android.os.PowerManager;

import com.jaldara.lib.datainterface.domain.Downloadable;
import com.jaldara.lib.datainterface.domain.Installable;
import com.jaldara.lib.installer.newgpk.NewInstallTask;
import com.jaldara.lib.newdownload.Downloader;

/**
 * What the download, install and update managers keep for one item: the item, its state, the task
 * that works on it and the last progress figures. type 0 is a new download, 1 a finished one or
 * an install, 2 an update. Two beans are equal when their items are equal.
 */
public class ManagerBean implements Installable {

	/**
	 * Can be changed by setType without affecting equals or hashCode, because only item takes part
	 * in them.
	 */
	private int type;
	/**
	 * Never defaulted here; it holds whatever the constructor received until setStatus replaces
	 * it.
	 */
	private DownloadStatus status;
	private Downloadable item;
	/**
	 * Null until setTask is called, because the constructor does not set it.
	 */
	private Downloader<ManagerBean> task;
	/**
	 * This class only stores the lock; it never acquires or releases it.
	 */
	private PowerManager.WakeLock wakeLock;
	private boolean restart;
	private int errorCode;
	private String errorMsg;
	/**
	 * These progress figures all start at 0 and keep the values from the last progress report, so
	 * the next report has something to compare against.
	 */
	private long downloadStartTime;
	private long previousTime;
	private long previousProgress;
	private long previousLen;
	private long previousSpeed;
	/**
	 * The formatted texts from the last report, null until they are first set.
	 */
	private String previousPercentText;
	private String previousSizeText;
	private String previousSpeedText;
	private String currentLoaded;
	/**
	 * Stays 0 until setSize is called.
	 */
	private long size;
	/**
	 * A free slot for the caller; the bean itself never reads it.
	 */
	private Object tag;
	/**
	 * Starts at NULL, whereas status has no default and must come from the constructor.
	 */
	private InstallStatus installStatus = InstallStatus.NULL;
	private NewInstallTask installTask;
	/**
	 * Defaults to true, so only an explicit setVerify(false) turns the check off.
	 */
	private boolean verify = true;
	private boolean silent;

	/**
	 * item may be null; such a bean equals only itself and hashes to 0.
	 */
	public ManagerBean(int type, DownloadStatus status, Downloadable item) {
		this.type = type;
		this.status = status;
		this.item = item;
	}

	public Downloadable getItem() {
		return item;
	}

	public void setType(int type) {
		this.type = type;
	}

	public DownloadStatus getStatus() {
		return status;
	}

	public void setStatus(DownloadStatus status) {
		this.status = status;
	}

	public Downloader<ManagerBean> getTask() {
		return task;
	}

	public void setTask(Downloader<ManagerBean> task) {
		this.task = task;
	}

	public PowerManager.WakeLock getWakeLock() {
		return wakeLock;
	}

	public void setWakeLock(PowerManager.WakeLock wakeLock) {
		this.wakeLock = wakeLock;
	}

	public void setRestart(boolean restart) {
		this.restart = restart;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public long getDownloadStartTime() {
		return downloadStartTime;
	}

	public void setDownloadStartTime(long downloadStartTime) {
		this.downloadStartTime = downloadStartTime;
	}

	public long getPreviousTime() {
		return previousTime;
	}

	public void setPreviousTime(long previousTime) {
		this.previousTime = previousTime;
	}

	public long getPreviousProgress() {
		return previousProgress;
	}

	public void setPreviousProgress(long previousProgress) {
		this.previousProgress = previousProgress;
	}

	public long getPreviousLen() {
		return previousLen;
	}

	public void setPreviousLen(long previousLen) {
		this.previousLen = previousLen;
	}

	public void setPreviousSpeed(long previousSpeed) {
		this.previousSpeed = previousSpeed;
	}

	public String getPreviousPercentText() {
		return previousPercentText;
	}

	public void setPreviousPercentText(String previousPercentText) {
		this.previousPercentText = previousPercentText;
	}

	public String getPreviousSizeText() {
		return previousSizeText;
	}

	public void setPreviousSizeText(String previousSizeText) {
		this.previousSizeText = previousSizeText;
	}

	public String getPreviousSpeedText() {
		return previousSpeedText;
	}

	public void setPreviousSpeedText(String previousSpeedText) {
		this.previousSpeedText = previousSpeedText;
	}

	public String getCurrentLoaded() {
		return currentLoaded;
	}

	public void setCurrentLoaded(String currentLoaded) {
		this.currentLoaded = currentLoaded;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public InstallStatus getInstallStatus() {
		return installStatus;
	}

	public void setInstallStatus(InstallStatus installStatus) {
		this.installStatus = installStatus;
	}

	public NewInstallTask getInstallTask() {
		return installTask;
	}

	public void setInstallTask(NewInstallTask installTask) {
		this.installTask = installTask;
	}

	/** False skips the gpk check even when the setting asks for it. */
	public boolean isVerify() {
		return verify;
	}

	public void setVerify(boolean verify) {
		this.verify = verify;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// A null item makes this bean unequal to every other bean, even another one with a null
		// item. Because instanceof is used, a subclass instance with an equal item also matches.
		return o instanceof ManagerBean && item != null && item.equals(((ManagerBean) o).item);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: beans with equal items get equal hashes, and a null item gives
		// 0.
		return item == null ? 0 : item.hashCode();
	}
}
