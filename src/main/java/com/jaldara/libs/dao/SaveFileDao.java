/*
 * Declares the local index of save-file backups. It covers saving or updating and deleting
 * entries, and lookups over all entries, by type, by package with one or more types, or by md5,
 * each of which may throw SQLException. It also builds a SaveFile from a file in a given directory
 * type, which may throw IOException, and answers a yes/no question for a package name.
 */
package com.jaldara.libs.dao;

import com.jaldara.lib.manager.dir.DirType;
import com.jaldara.lib.savefile.domain.SaveFile;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

/**
 * 本地存档索引
 */
public interface SaveFileDao {

    void saveOrUpdateBackup(SaveFile saveFile) throws SQLException;

    void deleteBackup(SaveFile saveFile) throws SQLException;

    /** first: also scan the save folders and record what they hold */
    List<SaveFile> queryAllBackup(boolean first) throws SQLException;

    List<SaveFile> queryAllBackup() throws SQLException;

    List<SaveFile> queryBackupFromType(int type) throws SQLException;

    SaveFile queryBackFromMd5(String md5) throws SQLException;

    List<SaveFile> queryBackupUser() throws SQLException;

    SaveFile readGsvFile(File gsvFile, DirType dirType) throws IOException;

    boolean isBackup(String packageName, boolean first);

    List<SaveFile> queryBackupFromType(String packageName, int type) throws SQLException;

    List<SaveFile> queryBackupFromType(String packageName, int[] types) throws SQLException;
}
