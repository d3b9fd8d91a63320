/*
 * Walks the DirectoryContext tree once at init, joins each folder name to its parent's File and
 * keeps one File per DirType. getInstance returns null before init, and calling init again
 * replaces the whole map.
 */
package com.jaldara.lib.manager.dir;

import java.io.File;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 目录管理：把 DirectoryContext 定义的目录树解析成绝对路径
 */
public class DirectoryManager {

    private static DirectoryManager instance;

    private Map<DirType, File> dirs = new EnumMap<DirType, File>(DirType.class);

    private DirectoryManager(DirectoryContext context) {
        put(new File(context.getBasePath()), context.initDirectories());
    }

    private void put(File parent, List<Directory> children) {
        for (Directory dir : children) {
            File file = new File(parent, dir.getName());
            // When two folders share a type, the later one in depth-first order overwrites the
            // earlier.
            dirs.put(dir.getType(), file);
            // Children resolve under this folder: with base /sdcard/app, DATA named data and its
            // child DB named db, DB maps to /sdcard/app/data/db.
            put(file, dir.getChildren());
        }
    }

    public static synchronized void init(DirectoryContext context) {
        instance = new DirectoryManager(context);
    }

    public static synchronized DirectoryManager getInstance() {
        return instance;
    }

    /**
     * Creates every folder of the tree; true when all of them exist afterwards.
     */
    public boolean createAll() {
        boolean ok = true;
        for (File dir : dirs.values()) {
            // Folders that already exist count as success; one failed mkdirs makes the result
            // false, but the loop still tries the rest.
            if (!dir.exists() && !dir.mkdirs()) {
                ok = false;
            }
        }
        return ok;
    }

    public File getDir(DirType type) {
        return dirs.get(type);
    }

    public String getDirPath(DirType type) {
        File dir = dirs.get(type);
        // Returns null for a type that does not appear in the tree.
        return dir == null ? null : dir.getAbsolutePath();
    }
}
