/*
 * Downloads one byte range of a file on DownloadTask's shared executor. Each run requests Range
 * currentIndex-endIndex, requires status 206, and writes the body into the save file at that
 * offset through a buffer. After each write it records progress in the bean, in DownloadTask and
 * as a long at offset 0 of a point file. A run then either waits on the stop barrier, retries
 * after a delay, reports an error code derived from the status or exception, or waits on the
 * completion barrier shared with the other blocks.
 */
package com.jaldara.lib.download;

import android.util.Log;

import com.jaldara.lib.utils.GeneralUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.CyclicBarrier;

import org.apache.http.ConnectionClosedException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class BlockTask {
	/**
	 * Bytes gathered before each file write and progress update; with 2048-byte reads, the second
	 * read brings the buffer to 4096 and triggers a flush.
	 */
	private static final int MAXSIZE = 3072;
	private InputStream ins;
	private TaskBean bean;
	/**
	 * stopLock is set by stop(); completeLock is the barrier passed to execute and awaited once
	 * the range is done.
	 */
	private CyclicBarrier stopLock, completeLock;
	private DownloadTask downloadTask;
	private int errorCode;
	private int statusCode;
	private String ex;

	/**
	 * Kept from the last execute so that retry and later error reports reuse the same tag.
	 */
	private long operationtTag;

	public BlockTask(TaskBean bean, DownloadTask downloadTask) {
		this.bean = bean;
		this.downloadTask = downloadTask;
	}

	/**
	 * Returns at once; the transfer runs on DownloadTask.EXECUTOR, and the bean is linked to this
	 * task first.
	 */
	public void execute(final CyclicBarrier lock, final long operationTag) {
		bean.setTask(this);
		DownloadTask.EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				doInBackground(lock, operationTag);
			}

		});
	}

	/**
	 * Writes whatever is buffered at the channel's position and empties the buffer; returns the
	 * byte count, or 0 when nothing was buffered.
	 */
	private int flush(ByteArrayOutputStream mByteArrayOutputStream, FileChannel fc) throws Throwable {
		int wroteLength = 0;
		
		if (mByteArrayOutputStream.size() > 0) {
			byte[] data = mByteArrayOutputStream.toByteArray();
			int len = data.length;
			wroteLength = len;
			ByteBuffer buf = ByteBuffer.wrap(data, 0, len);
			fc.write(buf);
			mByteArrayOutputStream.reset();
		}
		
		return wroteLength;
	}

	private void doInBackground(CyclicBarrier lock, long operationTag) {
		this.operationtTag = operationTag;
		RandomAccessFile rf = null;
		FileChannel fc = null;
		RandomAccessFile pointFile = null;
		HttpURLConnection conn = null;
		boolean error = false;
		this.completeLock = lock;
		// Reset on every run, so a retry does not inherit the previous run's status or code.
		statusCode = -1;
		errorCode = -1;
		ex = "default:" + bean.getPointFilePath();
		long currentIndex = 0;
		try {
			currentIndex = bean.getCurrentIndex();
			
			Log.i("mzw_baidu", "use:"+bean.getUrl());
			
			URL url = new URL(bean.getUrl());
			conn = (HttpURLConnection) url.openConnection();
			// Resumes from the saved index: currentIndex 1000 and endIndex 1999 send
			// "bytes=1000-1999".
			conn.addRequestProperty("Range", "bytes=" + currentIndex + "-" + bean.getEndIndex());
			// Reading the response and opening the stream hold the same monitor that error reports
			// use.
			synchronized (downloadTask){
				statusCode = conn.getResponseCode();
				// Anything but 206 Partial Content is reported at once and the run returns without
				// retry or barrier. 3xx gives -3003, 4xx gives -3001 and any other status -3002,
				// so a plain 200 gives -3002.
				if(statusCode != 206){
					ex = "500:" + bean.getUrl();
					errorCode = -3002;
					if(statusCode >= 300 && statusCode < 400){
						ex = "300:" + bean.getUrl();
						errorCode = -3003;
					}
					
					if(statusCode >= 400 && statusCode < 500){
						ex = "400:" + bean.getUrl();
						errorCode = -3001;						
					}
					
					downloadTask.error(errorCode,statusCode, ex, operationTag );
					try{
						conn.disconnect();
					}catch(Exception t){
						t.printStackTrace();
					}
					return;
				}
				ins = conn.getInputStream();
			}
			byte[] buffer = new byte[2048];
			int len = 0;
			// "rws" makes each write to content and metadata reach the storage device
			// synchronously.
			rf = new RandomAccessFile(bean.getSavePath(), "rws");
			pointFile = new RandomAccessFile(bean.getPointFilePath(), "rws");
			// The channel shares the file's position, so seeking first makes channel writes start
			// at currentIndex.
			rf.seek(currentIndex);
			fc = rf.getChannel();
			ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream(MAXSIZE);
			// Ends when the bean is stopped, the range is reached, or the stream hits end of
			// input.
			while (!bean.isStoped() && bean.getCurrentIndex() < bean.getEndIndex()) {
				len = ins.read(buffer);
				if (len == -1)
					break;
				mByteArrayOutputStream.write(buffer, 0, len);
				if (mByteArrayOutputStream.size() >= MAXSIZE) {
					len = flush(mByteArrayOutputStream, fc);
					currentIndex = currentIndex + len;
					bean.setCurrentIndex(currentIndex);
					bean.addTaskCurrentLength(len);
					downloadTask.publishProgress(bean.getTaskCurrentLength(), bean.getTaskLength());
					try {
						// Seeking back to 0 after each writeLong keeps the point file a single
						// 8-byte offset that is overwritten each time.
						pointFile.writeLong(currentIndex);
						pointFile.seek(0);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
			  // Writes the last partial buffer, which holds less than MAXSIZE bytes, and records
			  // it the same way.
			  int writeLen = flush(mByteArrayOutputStream, fc);
			  if(writeLen > 0){
				  currentIndex = currentIndex + writeLen;
			    	bean.setCurrentIndex(currentIndex);
			    	bean.addTaskCurrentLength(writeLen);
					downloadTask.publishProgress(bean.getTaskCurrentLength(), bean.getTaskLength());
					try {
						pointFile.writeLong(currentIndex);
						pointFile.seek(0);
					} catch (Throwable e) {
						e.printStackTrace();
					}
			  }
		} catch (MalformedURLException e) {
			e.printStackTrace();
			ex = e.getMessage();
			errorCode = -3007;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ex = e.getClass().getSimpleName() + "#" + e.getMessage();
			errorCode = -4005;
			// Chooses -3001 instead of -4005 when the message mentions http or an HTTP status of
			// 300 or more was received.
			if(ex.contains("http") || statusCode >= 300){
				errorCode = -3001;
			}
		} catch (IOException e) {
			e.printStackTrace();
			ex = e.getMessage();
			errorCode = -3008;
			// Keyword checks run in order and later matches win: "Connection timed out" first
			// matches "out" (-3010), then "connection", ending at -3007.
			if(!GeneralUtils.isEmpty(ex)){
				String lower = ex.toLowerCase();
				if(lower.contains("space")){
					errorCode = -4002;
				}
				
				if(lower.contains("reset") || lower.contains("unreach")){
					errorCode = -3007;
				}
				
				if(lower.contains("host")){
					errorCode = -3011;
				}
				
				if(lower.contains("out")){
					errorCode = -3010;
				}
				
				if(lower.contains("refused")){
					errorCode = -3007;
				}
				
				if(lower.contains("connection")){
					errorCode = -3007;
				}
			}
			
			String exClass = null;
			// Exception types then override the code and add a label; ConnectException and
			// NoRouteToHostException are tested before their superclass SocketException so they
			// keep their own labels.
			if(e instanceof UnknownHostException){
				errorCode = -3007;
				exClass = "unknown host ";
			}
			else if(e instanceof SocketTimeoutException){
				errorCode = -3007;
				exClass = "socket timeout ";
			}
			else if(e instanceof ConnectionClosedException){
				errorCode = -3007;
				exClass = "connection close ";
			}
			else if(e instanceof ConnectTimeoutException){
				errorCode = -3007;
				exClass = "connection timeout ";
			}
			else if(e instanceof ConnectException){
				errorCode = -3007;
				exClass = "connection exception ";
			}
			else if(e instanceof NoRouteToHostException){
				errorCode = -3007;
				exClass = "no route to host ";
			}
			else if(e instanceof SocketException){
				errorCode = -3007;
				exClass = "socket exception ";
			}
			else if(e instanceof ProtocolException){
				errorCode = -3007;
				exClass = "protocol exception ";
			}
			else if(e instanceof ConnectionPoolTimeoutException){
				errorCode = -3007;
				exClass = "connection pool timeout ";
			}
			else if(e instanceof HttpHostConnectException){
				errorCode = -3007;
				exClass = "http host connection exception ";
			}

			// A message such as "Read timed out" with a label becomes "socket timeout :Read timed
			// out"; an empty message takes the label alone, and if both are empty the class name
			// is used below.
			if(!GeneralUtils.isEmpty(ex)){
				if(exClass != null)
					ex = exClass + ":" + ex;
			}else{
				if(exClass == null)
					exClass = ex;
				ex = exClass;
			}
			
			if(GeneralUtils.isEmpty(ex)){
				ex = e.getClass().getName();
			}

		} catch (Throwable e) {
			e.printStackTrace();
			ex = e.getMessage();
			errorCode = -3013;

			if(!GeneralUtils.isEmpty(ex)){
				String lower = ex.toLowerCase();
				if(lower.contains("space")){
					errorCode = -4002;
				}
				
				if(lower.contains("reset") || lower.contains("unreach")){
					errorCode = -3007;
				}
				
				if(lower.contains("host")){
					errorCode = -3011;
				}
				
				if(lower.contains("out")){
					errorCode = -3010;
				}
				
				if(lower.contains("connection")){
					errorCode = -3007;
				}
			}

			if(GeneralUtils.isEmpty(ex)){
				ex = e.getClass().getName();
			}
		}

		// The catch also absorbs the NullPointerException raised when no connection was opened, as
		// with a malformed URL.
		try{
			conn.disconnect();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if (fc != null)
			try {
				fc.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		if (rf != null)
			try {
				rf.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}

		if (ins != null)
			try {
				ins.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}

		if (pointFile != null)
			try {
				// Written at offset 0, where the last seek left it, so the point file ends with
				// the bean's latest index.
				pointFile.writeLong(bean.getCurrentIndex());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		if (pointFile != null) {
			try {
				pointFile.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		try {
			// A stopped bean whose stop() supplied a barrier waits there with the other stopping
			// parties and skips retry and completion. A stopped bean without that barrier falls
			// through to the checks below.
			if (bean.isStoped() && stopLock != null) {
				error = false;
				stopLock.await();
				stopLock = null;
				bean.setTask(null);
				return;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// An unfinished range, from early end of input, an exception or a stop with no barrier,
		// goes to retry; the message is replaced with the current, end and start indexes.
		if (error || bean.getCurrentIndex() < bean.getEndIndex()) {
			ex = "fuck,currentIndex:" + bean.getCurrentIndex() + ",endIndex:" + bean.getEndIndex() + ",startIndex:" + bean.getStartIndex();
			retry();
		} else {
			complete();
			bean.setTask(null);
		}
	}

	/**
	 * Only stores the barrier and resets completeLock; the transfer loop stops once the bean
	 * reports itself stopped. Resetting breaks parties already waiting in complete(). Before any
	 * execute, completeLock is null and the exception is caught.
	 */
	public void stop(final CyclicBarrier lock) {
		try {
			stopLock = lock;
			completeLock.reset();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocks until every party of the shared barrier arrives, so blocks finish together; a broken
	 * barrier is only printed.
	 */
	private void complete() {
		try {
			completeLock.await();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Codes from -3013 to -3002 are retried after 5 seconds, at most six times from a retry count
	 * of 0; once the count exceeds 5, the next failure is reported. Other codes are reported at
	 * once, including -1 when the stream ended early without an exception.
	 */
	private void retry(){
		if(errorCode <= -3002 && errorCode >= -3013){
			int count = bean.getRetryCount();
			if(count > 5){
				synchronized (downloadTask){
					downloadTask.error(errorCode,statusCode, ex, operationtTag );
				}				
			}else{
				bean.setRetryCount(++count);
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Resubmits to the executor, so this worker thread returns and the next attempt
				// runs on another run.
				execute(completeLock, operationtTag);
			}
		}else{
			synchronized (downloadTask){
				downloadTask.error(errorCode,statusCode, ex, operationtTag );
			}				
		}
	}
}
