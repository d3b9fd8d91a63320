/*
 * Keeps one shared ORMLite helper for SaveFile records and hands out one cached DAO for them.
 * initDateBase builds the helper once and, when the SD card is mounted, opens a second database
 * file in the DB directory. getSaveFileDataDao serves the DAO from that file, or from the helper's
 * own database when no file was opened. getInstance stays null until initDateBase runs, and close
 * releases both databases and clears the shared instance.
 */
package com.jaldara.libs.db;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.DatabaseTableConfigUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.jaldara.lib.manager.db.DownloadOpenHelper;
import com.jaldara.lib.manager.dir.DirType;
import com.jaldara.lib.manager.dir.DirectoryManager;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.utils.GeneralUtils;
import com.jaldara.lib.utils.PreferencesUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class SaveFileDatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * 数据库名称
	 */
	private final static String DATABASE_NAME = "mzw_gh_data.db".intern();

	private final static String LOCAL_DB_NAME = "mzw_local.db".intern();

	private Context context;

	private final static int DATABASE_VERSION = 13;

	/**
	 * Counts live uses: init raises it only from zero, so after the first init it holds 1 and the
	 * first close brings it back to zero.
	 */
	private final static AtomicInteger usageCounter = new AtomicInteger(0);

	private static SaveFileDatabaseHelper saveFileHelper = null;

	private Dao<SaveFile, Integer> saveFileDao = null;


	/**
	 * Set only when the SD card was mounted during init; while null, the DAO comes from this
	 * helper's own database.
	 */
	private DownloadOpenHelper<Long> localDbHelper = null;

	private SaveFileDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	private void init(Context context) {
		if (usageCounter.get() == 0) {
			if (GeneralUtils.isSDCardMouted()) {
				try {
					boolean isFirst = PreferencesUtils.loadPrefBoolean(context,
							"update", true);
					if (isFirst) {
						// Current version
						int version_code = getContext().getPackageManager()
								.getPackageInfo(getContext().getPackageName(),
										0).versionCode;
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// The path is the DB directory plus LOCAL_DB_NAME, the same file haveLocalDb and
				// deleteDb look at.
				localDbHelper = new DownloadOpenHelper<Long>(
						DirectoryManager.getInstance().getDirPath(DirType.DB)
								+ File.separator + LOCAL_DB_NAME, SaveFile.class);
			}

			usageCounter.incrementAndGet();
		}

	}

	/**
	 * A later call does nothing while an instance exists, so the first Context passed is the one
	 * kept.
	 */
	public static void initDateBase(Context context) {
		if(saveFileHelper == null){
			saveFileHelper = new SaveFileDatabaseHelper(context);
			saveFileHelper.init(context);
		}	
	}

	public static synchronized SaveFileDatabaseHelper getInstance(){
		return saveFileHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase sqliteDatabase,
			ConnectionSource connectionSource) {
		try {
			Log.i(SaveFileDatabaseHelper.class.getName(), "onCreate");

			TableUtils.createTableIfNotExists(connectionSource, SaveFile.class);
		} catch (SQLException e) {
			Log.e(SaveFileDatabaseHelper.class.getName(),
					"Can't create database", e);
			// Rethrown unchecked so opening the database fails instead of going on without the
			// table.
			throw new RuntimeException(e);
		}
	}


	@Override
	public void onUpgrade(SQLiteDatabase sqliteDatabase,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		Log.i(SaveFileDatabaseHelper.class.getName(), "onUpgrade");
		try {
			// Upgrading drops the SaveFile table and deletes the local file, so stored records are
			// discarded; if the drop throws, the error is only printed and onCreate is not
			// reached.
			TableUtils.dropTable(connectionSource, SaveFile.class, true);
			deleteDb();

			onCreate(sqliteDatabase, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public synchronized Dao<SaveFile, Integer> getSaveFileDataDao()throws SQLException {
		if(localDbHelper == null){
			if (saveFileDao == null) {
				saveFileDao = getDao(SaveFile.class);
			}			
		}else{
			if (saveFileDao == null) {
				// Reuses a DAO already registered for this connection before building a new one.
				saveFileDao = DaoManager.lookupDao(localDbHelper.getConn(), SaveFile.class);
				if (saveFileDao == null) {
					TableUtils.createTableIfNotExists(localDbHelper.getConn(), SaveFile.class);
					// The table config read from the class is used when present, otherwise the DAO
					// is built from the class itself.
					DatabaseTableConfig<SaveFile> tableConfig = DatabaseTableConfigUtil.fromClass(localDbHelper.getConn(), SaveFile.class);
					if (tableConfig == null) {
						saveFileDao = DaoManager.createDao(localDbHelper.getConn(), SaveFile.class);
					} else {
						saveFileDao = DaoManager.createDao(localDbHelper.getConn(), tableConfig);
					}
				}
			}

		}
		return saveFileDao;
	}

	@Override
	public void close() {
		// Only the call that brings the count to zero closes the databases; further calls push it
		// below zero and do nothing.
		if (usageCounter.decrementAndGet() == 0) {
			super.close();
			try {
				if(localDbHelper!=null){
					localDbHelper.release();
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
			localDbHelper = null;
			saveFileDao = null;
			// Clearing the shared instance lets a later initDateBase build a fresh helper.
			saveFileHelper = null;
		}
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Reports false without touching the file system when the SD card is not mounted.
	 */
	public boolean haveLocalDb() {
		if (GeneralUtils.isSDCardMouted()) {
			File f = new File(DirectoryManager.getInstance().getDirPath(
					DirType.DB)
					+ File.separator + LOCAL_DB_NAME);
			return f.exists();
		}

		return false;
	}

	public void deleteDb() {
		File f = new File(DirectoryManager.getInstance().getDirPath(DirType.DB)
				+ File.separator + LOCAL_DB_NAME);
		if (f.exists()) {
			f.delete();
		}
	}

}
