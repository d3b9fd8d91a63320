/*
 * Keeps a local ORMLite table of .gsv save-file records in step with the files on disk. Queries
 * either read the table and prune rows whose file has vanished, or scan the LOCAL, DOWNLOAD, USER
 * and RESURCE directories. Scanned files are parsed through the lazily created
 * SaveFileAIDLMiddleware and upserted into the table. During a scan, a file whose absolute path is
 * already in a given list of records is skipped, so rows already in the table are not parsed
 * twice. Type filters are built as a single where-clause over the type column and an optional
 * package column.
 */
package com.jaldara.libs.dao.impl;

import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.jaldara.lib.manager.dir.DirType;
import com.jaldara.lib.manager.dir.DirectoryManager;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.savefile.options.ModelOptions;
import com.jaldara.libs.controller.SaveFileAIDLMiddleware;
import com.jaldara.libs.dao.SaveFileDao;
import com.jaldara.libs.db.SaveFileDatabaseHelper;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SaveFileDaoImp implements SaveFileDao {

	
	 public static final String TAG = SaveFileDaoImp.class.getSimpleName().intern();
	 
	 private SaveFileAIDLMiddleware controller = null;
	 
	 public SaveFileAIDLMiddleware getController(){
		if(controller==null)
			controller = new SaveFileAIDLMiddleware(ModelOptions.getDefault(), SaveFileDatabaseHelper.getInstance().getContext());
		return controller;
	 }
	@Override
	public void saveOrUpdateBackup(SaveFile saveFile) throws SQLException {
		SaveFileDatabaseHelper.getInstance().getSaveFileDataDao().createOrUpdate(saveFile);
	}

	@Override
	public void deleteBackup(SaveFile saveFile) throws SQLException {
		// The row is removed only when the file is already gone or its deletion succeeded; if
		// File.delete fails, both the file and the row stay.
		File mFile = new File(saveFile.getLocalPath());
		if (!mFile.exists() || mFile.delete()) {
			Log.d(TAG, mFile.getAbsolutePath() + "delete sucess");
			SaveFileDatabaseHelper.getInstance().getSaveFileDataDao().delete(saveFile);
		}
	}

	@Override
	public List<SaveFile> queryAllBackup(boolean first) throws SQLException {
		// When first is set, a disk scan is merged into the result; otherwise only the table is
		// read and stale rows are dropped.
		if (first) {
			List<SaveFile> saveFiles = null;
			if (SaveFileDatabaseHelper.getInstance().haveLocalDb()) {
				saveFiles = SaveFileDatabaseHelper.getInstance().getSaveFileDataDao().queryForAll();
				// Each scan is handed the growing saveFiles list, so a path loaded from the table
				// or found by an earlier scan is not parsed again; new finds are upserted inside
				// loadSaveFile.
				List<SaveFile> mLocal = scanGsvbyDir(controller, DirType.LOCAL, saveFiles);
				saveFiles.addAll(mLocal);
				List<SaveFile> mDownload = scanGsvbyDir(controller, DirType.DOWNLOAD, saveFiles);
				saveFiles.addAll(mDownload);
				List<SaveFile> mGsv = scanGsvbyDir(controller, DirType.USER, saveFiles);
				saveFiles.addAll(mGsv);
			} else {
				// Without a local database nothing is deduplicated: all three directories are
				// scanned in full and every result is written to the table.
				SaveFileAIDLMiddleware controller = getController();
				saveFiles = scanGsvbyDir(controller, DirType.LOCAL);
				List<SaveFile> mDownload = scanGsvbyDir(controller, DirType.DOWNLOAD);
				List<SaveFile> mGsv = scanGsvbyDir(controller, DirType.USER);
				saveFiles.addAll(mDownload);
				saveFiles.addAll(mGsv);

				for (SaveFile saveFile : saveFiles) {
					SaveFileDatabaseHelper.getInstance().getSaveFileDataDao().createOrUpdate(saveFile);
				}
			}

			return saveFiles;
		} else {

			List<SaveFile> list = SaveFileDatabaseHelper.getInstance().getSaveFileDataDao().queryForAll();

			for (Iterator<SaveFile> it = list.iterator(); it.hasNext();) {
				SaveFile sf = it.next();
				// Removing through the iterator keeps the loop valid while stale rows leave both
				// the returned list and the table.
				if (!checkSaveFile(sf)) {
					SaveFileDatabaseHelper.getInstance().getSaveFileDataDao().delete(sf);
					it.remove();
				}
			}

			return list;
		}

	}

	private boolean checkSaveFile(SaveFile saveFile) {
		File mFile = new File(saveFile.getLocalPath());
		return mFile.exists();
	}

	@Override
	public List<SaveFile> queryAllBackup() throws SQLException {
		return queryAllBackup(false);
	}

	@Override
	public List<SaveFile> queryBackupFromType(int type) throws SQLException {
		return queryBackupFromType(null,type);
	}
	
	@Override
	public SaveFile queryBackFromMd5(String md5)throws SQLException{
		// Only the first row with this md5 is checked; if its file is missing, the row is deleted
		// and null is returned as for no match.
		List<SaveFile> saveFiles = SaveFileDatabaseHelper.getInstance().getSaveFileDataDao().queryForEq("md5", md5);
		if (saveFiles.isEmpty()) {
			return null;
		}
		SaveFile saveFile = saveFiles.get(0);
		if (!checkSaveFile(saveFile)) {
			SaveFileDatabaseHelper.getInstance().getSaveFileDataDao().delete(saveFile);
			return null;
		}else{
			return saveFile;
		}
	}

	@Override
	public List<SaveFile> queryBackupUser() throws SQLException {
		// No dedup list is passed, so every readable .gsv here is reparsed and upserted on each
		// call.
		List<SaveFile> sfs = scanGsvbyDir(getController(), DirType.RESURCE);
		for (SaveFile saveFile : sfs) {
			SaveFileDatabaseHelper.getInstance().getSaveFileDataDao().createOrUpdate(saveFile);
		}
		return sfs;
	}

	private List<SaveFile> scanGsvbyDir(SaveFileAIDLMiddleware controller, DirType dirType) {
		return scanGsvbyDir(controller,dirType,null)	;	
	}

	@SuppressWarnings("unused")
	private List<SaveFile> scanGsvbyDir(SaveFileAIDLMiddleware controller,DirType dirType, List<SaveFile> db) {
		List<SaveFile> mList = new ArrayList<SaveFile>();
		// LOCAL and DOWNLOAD name a parent folder whose entries are each scanned one level deep;
		// USER and RESURCE name the folder or file itself; any other DirType gives an empty list.
		if (dirType == DirType.LOCAL || dirType == DirType.DOWNLOAD) {
			File dir = DirectoryManager.getInstance().getDir(dirType);
			if (dir.exists() && dir.isDirectory()) {
				for (File gsvDir : dir.listFiles()) {
					scanDir(controller, dirType, mList, gsvDir, db);
				}
			}

		} else if (dirType == DirType.USER) {
			File gsvDir = DirectoryManager.getInstance().getDir(dirType);
			scanDir(controller, dirType, mList, gsvDir, db);

		}else if (dirType == DirType.RESURCE) {
			File gsvDir = DirectoryManager.getInstance().getDir(dirType);
			scanDir(controller, dirType, mList, gsvDir, db);
		}

		return mList;
	}

	private boolean checkGsvExit(List<SaveFile> mList, String path) {
		// Linear match on absolute path: a list holding /a/x.gsv returns true for /a/x.gsv and
		// false for /a/y.gsv.
		for (SaveFile sf : mList) {
			if (path.equals(sf.getLocalPath()))
				return true;
		}
		return false;
	}
	
	@Override
	public SaveFile readGsvFile(File gsvFile,DirType dirType) throws IOException {
		// The name only has to contain ".gsv" somewhere, so "save.gsv.bak" passes as well as
		// "save.gsv".
		if(gsvFile.exists()&&gsvFile.canRead()&&gsvFile.getName().lastIndexOf(".gsv")!=-1){
			SaveFile sf = null;
			sf = new SaveFile();
			// RESURCE has no case here, so its records keep whatever type a new SaveFile starts
			// with.
			switch(dirType){
			case LOCAL:
				sf.setType(-3);
				break;
			case DOWNLOAD:
				sf.setType(-2);
				break;
			case USER:
				sf.setType(-5);
				break;
			}
			sf.setLocalPath(gsvFile.getAbsolutePath());
			try {
				// Any failure while loading is printed and falls through to return null, which
				// callers skip.
				sf = getController().loadSaveFile(sf);
				return sf;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

	private List<SaveFile> scanDir(SaveFileAIDLMiddleware controller,DirType dirType,List<SaveFile> mList,File gsvDir,List<SaveFile> db){
		if (gsvDir.exists() && gsvDir.isDirectory()) {
			for (File gsvFile : gsvDir.listFiles()) {
				loadSaveFile(dirType, mList, db, gsvFile);
			}

		} else {
			// A non-directory is loaded only if its path contains ".gsv"; directories met inside a
			// scanned folder are not descended.
			if (gsvDir.exists() && !gsvDir.isDirectory() && gsvDir.getAbsolutePath().lastIndexOf(".gsv") != -1) {
				loadSaveFile(dirType, mList, db, gsvDir);
			}
		}
		return mList;
	}

	private void loadSaveFile(DirType dirType, List<SaveFile> mList, List<SaveFile> db, File gsvFile) {
		// With a dedup list, a new file is read, upserted and collected; without one it is only
		// read and collected, and the caller stores it.
		if (db != null) {
			if (!checkGsvExit(db, gsvFile.getAbsolutePath())) {
				try {
					SaveFile sf = readGsvFile(gsvFile, dirType);
					if (sf != null) {
						SaveFileDatabaseHelper.getInstance().getSaveFileDataDao().createOrUpdate(sf);
						mList.add(sf);
					}
				} catch (IOException e) {
					e.printStackTrace();
					gsvFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				SaveFile sf = readGsvFile(gsvFile, dirType);
				if (sf != null) {
					mList.add(sf);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isBackup(String packageName,boolean first) {
		try {
			// With first set this runs the full disk scan and may write to the table; an
			// SQLException is printed and reported as false.
			List<SaveFile> lists = queryAllBackup(first);
			for(SaveFile sf:lists){
				if(sf.getPackageName().equals(packageName)) return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public List<SaveFile> queryBackupFromType(String packageName,int type) throws SQLException {
		int[] types = {type};
		return queryBackupFromType(packageName,types);
	}

	@Override
	public List<SaveFile> queryBackupFromType(String packageName,int[] types) throws SQLException {
		QueryBuilder<SaveFile, Integer> qb = SaveFileDatabaseHelper.getInstance().getSaveFileDataDao().queryBuilder();
		Where<SaveFile,Integer> where = qb.where();
		// one AND-clause per type (optionally with the package), then all clauses joined with OR
		for(int type:types){
			if(packageName!=null)
				where.eq("packageName", packageName);
			where.eq("type", type);
			// For package "p" and types {1, 2}, each pass leaves one AND group, and or(2) joins
			// them: (packageName = p AND type = 1) OR (packageName = p AND type = 2).
			if(packageName!=null)
				where.and(2);
			else where.and(1);
		}
		where.or(types.length);
		return qb.query();
	
	}

}
