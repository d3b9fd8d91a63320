package com.jaldara.lib.manager.dir;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个目录节点：类型、相对父目录的名称和子目录
 */
public class Directory {

    private DirType type;

    private String name;

    /**
     * Children keep insertion order; the list is returned as is, so callers can change it.
     */
    private List<Directory> children = new ArrayList<Directory>();

    /**
     * For example, name cache under /sdcard/app resolves to /sdcard/app/cache.
     */
    public Directory(DirType type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * Adds a child folder and returns it, so a deeper level can be added to it.
     */
    public Directory addChild(DirType type, String name) {
        Directory child = new Directory(type, name);
        children.add(child);
        return child;
    }

    public DirType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public List<Directory> getChildren() {
        return children;
    }
}
