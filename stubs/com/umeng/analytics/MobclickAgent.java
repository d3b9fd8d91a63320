// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): events go nowhere; the online
// parameters are read from stubs/umeng_online_params.properties (relative to the working directory).
package com.umeng.analytics;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MobclickAgent {
    private static final String PARAMS_FILE = "stubs/umeng_online_params.properties";
    private static Properties params;

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * Empty, unlike the Umeng SDK, which records the event and reports it to its servers.
     */
    public static void onEvent(Context context, String eventId) {
    }

    /** The online parameter's value, or "" when it is not set (as the SDK answers). */
    public static synchronized String getConfigParams(Context context, String key) {
        if (params == null) {
            params = new Properties();
            File file = new File(PARAMS_FILE);
            if (file.isFile()) {
                try {
                    InputStream in = new FileInputStream(file);
                    try {
                        params.load(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return params.getProperty(key, "");
    }
}
