/*
 * Stores SaveFile records through ORMLite in a database file under the app's database path. init
 * creates that file and has to run before any other call; close releases the helper. Each write
 * looks up the stored row with the same server id, borrows that row's dbId for createOrUpdate or
 * delete, and restores the caller's own dbId in finally, so the object comes back unchanged even
 * when SQL fails. SQL errors are printed, not thrown: a failed write does nothing and a failed
 * query returns null.
 */
package com.jaldara.libs.db.provider;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.jaldara.lib.manager.databases.DatabaseProvider;
import com.jaldara.lib.manager.db.DownloadOpenHelper;
import com.jaldara.lib.savefile.domain.SaveFile;

import java.sql.SQLException;
import java.util.List;

/**
 * The download manager's records of save files, in their own database file.
 * Rows are matched by the server id ("id"): a SaveFile's row id (dbId) belongs to the local index,
 * so it is swapped for this database's one during each write.
 */
public class SaveFileProvider implements DatabaseProvider<SaveFile> {

    private DownloadOpenHelper<Integer> helper;

    @Override
    public void init(Context context, String file) {
        helper = new DownloadOpenHelper<Integer>(context.getDatabasePath(file).getAbsolutePath(), SaveFile.class);
    }

    private Dao<SaveFile, Integer> dao() throws SQLException {
        return helper.getDao(SaveFile.class);
    }

    private void write(SaveFile object, boolean delete) {
        if (object == null) {
            return;
        }
        Integer localId = object.getDbId();
        try {
            SaveFile row = query(object.getId());
            // If no row is stored, dbId becomes null and createOrUpdate inserts a new row. For
            // example, a local dbId 7 with a stored row 3 updates row 3 and then goes back to 7.
            object.setDbId(row == null ? null : row.getDbId());
            if (!delete) {
                dao().createOrUpdate(object);
            } else if (object.getDbId() != null) {
                dao().delete(object);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            object.setDbId(localId);
        }
    }

    @Override
    public void save(SaveFile object) {
        write(object, false);
    }

    @Override
    public void update(SaveFile object) {
        write(object, false);
    }

    @Override
    public void delete(SaveFile object) {
        write(object, true);
    }

    /** Newest operation first. */
    @Override
    public List<SaveFile> queryAll() {
        try {
            return dao().queryBuilder().orderBy("operateTime", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public SaveFile query(Object id) {
        if (id == null) {
            return null;
        }
        try {
            // If several rows share the id, the first one returned is used.
            List<SaveFile> rows = dao().queryForEq("id", id);
            return rows.isEmpty() ? null : rows.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void close() {
        helper.release();
    }
}
