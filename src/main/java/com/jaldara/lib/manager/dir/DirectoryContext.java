/*
 * The base for an app's folder layout: a subclass supplies the root path and returns its top
 * folders from initDirectories.
 */
package com.jaldara.lib.manager.dir;

import java.util.List;

/**
 * 目录树的定义：根路径和其下的目录
 */
public abstract class DirectoryContext {

    private String basePath;

    public DirectoryContext(String basePath) {
        this.basePath = basePath;
    }

    public String getBasePath() {
        return basePath;
    }

    protected abstract List<Directory> initDirectories();

    /**
     * Adds a top-level folder to the list and returns it, so deeper folders can be chained with
     * Directory.addChild.
     */
    protected Directory AddChild(List<Directory> children, DirType type, String name) {
        Directory dir = new Directory(type, name);
        children.add(dir);
        return dir;
    }
}
