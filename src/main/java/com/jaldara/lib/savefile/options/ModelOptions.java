/*
 * Holds the storage paths, file names, size limit, helper objects and implementation class names
 * that configure save-file handling, as plain mutable fields with getters and setters and no
 * validation. getDefault fills every field: it sets fixed names and class-name strings, creates a
 * new creator and proguard handler on each call, and builds all directory paths from one storage
 * root chosen at call time. Only getDefault derives values; every other member just stores or
 * returns a field.
 */
package com.jaldara.lib.savefile.options;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.jaldara.lib.savefile.creator.ConfigurationCreator;
import com.jaldara.lib.savefile.creator.ConfigurationCreatorImpl;
import com.jaldara.lib.savefile.creator.FileNameCreator;
import com.jaldara.lib.savefile.creator.TimeLineFileNameCreator;
import com.jaldara.lib.savefile.proguard.ProguardHandler;
import com.jaldara.lib.savefile.proguard.impl.RandomProguardHandler;
import com.jaldara.lib.savefile.utils.SaveFileConstants;
import com.jaldara.lib.savefile.utils.SaveFileUtils;

import java.io.File;

/**
 * 数据模型选项
 * 
 */
@SuppressLint("SdCardPath")
public class ModelOptions {
	/** 保存目录 */
	private String saveDirPath;
	/** 下载目录 */
	private String downloadDirPath;
	/** 临时解包目录 */
	private String tempDirPath;

	/** 内部数据文件名 */
	private String dataName;

	/** 外部数据文件名 */
	private String externalName;

	/** 外部数据最大限制 */
	private long externalMaxSize;

	/** 单个存档配置文件名 */
	private String configName;

	/** 文件名创建者 */
	private FileNameCreator nameCreator;

	/** 配置创建者 */
	private ConfigurationCreator configurationCreator;

	/** 混淆处理 */
	private ProguardHandler proguardHandler;

	/** 数据库工厂类名 */
	private String databelFactoryClass;

	/** 编码器类名 */
	private String encoderClassName;

	/** 解码器类名 */
	private String decoderClassName;

	/** 泰坦解码器类名 */
	private String titaniumDecoderClassName;

	/** Titaniumbackup目录 */
	private String titaniumBackupPath;
	
	/** 路径 */
	private String sdcard;

	public String getTitaniumBackupPath() {
		return titaniumBackupPath;
	}

	public void setTitaniumBackupPath(String titaniumBackupPath) {
		this.titaniumBackupPath = titaniumBackupPath;
	}

	public long getExternalMaxSize() {
		return externalMaxSize;
	}

	public void setExternalMaxSize(long externalMaxSize) {
		this.externalMaxSize = externalMaxSize;
	}

	public String getSdcard() {
		return sdcard;
	}

	/**
	 * This stores only the root string; changing it later does not rebuild the save, download,
	 * Titanium or temp paths that getDefault already derived from it.
	 */
	public void setSdcard(String sdcard) {
		this.sdcard = sdcard;
	}

	public String getTitaniumDecoderClassName() {
		return titaniumDecoderClassName;
	}

	public void setTitaniumDecoderClassName(String titaniumDecoderClassName) {
		this.titaniumDecoderClassName = titaniumDecoderClassName;
	}

	public String getEncoderClassName() {
		return encoderClassName;
	}

	/**
	 * These are fully qualified class names kept as text, and nothing in this class checks that
	 * they resolve to a class.
	 */
	public void setEncoderClassName(String encoderClassName) {
		this.encoderClassName = encoderClassName;
	}

	public String getDecoderClassName() {
		return decoderClassName;
	}

	public void setDecoderClassName(String decoderClassName) {
		this.decoderClassName = decoderClassName;
	}

	public String getSaveDirPath() {
		return saveDirPath;
	}

	public void setSaveDirPath(String saveDirPath) {
		this.saveDirPath = saveDirPath;
	}

	public String getTempDirPath() {
		return tempDirPath;
	}

	public void setTempDirPath(String tempDirPath) {
		this.tempDirPath = tempDirPath;
	}

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public String getConfigName() {
		return configName;
	}

