/*
 * Lazily creates one cached thread pool shared by every caller; the class lock keeps concurrent
 * first calls from building two.
 */
package com.jaldara.lib.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolFactory {

    private static ExecutorService defaultPool;

    /**
     * The shared pool for the app's background jobs.
     */
    public static synchronized ExecutorService defaultInstance() {
        if (defaultPool == null) {
            defaultPool = Executors.newCachedThreadPool();
        }
        return defaultPool;
    }
}
