package com.jaldara.lib.savefile.utils;

/**
 * 存档相关常量
 * 
 */
public class SaveFileConstants {
	public static final boolean DEBUG = false;
	/** 配置版本号 */
	public static final int VERSION_GSV = 1;

	/** 文件保存路径 */
	public static final String PATH_GSV_ROOT = "%s/GameBackup/";
	/**
	 * Each format takes a directory that already ends in a slash, so the joined path contains
	 * "//".
	 */
	public static final String PATH_GSV = "%s/local/";
	public static final String PATH_DOWNLOAD = "%s/download/";
	public static final String PATH_TITANIUMBACKUP = "%s/TitaniumBackup/";
	public static final String PATH_TEMPDIR = "%s/GameBackupTemp/";

	/**
	 * Preference file and key shared by busyboxInstalled, chmodDir and chownDir; renaming either
	 * loses the stored busybox state.
	 */
	public static final String SETTINGS_NAME = "mzw_backup_options";
	public static final String PRE_BUSYBOXINSTALL = "pre_busyboxinstalled";

}
