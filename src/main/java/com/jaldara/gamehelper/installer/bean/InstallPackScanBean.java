/*
 * Carries a package scan's state between the scanner, its parser and the listeners, and is
 * serialized as the scan cache. The scanner sets the current file and a new current package, the
 * parser fills that package, and the listeners read the progress counters from this same object. A
 * bean read back from the cache has no Context until setContext is called again.
 */
package com.jaldara.gamehelper.installer.bean;

import android.content.Context;

import com.jaldara.gamehelper.installer.domain.InstallPackage;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * State of a package scan; serialized as the scan cache.
 */
public class InstallPackScanBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Transient because a Context cannot be serialized; it is null after deserialization.
     */
    private transient Context context;
    /**
     * InstallPackage equality uses only the save path, so this set holds each file once.
     */
    private Set<InstallPackage> packageList;
    private List<String> scanPaths;
    private List<String> filter;
    private String currentFile;
    private InstallPackage currentPackage;
    private int count;
    /**
     * package files found, and the number of the one being parsed
     */
    private int fileCount;
    /**
     * 1-based: FastPackScaner stores i + 1, so the third of 10 files reads 3 of 10.
     */
    private int currentFileCount;
    private long installedPackSize;
    private long uninstalledPackSize;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Set<InstallPackage> getPackageList() {
        return packageList;
    }

    public void setPackageList(Set<InstallPackage> packageList) {
        this.packageList = packageList;
    }

    public List<String> getScanPaths() {
        return scanPaths;
    }

    public void setScanPaths(List<String> scanPaths) {
        this.scanPaths = scanPaths;
    }

    public List<String> getFilter() {
        return filter;
    }

    public void setFilter(List<String> filter) {
        this.filter = filter;
    }

    public String getCurrentFile() {
        return currentFile;
    }

    public void setCurrentFile(String currentFile) {
        this.currentFile = currentFile;
    }

    public InstallPackage getCurrentPackage() {
        return currentPackage;
    }

    public void setCurrentPackage(InstallPackage currentPackage) {
        this.currentPackage = currentPackage;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public int getCurrentFileCount() {
        return currentFileCount;
    }

    public void setCurrentFileCount(int currentFileCount) {
        this.currentFileCount = currentFileCount;
    }

    public long getInstalledPackSize() {
        return installedPackSize;
    }

    public void setInstalledPackSize(long installedPackSize) {
        this.installedPackSize = installedPackSize;
    }

    public long getUninstalledPackSize() {
        return uninstalledPackSize;
    }

    public void setUninstalledPackSize(long uninstalledPackSize) {
        this.uninstalledPackSize = uninstalledPackSize;
    }
}
