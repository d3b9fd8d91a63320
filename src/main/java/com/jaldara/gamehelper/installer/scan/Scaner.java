package com.jaldara.gamehelper.installer.scan;

public interface Scaner {

    public void start();

    /**
     * The next start scans again instead of reading the cache.
     */
    public void first();

    /**
     * Stops the running scan.
     */
    public void cancel();
}
