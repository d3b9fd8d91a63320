/*
 * Holds the state of one byte range of a multi-part download. The url, paths and range bounds are
 * fixed, while the position, retry count and worker can change. The stop flag and the running
 * length counter are objects passed to the constructor, so every block built with the same
 * instances reads one stop state and adds into one shared total.
 */
package com.jaldara.lib.download;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 一个分块的下载数据：[startIndex, endIndex) 以及断点文件
 */
public class TaskBean {

	private String url;
	private String savePath;
	private String pointFilePath;
	private long startIndex;
	private long endIndex;
	/**
	 * volatile, so a position written by a worker thread is seen by readers on other threads
	 * without locking.
	 */
	private volatile long currentIndex;
	private int retryCount;
	private volatile BlockTask task;
	/** 同一任务的各分块共用 */
	private AtomicBoolean stoped;
	private AtomicLong taskCurrentLength;
	private long taskLength;

	public TaskBean(String url, String savePath, String pointFilePath, long startIndex,
			long endIndex, long currentIndex, AtomicBoolean stoped, AtomicLong taskCurrentLength,
			long taskLength) {
		this.url = url;
		this.savePath = savePath;
		this.pointFilePath = pointFilePath;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.currentIndex = currentIndex;
		this.stoped = stoped;
		this.taskCurrentLength = taskCurrentLength;
		this.taskLength = taskLength;
	}

	public String getUrl() {
		return url;
	}

	public String getSavePath() {
		return savePath;
	}

	public String getPointFilePath() {
		return pointFilePath;
	}

	public long getStartIndex() {
		return startIndex;
	}

	public long getEndIndex() {
		return endIndex;
	}

	public long getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(long currentIndex) {
		this.currentIndex = currentIndex;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public BlockTask getTask() {
		return task;
	}

	public void setTask(BlockTask task) {
		this.task = task;
	}

	public boolean isStoped() {
		return stoped.get();
	}

	/**
	 * Adds atomically, so concurrent block workers lose no updates; for example, blocks adding
	 * 4096 and 1024 leave the shared total 5120 higher.
	 */
	public void addTaskCurrentLength(int len) {
		taskCurrentLength.addAndGet(len);
	}

	public long getTaskCurrentLength() {
		return taskCurrentLength.get();
	}

	public long getTaskLength() {
		return taskLength;
	}
}
