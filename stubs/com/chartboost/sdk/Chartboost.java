// Stand-in for the Chartboost SDK (com.chartboost.sdk.Chartboost): shows nothing.
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {
    public static void cacheMoreApps(String location) {
    }

    public static void showMoreApps(String location) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /** Nothing of the SDK is on screen, so the back key is never taken. */
    public static boolean onBackPressed() {
        return false;
    }
}