	public void setConfigName(String configName) {
		this.configName = configName;
	}

	public String getDownloadDirPath() {
		return downloadDirPath;
	}

	public void setDownloadDirPath(String downloadDirPath) {
		this.downloadDirPath = downloadDirPath;
	}

	public FileNameCreator getNameCreator() {
		return nameCreator;
	}

	public void setNameCreator(FileNameCreator nameCreator) {
		this.nameCreator = nameCreator;
	}

	public ConfigurationCreator getConfigurationCreator() {
		return configurationCreator;
	}

	public void setConfigurationCreator(ConfigurationCreator configurationCreator) {
		this.configurationCreator = configurationCreator;
	}

	public ProguardHandler getProguardHandler() {
		return proguardHandler;
	}

	public void setProguardHandler(ProguardHandler proguardHandler) {
		this.proguardHandler = proguardHandler;
	}

	public String getDatabelFactoryClass() {
		return databelFactoryClass;
	}

	public void setDatabelFactoryClass(String databelFactoryClass) {
		this.databelFactoryClass = databelFactoryClass;
	}

	public String getExternalName() {
		return externalName;
	}

	public void setExternalName(String externalName) {
		this.externalName = externalName;
	}

	/**
	 * Builds a fresh instance on each call, with its own creator and handler objects, so a caller
	 * can change the result without affecting later defaults.
	 */
	public static ModelOptions getDefault() {
		ModelOptions mo = new ModelOptions();
		mo.setConfigName("config.json");
		mo.setConfigurationCreator(new ConfigurationCreatorImpl());
		// Stored only as a string; this method neither loads nor checks the class.
		mo.setDatabelFactoryClass("com.jaldara.lib.savefile.factory.impl.OrmLiteDatableFactory");
		mo.setDataName("data");
		mo.setExternalName("ex");
		mo.setNameCreator(new TimeLineFileNameCreator());
		mo.setProguardHandler(new RandomProguardHandler());
		mo.setEncoderClassName("com.jaldara.lib.savefile.model.impl.ZipSaveFileEncoder");
		mo.setDecoderClassName("com.jaldara.lib.savefile.model.impl.ZipSaveFileDecoder");
		mo.setTitaniumDecoderClassName("com.jaldara.lib.savefile.model.impl.TitaniumDecoder");
		// The storage root must be set before the path steps below, because they all read it back
		// through getSdcard.
		if (SaveFileUtils.isSDCardMouted()) {
			File dir = Environment.getExternalStorageDirectory();
			mo.setSdcard(dir.getAbsolutePath());
		} else {
			// When the check fails, the fixed path /sdcard is used instead of asking Environment
			// for the directory.
			mo.setSdcard("/sdcard");
		}
		// Worked example: with sdcard "/sdcard" and the template "%s/GameBackup/", this gives
		// "/sdcard/GameBackup/", which becomes the base for the download and save directories.
		String saveRootDirPath = String.format(SaveFileConstants.PATH_GSV_ROOT, mo.getSdcard());
		// 1024 * 1024 * 32 = 33554432, which fits in an int before it is widened to long, so there
		// is no overflow.
		mo.setExternalMaxSize(1024 * 1024 * 32);
		String downloadDirPath = String.format(SaveFileConstants.PATH_DOWNLOAD, saveRootDirPath);
		// Because the root already ends in a slash, the template "%s/local/" yields
		// "/sdcard/GameBackup//local/", and download likewise yields
		// "/sdcard/GameBackup//download/"; file APIs treat the double slash as one.
		String saveDirPath = String.format(SaveFileConstants.PATH_GSV, saveRootDirPath);
		mo.setSaveDirPath(saveDirPath);
		mo.setDownloadDirPath(downloadDirPath);
		// These two paths are built from the storage root directly, not from the GameBackup root,
		// e.g. "/sdcard/TitaniumBackup/" and "/sdcard/GameBackupTemp/".
		mo.setTitaniumBackupPath(String.format(SaveFileConstants.PATH_TITANIUMBACKUP, mo.getSdcard()));
		mo.setTempDirPath(String.format(SaveFileConstants.PATH_TEMPDIR, mo.getSdcard()));
		return mo;
	}
}
