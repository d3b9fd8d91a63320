/*
 * Keys naming each folder of the tree; DirectoryManager stores one File per key.
 */
package com.jaldara.lib.manager.dir;

/**
 * 目录类型
 */
public enum DirType {
    CACHE, DATA, IMAGE, LOG, RESURCE, LOCAL, DOWNLOAD, USER, DB
}
