package com.jaldara.gamehelper.config;

/**
 * The process-wide holder of the online configuration; the values themselves are read through
 * MobclickAgent.getConfigParams.
 */
public class OnLineConfig {
    private static OnLineConfig instance;

    private OnLineConfig() {
    }

    /**
     * Synchronized, so callers on two threads at once still share one instance.
     */
    public static synchronized OnLineConfig getInstance() {
        if (instance == null) {
            instance = new OnLineConfig();
        }
        return instance;
    }
}
