/*
 * Opens or creates a SQLite file at the given path, wraps it as an ORMLite connection source and
 * makes sure the table for the given class exists. DAOs are then built on that source until
 * release closes both.
 */
package com.jaldara.lib.manager.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;

/**
 * ORMLite over a database file at any path (for example on the SD card), holding one table.
 */
public class DownloadOpenHelper<ID> {

    private SQLiteDatabase db;

    private ConnectionSource conn;

    public DownloadOpenHelper(String dbFilePath, Class<?> table) {
        File parent = new File(dbFilePath).getParentFile();
        // Missing parent folders are created first, because opening a database file fails when its
        // directory does not exist.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        db = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);
        conn = new AndroidConnectionSource(db);
        try {
            TableUtils.createTableIfNotExists(conn, table);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public ConnectionSource getConn() {
        return conn;
    }

    public <T> Dao<T, ID> getDao(Class<T> clazz) throws SQLException {
        return DaoManager.createDao(conn, clazz);
    }

    public void release() {
        // Closes the connection source before the database it wraps.
        conn.closeQuietly();
        db.close();
    }
}
